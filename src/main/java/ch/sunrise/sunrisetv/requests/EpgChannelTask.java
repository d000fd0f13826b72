/*
 * Loads one channel's EPG day and reshapes the list in the background: it pads or trims both ends
 * to the window that starts at the configured hour, merges runs of assets under 15 minutes into
 * containers at least minDuration long, and then stamps every item, nested ones included, with the
 * channel's OTT flag and quality.
 */
package ch.sunrise.sunrisetv.requests;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.EPGChannelData;
import ch.sunrise.sunrisetv.model.EpgDetailsContainer;
import ch.sunrise.sunrisetv.model.enums.Quality;
import ch.sunrise.sunrisetv.model.thinkanalytics.EpgChannelAsset;
import ch.sunrise.sunrisetv.prefs.Prefs;
import callbacks.ResponseCallback;
import de.obvovan.lib.backend.response.ResponseBase;
import org.joda.time.DateTime;

import java.util.List;

/**
 * Loads a channel task and adds processing for shorter intervals of 15 min and less
 */
public class EpgChannelTask extends ApiRequestTask<EPGChannelData> {

    /**
     * Start of the day window; fillGaps takes this moment and the same moment one day later as the
     * window edges.
     */
    private DateTime query;
    private String channelId;
    /**
     * Smallest length in minutes that a grouped item may have.
     */
    private int minDuration;

    /**
     * Creates a channel task with an EPGChannelData.class from an API of epg channel information
     *
     * @param context   the requesting context
     * @param query     the url to request
     * @param date      the day to load
     * @param callback  the callback to use
     * @param channelId the channel whose details are applied to the loaded assets
     */
    public EpgChannelTask(Context context, String query, DateTime date, ResponseCallback<ResponseBase> callback, String channelId) {
        super(context, query, EPGChannelData.class, callback);
        this.query = date;
        this.query = this.query.withHourOfDay(Prefs.requireInstance().getEpgStartHour()).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0); // EPG start hour with the smaller time fields cleared
        this.channelId = channelId;

        Resources resources = context.getResources();
        minDuration = resources.getDimensionPixelOffset(R.dimen.epg_min_item_size);
        // Converts pixels to minutes at 60 minutes per time item width; for example, 30 px with a
        // 240 px width gives 7.5, which rounds to 8.
        minDuration = Math.round((minDuration * 60f) / resources.getDimensionPixelOffset(R.dimen.epg_time_item_width));
    }

    private void fillGaps(List<EpgChannelAsset> epgData) {
        if (epgData == null || epgData.isEmpty()) {
            return;
        }

        EpgChannelAsset first = epgData.get(0);
        EpgChannelAsset last = epgData.get(epgData.size() - 1);

        long startTimeInS = query.getMillis() / 1000;

        // Start times are in seconds; a positive gap means the schedule begins after the window
        // starts, a negative one that it begins before.
        long durationGap = first.getStartTime() - startTimeInS;

        if (durationGap > 0) {

            EpgChannelAsset gapAsset = new EpgChannelAsset();
            // Integer division runs before Math.round, so the gap is cut to whole minutes: 150 s
            // becomes 2.
            gapAsset.setDuration(Math.round(durationGap / 60));

            epgData.add(0, gapAsset);
        } else if (durationGap < 0) {

            // Shortens the first asset by the part before the window; for example, -90 s gives -1.
            first.setDuration(first.getDuration() + Math.round(durationGap / 60));
        }

        long endTimeInS = query.plusDays(1).getMillis() / 1000;
        long endGap = last.getEndTime() - endTimeInS;

        if (endGap < 0) {
            EpgChannelAsset gapAsset = new EpgChannelAsset();
            gapAsset.setDuration(Math.round(endGap / 60) * -1);

            epgData.add(gapAsset);

        } else if (endGap > 0) {
            last.setDuration(last.getDuration() - Math.round(endGap / 60));
        }
    }

    @SuppressWarnings("CheckResult")
    @Override
    protected ResponseBase doInBackground(Boolean... args) {
        ResponseBase responseBase = super.doInBackground(args);
        // Failed or differently typed results pass through unchanged.
        if (responseBase.isRequestSuccess() && responseBase instanceof EPGChannelData) {
            List<EpgChannelAsset> epgData = ((EPGChannelData) responseBase).getChannelData();

            if (epgData.isEmpty()) return responseBase;

            fillGaps(epgData);

            EpgChannelAsset channelAsset;
            EpgDetailsContainer shortAssetsContainer;
            EpgChannelAsset previousItem;

            for (int i = 0; i < epgData.size(); i++) {
                previousItem = null;
                channelAsset = epgData.get(i);
                // Only items with a positive start time and less than 15 minutes start a group;
                // the container then takes their place in the list.
                if (channelAsset.getStartTime() > 0 && channelAsset.getDuration() < 15) {
                    shortAssetsContainer = new EpgDetailsContainer();
                    collectShortAssets(shortAssetsContainer, epgData, channelAsset, i);

                    // Example: 5 and 4 minute items make a 9 minute group; with minDuration 12,
                    // the item before loses 3 minutes and the group shows 12. A group at index 0
                    // keeps its own length.
                    if (shortAssetsContainer.getDuration() < minDuration && i > 0) {
                        previousItem = epgData.get(i - 1);
                        previousItem.setDuration(previousItem.getDuration() - (minDuration - shortAssetsContainer.getDuration()));
                        shortAssetsContainer.setDuration(minDuration);
                    }

                    // Inserting at i puts the container where the run began, so the next pass
                    // starts after the run.
                    epgData.add(i, shortAssetsContainer);
                }
            }

            applyChannelInfo(epgData);
        }

        return responseBase;
    }

    @SuppressLint("CheckResult")
    private void applyChannelInfo(List<EpgChannelAsset> epgAssetList) {
        for (EpgChannelAsset item : epgAssetList) {
            // A missing channel gives no OTT availability and SD quality.
            Channel channel = ((SunriseTvApplication) context.getApplicationContext()).getChannelById(channelId);
            item.setIsChannelOttAvailable(channel != null && channel.isOttAvailable());
            item.setQuality(channel != null ? channel.getQuality() : Quality.SD);

            if (item instanceof EpgDetailsContainer) {
                EpgDetailsContainer assetsContainer = (EpgDetailsContainer) item;
                applyChannelInfo(assetsContainer.getDetailsList());
            }
        }
    }

    /**
     * Removal shifts the list, so index iterator then holds the next asset, which joins while the
     * total stays at or below 15 minutes, whatever its own length.
     */
    private void collectShortAssets(EpgDetailsContainer shortAssetsContainer, List<EpgChannelAsset> list, EpgChannelAsset channelAsset, int iterator) {
        shortAssetsContainer.addItem(channelAsset);
        shortAssetsContainer.setDuration(shortAssetsContainer.getDuration() + channelAsset.getDuration());
        list.remove(channelAsset);

        if (iterator < list.size()) {
            if ((shortAssetsContainer.getDuration() + list.get(iterator).getDuration()) <= 15) {
                collectShortAssets(shortAssetsContainer, list, list.get(iterator), iterator);
            }
        }
    }
}
