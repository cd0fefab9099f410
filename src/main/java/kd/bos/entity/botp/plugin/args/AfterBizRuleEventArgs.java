package kd.bos.entity.botp.plugin.args;

import kd.bos.entity.ExtendedDataEntitySet;

/**
 * Arguments of the conversion stage after the business rules ran on the target bills.
 */
public class AfterBizRuleEventArgs {

    private final ExtendedDataEntitySet targetExtDataEntitySet;

    public AfterBizRuleEventArgs(ExtendedDataEntitySet targetExtDataEntitySet) {
        this.targetExtDataEntitySet = targetExtDataEntitySet;
    }

    public ExtendedDataEntitySet getTargetExtDataEntitySet() {
        return targetExtDataEntitySet;
    }
}
