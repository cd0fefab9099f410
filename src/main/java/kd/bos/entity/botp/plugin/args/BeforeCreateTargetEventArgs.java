package kd.bos.entity.botp.plugin.args;

/**
 * Arguments of the conversion stage before the target bills are created.
 */
public class BeforeCreateTargetEventArgs {
}
