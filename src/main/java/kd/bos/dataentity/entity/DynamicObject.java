package kd.bos.dataentity.entity;

/**
 * A bill or an entry row of a bill: a primary key and, for an entry row, the bill it belongs to.
 */
public class DynamicObject {

    private final Object pkValue;
    private final DynamicObject parent;

    public DynamicObject(Object pkValue, DynamicObject parent) {
        this.pkValue = pkValue;
        this.parent = parent;
    }

    public Object getPkValue() {
        return pkValue;
    }

    /**
     * Null for a bill, the bill for an entry row.
     */
    public Object getParent() {
        return parent;
    }
}
