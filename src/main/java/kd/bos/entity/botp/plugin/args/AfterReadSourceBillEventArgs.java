package kd.bos.entity.botp.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Arguments of the write-back stage after the source bills are read.
 */
public class AfterReadSourceBillEventArgs {

    private final DynamicObject[] srcDataEntities;

    public AfterReadSourceBillEventArgs(DynamicObject[] srcDataEntities) {
        this.srcDataEntities = srcDataEntities;
    }

    public DynamicObject[] getSrcDataEntities() {
        return srcDataEntities;
    }
}
