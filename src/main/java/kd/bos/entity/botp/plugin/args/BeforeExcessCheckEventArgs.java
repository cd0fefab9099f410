package kd.bos.entity.botp.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Arguments of the write-back stage before a target row's excess check; a plugin may cancel the
 * check.
 */
public class BeforeExcessCheckEventArgs extends CancelEventArgs {

    private final DynamicObject targetActiveRow;

    public BeforeExcessCheckEventArgs(DynamicObject targetActiveRow) {
        this.targetActiveRow = targetActiveRow;
    }

    public DynamicObject getTargetActiveRow() {
        return targetActiveRow;
    }
}
