package kd.bos.entity.botp.plugin.args;

/**
 * Arguments of the write-back stage when the write-back has finished.
 */
public class FinishWriteBackEventArgs {
}
