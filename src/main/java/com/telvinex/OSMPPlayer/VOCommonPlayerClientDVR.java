/*
 * Declares the two calls that switch client-side DVR on, with a buffering time and a buffer size,
 * or off.
 */
package com.telvinex.OSMPPlayer;

public interface VOCommonPlayerClientDVR {
    VOOSMPType.VO_OSMP_RETURN_CODE disableClientSideDVR();

    VOOSMPType.VO_OSMP_RETURN_CODE enableClientSideDVR(long playbackBufferingTime, long bufferSize);
}
