// Stand-in for ExoPlayer 2's DASH Representation (not served): one representation's format and base URL.
package com.google.android.exoplayer2.source.dash.manifest;

import com.google.android.exoplayer2.Format;

public class Representation {

    public final String contentId;
    public final Format format;
    public final String baseUrl;

    public Representation(String contentId, Format format, String baseUrl) {
        this.contentId = contentId;
        this.format = format;
        this.baseUrl = baseUrl;
    }
}
