package kd.bos.entity.botp.plugin.args;

/**
 * Arguments of the write-back stage before a write-back rule runs; a plugin may cancel the rule.
 */
public class BeforeExecWriteBackRuleEventArgs extends CancelEventArgs {
}
