package kd.bos.entity.botp;

/**
 * A plugin descriptor: the plugin's class name, its type (0 Java class, 1 script, 4 kingscript)
 * and whether it is enabled.
 */
public class CRPlugin {

    private String className;
    private int type;
    private boolean enabled;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
