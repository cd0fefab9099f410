package kd.bos.entity.botp.plugin.args;

/**
 * Arguments of the write-back stage when a save is rolled back.
 */
public class RollbackSaveEventArgs {
}
