package com.telvinex.OSMPPlayer;

import android.graphics.Rect;

/**
 * Describes a thumbnail by source URI, rectangle, timestamp and duration instead of by frame
 * bytes.
 */
public interface VOOSMPThumbnailURI
{

    /**
     * Gets the duration of the thumbnail frame.
     * @return The duration.
     */
    int getDuration();

    /**
     * Gets the rectangle of the thumbnail frame.
     * @return The rectangle.
     */
    Rect getRect();

    /**
     * Gets the timestamp of the thumbnail.
     * @return The timestamp.
     */
    long getTimestamp();

    /**
     * Gets the URI of the thumbnail source.
     * @return The URI.
     */
    String getURI();
}
