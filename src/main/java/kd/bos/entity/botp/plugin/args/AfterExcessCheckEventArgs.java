package kd.bos.entity.botp.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Arguments of the write-back stage after a target row's excess check. A plugin may change the
 * verdict, and the hash code follows it.
 */
public class AfterExcessCheckEventArgs {

    private final DynamicObject targetActiveRow;
    private boolean excess;

    public AfterExcessCheckEventArgs(DynamicObject targetActiveRow) {
        this.targetActiveRow = targetActiveRow;
    }

    public DynamicObject getTargetActiveRow() {
        return targetActiveRow;
    }

    public boolean isExcess() {
        return excess;
    }

    public void setExcess(boolean excess) {
        this.excess = excess;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(excess);
    }
}
