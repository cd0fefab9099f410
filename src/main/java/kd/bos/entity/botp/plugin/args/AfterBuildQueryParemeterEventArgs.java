package kd.bos.entity.botp.plugin.args;

import java.util.ArrayList;
import java.util.List;

/**
 * Arguments of the stage after the source query is built: the source fields to query. Its hash
 * code follows the list, so a change a plugin makes is seen.
 */
public class AfterBuildQueryParemeterEventArgs {

    private final List<String> srcFields = new ArrayList<>();

    public List<String> getSrcFields() {
        return srcFields;
    }

    @Override
    public int hashCode() {
        return srcFields.hashCode();
    }
}
