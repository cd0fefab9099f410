/*
 * Gives every IConvertPlugIn method a body. setContext stores its four arguments in protected
 * fields, getTgtMainType reads one of them back, and each stage method is empty. A subclass can
 * therefore override only some stages and call super on any stage without effect. It reads the
 * context from the fields once setContext has run. Nothing here checks arguments or call order, so
 * a null passed to setContext is simply stored.
 */
package kd.bos.entity.botp.plugin;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.plugin.args.AfterBizRuleEventArgs;
import kd.bos.entity.botp.plugin.args.AfterBuildDrawFilterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterBuildRowConditionEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCreateLinkEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCreateTargetEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.botp.plugin.args.AfterGetSourceDataEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildGroupModeEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCreateLinkEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCreateTargetEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeGetSourceDataEventArgs;
import kd.bos.entity.botp.plugin.args.InitVariableEventArgs;

/**
 * The base of conversion plugins: it keeps the context that setContext hands it, and its stage
 * methods do nothing, so a plugin overrides only the stages it needs. Script plugins extend it too.
 */
public class KDConvertPlugIn implements IConvertPlugIn {

    /**
     * These fields stay null until setContext runs, and each later call replaces all four.
     * Subclasses read them directly, since getTgtMainType is the only getter.
     */
    protected ConvertOpType opType;
    protected BillEntityType srcMainType;
    protected BillEntityType tgtMainType;
    protected ConvertRuleElement rule;

    /**
     * Stores the references as given, with no null check.
     */
    @Override
    public void setContext(ConvertOpType opType, BillEntityType srcMainType, BillEntityType tgtMainType, ConvertRuleElement rule) {
        this.opType = opType;
        this.srcMainType = srcMainType;
        this.tgtMainType = tgtMainType;
        this.rule = rule;
    }

    /**
     * Returns the field as it is, which is null before setContext.
     */
    @Override
    public BillEntityType getTgtMainType() {
        return tgtMainType;
    }

    /**
     * Empty, like every stage method below, so a super call from a subclass such as FilterPlugin
     * adds no work.
     */
    @Override
    public void initVariable(InitVariableEventArgs e) {
    }

    @Override
    public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
    }

    @Override
    public void afterBuildRowCondition(AfterBuildRowConditionEventArgs e) {
    }

    @Override
    public void beforeBuildGroupMode(BeforeBuildGroupModeEventArgs e) {
    }

    @Override
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
    }

    @Override
    public void beforeGetSourceData(BeforeGetSourceDataEventArgs e) {
    }

    @Override
    public void afterGetSourceData(AfterGetSourceDataEventArgs e) {
    }

    @Override
    public void beforeCreateTarget(BeforeCreateTargetEventArgs e) {
    }

    @Override
    public void afterCreateTarget(AfterCreateTargetEventArgs e) {
    }

    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
    }

    @Override
    public void beforeCreateLink(BeforeCreateLinkEventArgs e) {
    }

    @Override
    public void afterCreateLink(AfterCreateLinkEventArgs e) {
    }

    @Override
    public void afterConvert(AfterConvertEventArgs e) {
    }

    @Override
    public void afterBizRule(AfterBizRuleEventArgs e) {
    }

    /**
     * This last stage method is also empty, so overriding it is optional.
     */
    @Override
    public void afterBuildDrawFilter(AfterBuildDrawFilterEventArgs e) {
    }
}
