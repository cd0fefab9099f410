package kd.bos.entity.botp.plugin.args;

import kd.bos.entity.ExtendedDataEntitySet;

/**
 * Arguments of the conversion stage after the links to the source bills are created.
 */
public class AfterCreateLinkEventArgs {

    private final ExtendedDataEntitySet targetExtDataEntitySet;

    public AfterCreateLinkEventArgs(ExtendedDataEntitySet targetExtDataEntitySet) {
        this.targetExtDataEntitySet = targetExtDataEntitySet;
    }

    public ExtendedDataEntitySet getTargetExtDataEntitySet() {
        return targetExtDataEntitySet;
    }
}
