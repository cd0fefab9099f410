package kd.bos.entity;

/**
 * The link set item a write-back runs for; the write-back proxy only hands it on to its plugins.
 */
public class LinkSetItemElement {
}
