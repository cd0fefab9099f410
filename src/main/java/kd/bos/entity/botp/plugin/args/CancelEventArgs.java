package kd.bos.entity.botp.plugin.args;

/**
 * Arguments of a stage that a plugin may cancel. The hash code follows the cancel flag, so a
 * plugin that cancels is seen to have changed the arguments.
 */
public class CancelEventArgs {

    private boolean cancel;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(cancel);
    }
}
