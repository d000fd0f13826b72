// Stand-in for the DRM licence manager type of the TelviNex player SDK (not shipped). The app passes none (null)
// to the streaming downloader; the stand-in engines do no DRM.
package com.telvinex.OSMPPlayer;

public interface VOOSMPDrmLicenseManager {
}
