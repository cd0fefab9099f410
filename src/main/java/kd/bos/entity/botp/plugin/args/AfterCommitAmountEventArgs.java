package kd.bos.entity.botp.plugin.args;

import java.math.BigDecimal;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Arguments of the write-back stage after the amount a target row commits is worked out. A
 * plugin may change the amount, and the hash code follows it.
 */
public class AfterCommitAmountEventArgs {

    private final DynamicObject targetActiveRow;
    private BigDecimal commitAmount;

    public AfterCommitAmountEventArgs(DynamicObject targetActiveRow) {
        this.targetActiveRow = targetActiveRow;
    }

    public DynamicObject getTargetActiveRow() {
        return targetActiveRow;
    }

    public BigDecimal getCommitAmount() {
        return commitAmount;
    }

    public void setCommitAmount(BigDecimal commitAmount) {
        this.commitAmount = commitAmount;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(commitAmount);
    }
}
