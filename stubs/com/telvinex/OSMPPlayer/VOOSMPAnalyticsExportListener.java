// Stand-in for the analytics-export listener of the TelviNex player SDK (not shipped): told when new analytics
// packets can be read with VOCommonPlayer.getAnalyticsExportPacket().
package com.telvinex.OSMPPlayer;

public interface VOOSMPAnalyticsExportListener {
    void onVOAnalyticsEvent();
}
