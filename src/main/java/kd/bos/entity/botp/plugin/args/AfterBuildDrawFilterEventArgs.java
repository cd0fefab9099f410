package kd.bos.entity.botp.plugin.args;

/**
 * Arguments of the draw stage after the source bill filter is built.
 */
public class AfterBuildDrawFilterEventArgs {
}
