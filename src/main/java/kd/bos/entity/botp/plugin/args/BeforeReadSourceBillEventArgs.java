package kd.bos.entity.botp.plugin.args;

/**
 * Arguments of the write-back stage before the source bills are read.
 */
public class BeforeReadSourceBillEventArgs {
}
