// Stand-in for the open parameters of the TelviNex player SDK (not shipped).
package com.telvinex.OSMPPlayer;

public class VOOSMPOpenParam {
    private int mDecoderType;
    private long mFileSize;

    public VOOSMPOpenParam() {
    }

    /** Bit set of VOOSMPType.VO_OSMP_DECODER_TYPE values. */
    public int getDecoderType() {
        return mDecoderType;
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE setDecoderType(int decoderType) {
        mDecoderType = decoderType;
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE setFileSize(long fileSize) {
        mFileSize = fileSize;
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }
}
