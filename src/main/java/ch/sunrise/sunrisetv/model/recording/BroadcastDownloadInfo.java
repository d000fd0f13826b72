/*
 * Adapts a stored DownloadEntity to the BroadcastInfo contract by pairing a DownloadState built
 * from the entity with an EpgDetail. Every BroadcastInfo getter forwards to the EpgDetail, while
 * the download state can be replaced later through setDownloadState. Parcelling writes both parts
 * as nested parcelables, and the Parcel constructor reads them back in the same order.
 */
package ch.sunrise.sunrisetv.model.recording;

import android.os.Parcel;
import android.os.Parcelable;

import ch.sunrise.sunrisetv.model.EpgDetail;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;

import greendao.DownloadEntity;

public class BroadcastDownloadInfo implements BroadcastInfo
{
    private DownloadState mDownloadState;
    private EpgDetail mEpgDetail;

    public BroadcastDownloadInfo(DownloadEntity downloadEntity)
    {
        // DownloadState reads the owner id, local path and case name from the entity, so a title
        // that is not a Case name makes this constructor throw.
        mDownloadState = new DownloadState(downloadEntity);
        // When the entity has no EPG detail an empty EpgDetail is used, so the forwarding getters
        // below still have an object to call; what they return then depends on EpgDetail's
        // defaults.
        mEpgDetail = downloadEntity.getEpgDetail() != null ? new EpgDetail(downloadEntity.getEpgDetail()) : new EpgDetail();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public long getBroadcastId()
    {
        return mEpgDetail.getBroadcastId();
    }

    @Override
    public String getChannelId()
    {
        return mEpgDetail.getChannelId();
    }

    @Override
    public String getChannelName()
    {
        return mEpgDetail.getChannelName();
    }

    public DownloadState getDownloadState()
    {
        return mDownloadState;
    }

    @Override
    public long getEndTime()
    {
        return mEpgDetail.getEndTime();
    }

    public EpgDetail getEpgDetail()
    {
        return mEpgDetail;
    }

    @Override
    public long getStartTime()
    {
        return mEpgDetail.getStartTime();
    }

    @Override
    public String getTitle()
    {
        return mEpgDetail.getTitle();
    }

    @Override
    public String getUiGenre() {
        return mEpgDetail.getUiGenre();
    }

    @Override
    public boolean isFiller() {
        return mEpgDetail.isFiller();
    }

    public void setDownloadState(DownloadState downloadState)
    {
        mDownloadState = downloadState;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(this.mDownloadState, flags);
        dest.writeParcelable(this.mEpgDetail, flags);
    }

    protected BroadcastDownloadInfo(Parcel in)
    {
        // Reads in the order writeToParcel wrote: download state first, then EPG detail; swapping
        // either side would misread the parcel.
        this.mDownloadState = in.readParcelable(DownloadState.class.getClassLoader());
        this.mEpgDetail = in.readParcelable(EpgDetail.class.getClassLoader());
    }

    public static final Parcelable.Creator<BroadcastDownloadInfo> CREATOR = new Parcelable.Creator<BroadcastDownloadInfo>()
    {
        public BroadcastDownloadInfo createFromParcel(Parcel source)
        {
            return new BroadcastDownloadInfo(source);
        }

        public BroadcastDownloadInfo[] newArray(int size)
        {
            return new BroadcastDownloadInfo[size];
        }
    };
}
