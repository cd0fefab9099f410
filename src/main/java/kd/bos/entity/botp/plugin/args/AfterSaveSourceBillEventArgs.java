package kd.bos.entity.botp.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Arguments of the write-back stage after the source bills are saved.
 */
public class AfterSaveSourceBillEventArgs {

    private final DynamicObject[] srcDataEntities;

    public AfterSaveSourceBillEventArgs(DynamicObject[] srcDataEntities) {
        this.srcDataEntities = srcDataEntities;
    }

    public DynamicObject[] getSrcDataEntities() {
        return srcDataEntities;
    }
}
