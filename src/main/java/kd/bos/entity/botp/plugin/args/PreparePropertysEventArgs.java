package kd.bos.entity.botp.plugin.args;

/**
 * Arguments of the write-back stage where plugins name the properties they need.
 */
public class PreparePropertysEventArgs {
}
