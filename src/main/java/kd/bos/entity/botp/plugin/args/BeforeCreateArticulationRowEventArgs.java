package kd.bos.entity.botp.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Arguments of the write-back stage before the articulation row of a target row is created; a
 * plugin may cancel it.
 */
public class BeforeCreateArticulationRowEventArgs extends CancelEventArgs {

    private final DynamicObject activeRow;

    public BeforeCreateArticulationRowEventArgs(DynamicObject activeRow) {
        this.activeRow = activeRow;
    }

    public DynamicObject getActiveRow() {
        return activeRow;
    }
}
