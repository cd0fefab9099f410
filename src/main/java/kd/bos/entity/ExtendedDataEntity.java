package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Wraps a bill produced by a conversion.
 */
public class ExtendedDataEntity {

    private final DynamicObject dataEntity;

    public ExtendedDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public Object getBillPkId() {
        return dataEntity.getPkValue();
    }
}
