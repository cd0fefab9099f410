/*
 * Defines the contract a write-back plugin keeps. setContext hands the plugin the target type, the
 * operation type and the link set item, and then each stage method is called with its own
 * arguments object. The stage methods return nothing, so a plugin acts only by changing mutable
 * arguments. Examples are the write value, the commit amount and the closed flag, whose argument
 * classes compute their hash codes from those values.
 */
package kd.bos.entity.botp.plugin;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.entity.botp.plugin.args.AfterBuildSourceBillIdsEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCalcWriteValueEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCloseRowEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCommitAmountEventArgs;
import kd.bos.entity.botp.plugin.args.AfterExcessCheckEventArgs;
import kd.bos.entity.botp.plugin.args.AfterReadSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.AfterSaveSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCloseRowEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCreateArticulationRowEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeExcessCheckEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeExecWriteBackRuleEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeReadSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeSaveSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeSaveTransEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeTrackEventArgs;
import kd.bos.entity.botp.plugin.args.FinishWriteBackEventArgs;
import kd.bos.entity.botp.plugin.args.PreparePropertysEventArgs;
import kd.bos.entity.botp.plugin.args.RollbackSaveEventArgs;

/**
 * A bill write-back plugin: told the context of the write-back, then called once per stage.
 */
public interface IWriteBackPlugIn {

    /**
     * The operation type here is a plain string, such as "audit", not a ConvertOpType.
     * KDWriteBackPlugIn keeps all three values, which are null until this call.
     */
    void setContext(BillEntityType targetSubMainType, String opType, LinkSetItemElement linkSetItem);

    void preparePropertys(PreparePropertysEventArgs e);

    void beforeTrack(BeforeTrackEventArgs e);

    void afterBuildSourceBillIds(AfterBuildSourceBillIdsEventArgs e);

    void beforeReadSourceBill(BeforeReadSourceBillEventArgs e);

    void afterReadSourceBill(AfterReadSourceBillEventArgs e);

    void beforeExecWriteBackRule(BeforeExecWriteBackRuleEventArgs e);

    void beforeCreateArticulationRow(BeforeCreateArticulationRowEventArgs e);

    /**
     * A plugin may replace the value through setWriteValue. The value is null if nothing set it,
     * so a plugin that does arithmetic on it must first make sure it was set.
     */
    void afterCalcWriteValue(AfterCalcWriteValueEventArgs e);

    void afterCommitAmount(AfterCommitAmountEventArgs e);

    void beforeExcessCheck(BeforeExcessCheckEventArgs e);

    void afterExcessCheck(AfterExcessCheckEventArgs e);

    void beforeCloseRow(BeforeCloseRowEventArgs e);

    void afterCloseRow(AfterCloseRowEventArgs e);

    void beforeSaveTrans(BeforeSaveTransEventArgs e);

    void beforeSaveSourceBill(BeforeSaveSourceBillEventArgs e);

    void afterSaveSourceBill(AfterSaveSourceBillEventArgs e);

    void rollbackSave(RollbackSaveEventArgs e);

    void finishWriteBack(FinishWriteBackEventArgs e);
}
