package kd.bos.entity.botp.plugin.args;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Arguments of the conversion stage after the source rows are read. A plugin may add or drop
 * rows, and the hash code follows the list.
 */
public class AfterGetSourceDataEventArgs {

    private final List<DynamicObject> sourceRows;

    public AfterGetSourceDataEventArgs(List<DynamicObject> sourceRows) {
        this.sourceRows = sourceRows;
    }

    public List<DynamicObject> getSourceRows() {
        return sourceRows;
    }

    @Override
    public int hashCode() {
        return sourceRows.hashCode();
    }
}
