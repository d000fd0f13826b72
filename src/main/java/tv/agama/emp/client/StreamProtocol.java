package tv.agama.emp.client;

public enum StreamProtocol {
    /**
     * UNDEFINED implies an invalid value from the application and/or the EMP library!
     */
    UNDEFINED,
    /**
     * UNDEFINED stays first with ordinal 0, so real protocols start at 1.
     */
    APPLE_HLS, MS_SMOOTH, ADOBE_HDS, MPEG_DASH
}
