package kd.bos.entity.botp.plugin.args;

import kd.bos.entity.ExtendedDataEntitySet;

/**
 * Arguments of the conversion stage before the links to the source bills are created; a plugin
 * may cancel them.
 */
public class BeforeCreateLinkEventArgs extends CancelEventArgs {

    private final ExtendedDataEntitySet targetExtDataEntitySet;

    public BeforeCreateLinkEventArgs(ExtendedDataEntitySet targetExtDataEntitySet) {
        this.targetExtDataEntitySet = targetExtDataEntitySet;
    }

    public ExtendedDataEntitySet getTargetExtDataEntitySet() {
        return targetExtDataEntitySet;
    }
}
