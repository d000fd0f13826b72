/*
 * Mutable record of one broadcast's download: its case, relative file path and URL, keyed by a
 * broadcast id that cannot change after construction. It can be built from values or from a
 * DownloadEntity, reading the same entity fields that DownloadState reads.
 */
package ch.sunrise.sunrisetv.model.recording;

import greendao.DownloadEntity;

/**
 * A class representing a download model.
 */

public class Download
{
    private final long mBroadcastId;
    private DownloadState.Case mCase;
    private String mFilePath;
    private String mUrl;

    public Download(long broadcastId, DownloadState.Case downloadCase)
    {
        // Leaves both the URL and the file path null.
        this(broadcastId, downloadCase, null);
    }

    public Download(long broadcastId, DownloadState.Case downloadCase, String url)
    {
        mBroadcastId = broadcastId;
        mCase = downloadCase;
        mUrl = url;
    }

    public long getBroadcastId()
    {
        return mBroadcastId;
    }

    public DownloadState.Case getCase()
    {
        return mCase;
    }

    public String getDownloadUrl()
    {
        return mUrl;
    }

    public String getRelativeFilePath()
    {
        return mFilePath;
    }

    public void setCase(DownloadState.Case downloadCase)
    {
        this.mCase = downloadCase;
    }

    public void setFilePath(String filePath)
    {
        this.mFilePath = filePath;
    }

    public void setUrl(String url)
    {
        this.mUrl = url;
    }

    @Override
    public String toString()
    {
        return "Download{" +
                "mBroadcastId=" + mBroadcastId +
                ", mCase=" + mCase +
                ", mFilePath='" + mFilePath + '\'' +
                ", mUrl='" + mUrl + '\'' +
                '}';
    }

    public Download(DownloadEntity downloadEntity)
    {
        mBroadcastId = downloadEntity.getOwnerId();
        // The entity's title holds the Case name; valueOf throws IllegalArgumentException for an
        // unknown name and NullPointerException for null.
        mCase = DownloadState.Case.valueOf(downloadEntity.getTitle());
        mFilePath = downloadEntity.getLocalPath();
        // The entity's file name field is what this class keeps as its download URL.
        mUrl = downloadEntity.getFileName();
    }
}
