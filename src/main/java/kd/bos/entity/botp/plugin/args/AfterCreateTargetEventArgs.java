package kd.bos.entity.botp.plugin.args;

import kd.bos.entity.ExtendedDataEntitySet;

/**
 * Arguments of the conversion stage after the target bills are created.
 */
public class AfterCreateTargetEventArgs {

    private final ExtendedDataEntitySet targetExtDataEntitySet;

    public AfterCreateTargetEventArgs(ExtendedDataEntitySet targetExtDataEntitySet) {
        this.targetExtDataEntitySet = targetExtDataEntitySet;
    }

    public ExtendedDataEntitySet getTargetExtDataEntitySet() {
        return targetExtDataEntitySet;
    }
}
