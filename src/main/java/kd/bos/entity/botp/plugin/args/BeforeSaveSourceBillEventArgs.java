package kd.bos.entity.botp.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Arguments of the write-back stage before the source bills are saved; a plugin may cancel the
 * save.
 */
public class BeforeSaveSourceBillEventArgs extends CancelEventArgs {

    private final DynamicObject[] srcDataEntities;

    public BeforeSaveSourceBillEventArgs(DynamicObject[] srcDataEntities) {
        this.srcDataEntities = srcDataEntities;
    }

    public DynamicObject[] getSrcDataEntities() {
        return srcDataEntities;
    }
}
