// Stand-in for the streaming downloader init parameters of the TelviNex player SDK (not shipped).
package com.telvinex.VOOSMPStreamingDownloader;

import android.content.Context;

import com.telvinex.OSMPPlayer.VOOSMPType;

public class VOOSMPStreamingDownloaderInitParam {
    private Context mContext;
    private String mLibraryPath;

    public VOOSMPStreamingDownloaderInitParam() {
    }

    public Context getContext() {
        return mContext;
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE setContext(Context context) {
        mContext = context;
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    public String getLibraryPath() {
        return mLibraryPath;
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE setLibraryPath(String libraryPath) {
        mLibraryPath = libraryPath;
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }
}
