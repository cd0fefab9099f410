package kd.bos.entity.botp.plugin.args;

import java.util.ArrayList;
import java.util.List;

/**
 * Arguments of the stage that builds the source row condition: the filter expressions plugins
 * add. Its hash code follows the list, so a change a plugin makes is seen.
 */
public class BeforeBuildRowConditionEventArgs {

    private final List<String> customFilters = new ArrayList<>();

    public List<String> getCustomFilters() {
        return customFilters;
    }

    @Override
    public int hashCode() {
        return customFilters.hashCode();
    }
}
