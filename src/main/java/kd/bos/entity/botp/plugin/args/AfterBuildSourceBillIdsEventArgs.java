package kd.bos.entity.botp.plugin.args;

/**
 * Arguments of the write-back stage after the source bill ids are gathered.
 */
public class AfterBuildSourceBillIdsEventArgs {
}
