package kd.bos.dataentity;

/**
 * Creates objects from type names, such as the Java plugin classes named in plugin descriptors.
 */
public class TypesContainer {

    /**
     * Loads the named class and calls its no-argument constructor. Any failure is rethrown
     * unchecked with the original cause.
     */
    @SuppressWarnings("unchecked")
    public static <T> T createInstance(String typeName) {
        try {
            return (T) Class.forName(typeName).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create an instance of " + typeName, e);
        }
    }
}
