package kd.bos.entity.botp.plugin.args;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * Arguments of the write-back stage after the value to write back is calculated. A plugin may
 * change the value, and the hash code follows it.
 */
public class AfterCalcWriteValueEventArgs {

    private BigDecimal writeValue;

    public BigDecimal getWriteValue() {
        return writeValue;
    }

    public void setWriteValue(BigDecimal writeValue) {
        this.writeValue = writeValue;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(writeValue);
    }
}
