package kd.bos.entity.botp;

/**
 * How a conversion was started: pushed from the source bill or drawn from the target bill.
 */
public enum ConvertOpType {
    Push,
    Draw
}
