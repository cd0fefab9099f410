package kd.bos.entity.botp.plugin.args;

import java.util.Objects;

/**
 * Arguments of the conversion stage before the source rows are read: the select SQL, which a
 * plugin may replace. The hash code follows the SQL.
 */
public class BeforeGetSourceDataEventArgs {

    private String selectSQL;

    public String getSelectSQL() {
        return selectSQL;
    }

    public void setSelectSQL(String selectSQL) {
        this.selectSQL = selectSQL;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(selectSQL);
    }
}
