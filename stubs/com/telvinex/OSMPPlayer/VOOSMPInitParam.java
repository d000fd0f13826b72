// Stand-in for the player init parameters of the TelviNex player SDK (not shipped).
package com.telvinex.OSMPPlayer;

import android.content.Context;

public class VOOSMPInitParam {
    private Context mContext;
    private String mLibraryPath;

    public VOOSMPInitParam() {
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
