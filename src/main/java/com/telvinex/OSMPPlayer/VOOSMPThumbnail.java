package com.telvinex.OSMPPlayer;

/**
 * One thumbnail frame given as raw bytes together with its size, dimensions and timestamp.
 */
public interface VOOSMPThumbnail
{

    /**
     * Get thumbnail data size.
     *
     */
    int getDataSize();

    /**
     * Get thumbnail frame height.
     *
     */
    int getHeight();

    /**
     * Get one thumbnail frame data.
     *
     */
    byte[] getThumbnailData();

    /**
     * Get timestamp.
     *
     */
    int getTimestamp();

    /**
     * Get thumbnail frame width.
     *
     */
    int getWidth();
}
