package kd.bos.entity;

/**
 * The main entity type of a bill, known by its name.
 */
public class BillEntityType {

    private final String name;

    public BillEntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
