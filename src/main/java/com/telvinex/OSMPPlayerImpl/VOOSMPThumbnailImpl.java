/*
 * Holds one thumbnail image, its raw bytes with their size, width, height and timestamp, either
 * passed to the constructor or read from a Parcel by parse.
 */
package com.telvinex.OSMPPlayerImpl;

import android.os.Parcel;

import com.telvinex.OSMPPlayer.VOOSMPThumbnail;

class VOOSMPThumbnailImpl
        implements VOOSMPThumbnail {

    private byte[] tbData;
    private int dataSize;
    private int width;
    private int height;
    private int timeStamp;

    /**
     * Starts with null data and zero fields until parse fills them.
     */
    public VOOSMPThumbnailImpl() {
        tbData = null;
        dataSize = 0;
        width = 0;
        height = 0;
        timeStamp = 0;
    }

    public int getDataSize() {
        return dataSize;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getThumbnailData() {
        return tbData;
    }

    public int getTimestamp() {
        return timeStamp;
    }

    public int getWidth() {
        return width;
    }


    /**
     * Reads from the start of the parcel in a fixed order: size, bytes, width, height, then a long
     * timestamp narrowed to int, so the writer must use the same order.
     */
    public boolean parse(Parcel p) {
        if (p == null) return false;

        p.setDataPosition(0);
        this.dataSize = p.readInt();
        // With a size of 0 or less no bytes are read and tbData keeps its previous value, which is
        // null on a fresh instance.
        if (this.dataSize > 0) {
            this.tbData = new byte[this.dataSize];
            p.readByteArray(this.tbData);
        }
        this.width = p.readInt();
        this.height = p.readInt();
        this.timeStamp = (int) p.readLong();

        return true;
    }

    public VOOSMPThumbnailImpl(byte[] data, int dataSize, int width, int height, int timestamp) {
        // The array is stored by reference, not copied, and dataSize is taken as given.
        this.tbData = data;
        this.dataSize = dataSize;
        this.width = width;
        this.height = height;
        this.timeStamp = timestamp;
    }
}
