/*
 * Declares a single callback through which an implementer reports its current local time as a
 * long.
 */
package com.telvinex.OSMPPlayer;

public interface VOCommonPlayerTimeListener {
    long currentLocalTimeMillis();
}
