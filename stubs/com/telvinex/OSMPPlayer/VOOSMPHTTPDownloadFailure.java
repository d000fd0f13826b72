// Stand-in for the HTTP download failure info of the TelviNex player SDK (not shipped): the object of the
// VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL event.
package com.telvinex.OSMPPlayer;

public class VOOSMPHTTPDownloadFailure {

    public enum VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON {
        VO_OSMP_HTTP_CONNECT_FAILED,
        VO_OSMP_HTTP_INVALID_RESPONSE,
        VO_OSMP_HTTP_CLIENT_ERROR,
        VO_OSMP_HTTP_SERVER_ERROR
    }

    private final String mURL;
    private final VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON mReason;
    private final String mResponse;

    public VOOSMPHTTPDownloadFailure(String url, VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON reason, String response) {
        mURL = url;
        mReason = reason;
        mResponse = response;
    }

    public String getURL() {
        return mURL;
    }

    public VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON getReason() {
        return mReason;
    }

    /** The server's status line and body, or the connection error's message. */
    public String getResponse() {
        return mResponse;
    }
}
