package kd.bos.entity.botp;

/**
 * The conversion rule in force; the convert proxy only hands it on to its plugins.
 */
public class ConvertRuleElement {
}
