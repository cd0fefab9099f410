package kd.bos.entity.botp.plugin.args;

/**
 * Arguments of the write-back stage before the save transaction opens.
 */
public class BeforeSaveTransEventArgs {
}
