package kd.bos.entity.botp.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Arguments of the write-back stage before a source row is closed; a plugin may cancel the close.
 */
public class BeforeCloseRowEventArgs extends CancelEventArgs {

    private final DynamicObject targetActiveRow;

    public BeforeCloseRowEventArgs(DynamicObject targetActiveRow) {
        this.targetActiveRow = targetActiveRow;
    }

    public DynamicObject getTargetActiveRow() {
        return targetActiveRow;
    }
}
