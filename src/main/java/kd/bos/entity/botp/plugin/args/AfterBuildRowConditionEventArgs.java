package kd.bos.entity.botp.plugin.args;

/**
 * Arguments of the conversion stage after the source row condition is built.
 */
public class AfterBuildRowConditionEventArgs {
}
