package tv.agama.emp.client;

/**
 * Transport protocol. RTSP, HTTP or MYRIO.
 */
public enum TransportProtocol {

    /**
     * Constant names are the valueOf() strings, so renaming breaks name lookups.
     */
    HTTP, RTSP, MYRIO
}
