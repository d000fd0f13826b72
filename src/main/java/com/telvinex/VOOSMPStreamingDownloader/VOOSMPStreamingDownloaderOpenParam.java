/*
 * Holds three settings for a streaming download, a directory, a DRM license manager and an
 * external subtitle URL, which callers set and later read back through the getters.
 */
package com.telvinex.VOOSMPStreamingDownloader;

import com.telvinex.OSMPPlayer.VOOSMPDrmLicenseManager;
import com.telvinex.OSMPPlayer.VOOSMPType;

public class VOOSMPStreamingDownloaderOpenParam
{
  private String mDownloadDir = null;
  private VOOSMPDrmLicenseManager mDrmLicMgr;
  private String mSubtitleURL = null;

  public String getDownloadDir()
  {
    return this.mDownloadDir;
  }

  public VOOSMPDrmLicenseManager getDrmLicenseManager()
  {
    return this.mDrmLicMgr;
  }

  public String getSubtitleURL()
  {
    return this.mSubtitleURL;
  }

  /**
   * Each setter only stores its argument, with no checks, and always returns VO_OSMP_ERR_NONE; a
   * value that was never set reads back as null.
   */
  public VOOSMPType.VO_OSMP_RETURN_CODE setDownloadDir(String downloadDir)
  {
    this.mDownloadDir = downloadDir;
    return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
  }

  public VOOSMPType.VO_OSMP_RETURN_CODE setDrmLicenseManager(VOOSMPDrmLicenseManager drmLicenseManager)
  {
    this.mDrmLicMgr = drmLicenseManager;
    return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
  }

  public VOOSMPType.VO_OSMP_RETURN_CODE setExternalSubtitleURL(String subtitleURL)
  {
    this.mSubtitleURL = subtitleURL;
    return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
  }
}
