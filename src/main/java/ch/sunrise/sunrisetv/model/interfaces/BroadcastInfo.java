/*
 * Parcelable contract for broadcast metadata; BroadcastDownloadInfo implements it by forwarding
 * each getter to its EpgDetail.
 */
package ch.sunrise.sunrisetv.model.interfaces;

import android.os.Parcelable;

public interface BroadcastInfo extends Parcelable
{
    long getBroadcastId();
    
    String getChannelId();
    
    String getChannelName();
    
    long getEndTime();
    
    long getStartTime();
    
    String getTitle();

    String getUiGenre();

    boolean isFiller();
}
