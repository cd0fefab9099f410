package kd.bos.entity.botp.plugin.args;

/**
 * Arguments of the write-back stage before the links are tracked.
 */
public class BeforeTrackEventArgs {
}
