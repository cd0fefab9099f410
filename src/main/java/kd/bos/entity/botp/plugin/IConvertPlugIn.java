/*
 * Defines the contract a conversion plugin keeps. setContext hands the plugin the operation type,
 * the source and target entity types and the rule, and then each stage method is called with its
 * own arguments object. The stage methods return nothing, so a plugin passes results back only by
 * changing those arguments, as FilterPlugin does with the custom filters.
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
 * A bill conversion plugin: told the context of the conversion, then called once per stage.
 */
public interface IConvertPlugIn {

    /**
     * Meant to be called before any stage. KDConvertPlugIn keeps all four values in fields that
     * are null until this call.
     */
    void setContext(ConvertOpType opType, BillEntityType srcMainType, BillEntityType tgtMainType, ConvertRuleElement rule);

    /**
     * In KDConvertPlugIn this returns the third argument given to setContext, or null before
     * setContext has run.
     */
    BillEntityType getTgtMainType();

    void initVariable(InitVariableEventArgs e);

    void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e);

    void afterBuildRowCondition(AfterBuildRowConditionEventArgs e);

    void beforeBuildGroupMode(BeforeBuildGroupModeEventArgs e);

    void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e);

    void beforeGetSourceData(BeforeGetSourceDataEventArgs e);

    void afterGetSourceData(AfterGetSourceDataEventArgs e);

    void beforeCreateTarget(BeforeCreateTargetEventArgs e);

    void afterCreateTarget(AfterCreateTargetEventArgs e);

    void afterFieldMapping(AfterFieldMappingEventArgs e);

    void beforeCreateLink(BeforeCreateLinkEventArgs e);

    void afterCreateLink(AfterCreateLinkEventArgs e);

    void afterConvert(AfterConvertEventArgs e);

    void afterBizRule(AfterBizRuleEventArgs e);

    /**
     * Belongs to drawing, matching ConvertOpType.Draw, and its arguments carry nothing.
     */
    void afterBuildDrawFilter(AfterBuildDrawFilterEventArgs e);
}
