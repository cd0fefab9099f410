package kd.bos.entity.botp.plugin.args;

/**
 * Arguments of the conversion stage where plugins set up their variables.
 */
public class InitVariableEventArgs {
}
