package kd.bos.entity.botp.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Arguments of the write-back stage after a source row's close state is worked out. A plugin may
 * change it, and the hash code follows it.
 */
public class AfterCloseRowEventArgs {

    private final DynamicObject targetActiveRow;
    private boolean closed;

    public AfterCloseRowEventArgs(DynamicObject targetActiveRow) {
        this.targetActiveRow = targetActiveRow;
    }

    public DynamicObject getTargetActiveRow() {
        return targetActiveRow;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(closed);
    }
}
