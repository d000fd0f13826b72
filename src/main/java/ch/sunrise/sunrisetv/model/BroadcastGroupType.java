/*
 * String constants naming the two broadcast grouping kinds, "single" and "group".
 */
package ch.sunrise.sunrisetv.model;

public class BroadcastGroupType {

    public static final String SINGLE = "single";
    public static final String GROUP = "group";

}
