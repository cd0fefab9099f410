package kd.bos.entity.botp.plugin.args;

import java.util.ArrayList;
import java.util.List;

/**
 * Arguments of the stage that chooses how source rows are grouped: the fields they are grouped
 * by. Its hash code follows the list, so a change a plugin makes is seen.
 */
public class BeforeBuildGroupModeEventArgs {

    private final List<String> groupFields = new ArrayList<>();

    public List<String> getGroupFields() {
        return groupFields;
    }

    @Override
    public int hashCode() {
        return groupFields.hashCode();
    }
}
