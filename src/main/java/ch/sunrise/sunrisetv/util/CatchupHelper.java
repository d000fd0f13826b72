/*
 * Static helpers that decide whether a broadcast can be replayed through come-back, recorded, or
 * shown in which player mode, plus small collection conversions. The public isPlayable and the
 * private isPlayableAt both pass through isPlayableWithSettings, which builds a LeadInOut from
 * Prefs and hands it to isPlayableWithLeadInOut. That method combines three tests: the quota
 * window (isWithinPeriod), the channel's come-back activation (isComeBackWithin), and whether the
 * broadcast end plus buffer has passed. The language helpers read and write the come-back language
 * sets in Prefs, and broadcast times from model objects are multiplied by 1000 wherever they
 * become DateTime values.
 */
package ch.sunrise.sunrisetv.util;

import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.EpgDetail;
import ch.sunrise.sunrisetv.model.FavoriteChannelList;
import ch.sunrise.sunrisetv.model.Genre;
import ch.sunrise.sunrisetv.model.NextEpgDetail;
import ch.sunrise.sunrisetv.model.enums.RecordingState;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastDetailInfo;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;
import ch.sunrise.sunrisetv.model.recording.LeadInOut;
import ch.sunrise.sunrisetv.playback.VideoPlayerFragment;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.TvContentHelper;
import org.joda.time.DateTime;
import org.joda.time.base.AbstractInstant;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CatchupHelper {

    /**
     * True only when the channel allows come-back, has a positive activation time, and the given
     * time is after it; a null channel gives false.
     */
    static boolean isComeBackActivatable(long currentTimeMS, Channel channel) {
        if (channel == null) {
            return false;
        }
        AbstractInstant currentTime = new DateTime(currentTimeMS);
        long comeBackActivationTime = channel.getComeBackActivationSince();
        return channel.isComeBackActivationPossible() && currentTime.isAfter(comeBackActivationTime) && comeBackActivationTime > 0;
    }

    /**
     * Same as isPlayable, but with checkFromEnd false, so only the end plus the backend buffer
     * must have passed and the lead-out time is ignored.
     */
    private static boolean isPlayableAt(DateTime
                                                currentTime, Channel channel, long startTimeMS, long endTimeMS, Prefs
                                                mPrefs, int npvrQuota) {
        return isPlayableWithSettings(currentTime, channel, startTimeMS, endTimeMS, mPrefs, npvrQuota, false);
    }


    /**
     * Stops at the first channel that can activate come-back; null entries are tolerated, but the
     * list itself must not be null.
     */
    public static boolean hasComeBackChannel(List<Channel> channels, long currentTimeMs) {
        for (int i = 0; i < channels.size(); i++) {
            if (isComeBackActivatable(currentTimeMs, channels.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the user's language selection in step with the languages that are active right now.
     * Any active language missing from the saved "activated" set is added to the selection, and
     * both sets are saved. Then every language that is not currently active is dropped. For
     * example, with active {de, fr}, activated {de} and selection {de}, fr is added and {de, fr}
     * is returned. With active {de} and selection {it}, it is removed, the selection is empty, and
     * {de} is returned. The removal is not followed by a save here.
     */
    public static Set<String> collectLanguages(List<Channel> channels, long currentTimeMS) {
        Set<String> result = getActiveLanguages(channels, currentTimeMS);
        Set<String> languages = Prefs.requireInstance().getCbtvLanguages();
        Set<String> activatedLanguages = Prefs.requireInstance().getCbtvLanguagesActivated();
        if (!activatedLanguages.containsAll(result)) {
            Set<String> addLanguages = new HashSet<>(result);
            addLanguages.removeAll(activatedLanguages);
            languages.addAll(addLanguages);
            saveChannelLanguages(languages, result);
        }
        List<String> toBeRemoved = new ArrayList<>();
        for (String language : languages) {
            boolean removeFromList = !result.contains(language);
            if (removeFromList) {
                toBeRemoved.add(language);
            }
        }
        languages.removeAll(toBeRemoved);
        if (languages.isEmpty()) {
            return result;
        }
        return languages;
    }

    /**
     * With checkFromEnd true, the broadcast end plus buffer plus lead-out time must have passed
     * before it counts as playable.
     */
    public static boolean isPlayable(DateTime currentDateTime, Channel channel, long broadcastStartMS, long broadcastEndMS, Prefs mPrefs,
                                     int npvrQuota) {
        return isPlayableWithSettings(currentDateTime, channel, broadcastStartMS, broadcastEndMS, mPrefs, npvrQuota, true);
    }

    /**
     * Returns the label resource for the first genre in list order whose key matches
     * case-insensitively or whose synonym list contains the name, first exactly and then
     * case-insensitively; a null list or no match gives -1.
     */
    public static int getGenreId(String selectedCategoryName, List<Genre> genreKeys) {
        if (genreKeys != null) {
            for (int i = 0; i < genreKeys.size(); i++) {
                String key = genreKeys.get(i).getKey();
                Genre genre = genreKeys.get(i);
                if (key.equalsIgnoreCase(selectedCategoryName) || genre.getSynonymsEpg().contains(selectedCategoryName)) {
                    return TvContentHelper.getGenreLabelRes(key);
                } else {
                    List<String> synonyms = genre.getSynonymsEpg();
                    for (String synonym : synonyms) {
                        if (synonym.equalsIgnoreCase(selectedCategoryName)) {
                            return TvContentHelper.getGenreLabelRes(key);
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * A null list gives an empty set, and channels sharing a language add it only once.
     */
    public static Set<String> getActiveLanguages(List<Channel> channels, long currentTimeMS) {
        Set<String> languages = new HashSet<>();
        if (channels != null) {
            for (int i = 0; i < channels.size(); i++) {
                Channel channel = channels.get(i);
                if (isComeBackActivatable(currentTimeMS, channel)) {
                    languages.add(channel.getLanguage());
                }
            }
        }
        return languages;
    }

    /**
     * True when the broadcast start minus the lead-in (in seconds) lies after now minus the quota
     * (in minutes). For example, now 20:00, quota 60 and lead-in 300 give 19:05 after 19:00, so a
     * 19:10 start passes, while a 19:04 start (18:59) fails.
     */
    public static boolean isWithinPeriod(DateTime currentDateTime, int currentNpvrQuotaMin, int leadInTime, DateTime
            broadcastStartDateTime) {
        return broadcastStartDateTime
                .minusSeconds(leadInTime)
                .isAfter(currentDateTime.minusMinutes(currentNpvrQuotaMin));
    }

    /**
     * Unlike getActiveLanguages, this ignores the activation time and checks only the possible
     * flag; null entries are skipped, but a null list is not accepted.
     */
    public static Set<String> getComeBackLanguages(List<Channel> channelList) {
        Set<String> result = new HashSet<>();
        for (int i = 0; i < channelList.size(); i++) {
            Channel channel = channelList.get(i);
            if (channel != null && channel.isComeBackActivationPossible()) {
                result.add(channel.getLanguage());
            }
        }

        return result;
    }

    /**
     * Keyed by list id; a duplicate id keeps the later list, and a null input gives an empty map.
     */
    public static LongSparseArray<FavoriteChannelList> toFavoriteListMap(List<FavoriteChannelList> favoriteChannelLists) {
        LongSparseArray<FavoriteChannelList> map = new LongSparseArray<>();
        if (favoriteChannelLists != null) {
            for (FavoriteChannelList favoriteChannelList : favoriteChannelLists) {
                map.put(favoriteChannelList.getListID(), favoriteChannelList);
            }
        }
        return map;
    }

    /**
     * collectLanguages passes the currently active languages as the second set, so the next call
     * can tell which active languages are new.
     */
    public static void saveChannelLanguages(Set<String> languages, Set<String> activatedLanguages) {
        Prefs.requireInstance().setCbtvLanguages(languages);
        Prefs.requireInstance().setCbtvLanguagesActivated(activatedLanguages);
    }

    /**
     * A null map, a missing key or a null value all give false, and the null check runs before
     * unboxing.
     */
    public static boolean isFlagSet(String flag, Map<String, Boolean> map) {
        return map != null && map.containsKey(flag) && map.get(flag) != null && map.get(flag);
    }

    /**
     * Only the current broadcast's end time is tested against a boundary: the start of the day
     * seven days before the device clock's now, at the EPG start hour. A missing or filler next
     * entry gives false.
     */
    public static boolean isNextEpgCatchupable(EpgDetail epgDetail, Prefs mPrefs) {
        NextEpgDetail nextDetail = epgDetail.getNextEpgDetail();
        if (nextDetail == null || nextDetail.isFiller()) {
            return false;
        }
        DateTime nextWeek = new DateTime().minusDays(7);
        DateTime npvrEnd = TimeUtils.startOfDay(nextWeek).withHourOfDay(mPrefs.getEpgStartHour());
        DateTime currentEnd = new DateTime(epgDetail.getEndTime() * 1000L);
        return currentEnd.isAfter(npvrEnd);
    }

    /**
     * Times are in seconds and are converted to milliseconds. The first and last entries are
     * treated as the bounds, so the list is expected in time order. A time before the first start
     * gives 0, a time after the last end gives the last index, and a time falling in a gap gives
     * 0. Ends are exclusive: with 10:00–11:00 and 11:00–12:00, the time 11:00 gives index 1.
     */
    public static int findBroadcastIndex(long currentTime, List<? extends BroadcastInfo> programmes) {
        if (programmes == null || programmes.isEmpty()) {
            return 0;
        }

        BroadcastInfo first = programmes.get(0);
        BroadcastInfo last = programmes.get(programmes.size() - 1);

        if (first.getStartTime() * 1000L > currentTime) {
            return 0;
        }

        if (last.getEndTime() * 1000L < currentTime) {
            return programmes.size() - 1;
        }

        for (int i = 0; i < programmes.size(); i++) {
            long start = programmes.get(i).getStartTime() * 1000L;
            long end = programmes.get(i).getEndTime() * 1000L;

            if (currentTime >= start && currentTime < end) {
                return i;
            }
        }

        return 0;
    }

    /**
     * A null detail or a negative broadcast id is not recordable. Once the broadcast has ended,
     * the answer depends on come-back playability within the given quota minutes. Until then,
     * including at the exact end instant, it depends only on the recording state being RECORDABLE,
     * RECORDING or SCHEDULED.
     */
    public static boolean isRecordable(BroadcastDetailInfo detail, Channel channel, DateTime currentWebTime,
                                       int currentNpvrQuotaMin, Prefs mPrefs, RecordingState status) {
        if (detail == null) {
            return false;
        }

        DateTime broadcastEnd = new DateTime(detail.getEndTime() * 1000L);
        boolean broadcastIsRecordable = detail.getBroadcastId() >= 0;

        if (broadcastIsRecordable) {
            if (currentWebTime.isAfter(broadcastEnd)) {
                return isPlayableAt(currentWebTime, channel, detail.getStartTime(),
                        detail.getEndTime(), mPrefs, currentNpvrQuotaMin);
            } else {
                if (status == RecordingState.RECORDABLE || status == RecordingState.RECORDING || status == RecordingState.SCHEDULED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Needs a non-empty series id and a broadcast that has not ended; at the exact end instant it
     * still counts as not over.
     */
    public static boolean isSeriesRecordable(BroadcastDetailInfo detail, DateTime currentWebTime) {
        if (detail == null) {
            return false;
        }

        DateTime broadcastEnd = new DateTime(detail.getEndTime() * 1000L);
        boolean hasSeriesId = !TextUtils.isEmpty(detail.getSeriesId());
        boolean broadcastIsOver = currentWebTime.isAfter(broadcastEnd);

        return hasSeriesId && (!broadcastIsOver);
    }

    private static boolean isPlayableWithLeadInOut(DateTime currentDateTime, Channel channel, long broadcastStartMS,
                                                   long broadcastEndMS, LeadInOut leadInOut, int npvrQuota, boolean checkFromEnd) {
        // All three tests must hold. For example, with end 20:00, buffer 60 s and lead-out 300 s,
        // the end-side check passes after 20:06 when checkFromEnd is set, and after 20:01
        // otherwise.
        if (channel == null) {
            return false;
        }
        int leadInTime = leadInOut.getCbTvLeadInTimeSeconds();
        int leadOutTime = leadInOut.getCbTvLeadOutTimeSeconds();
        int bufferTime = leadInOut.getBackendBufferTimeSeconds();


        DateTime broadcastStartDateTime = TimeUtils.toDateTime(broadcastStartMS);
        DateTime broadcastEndDateTime = TimeUtils.toDateTime(broadcastEndMS);
        boolean isWithinPeriod = isWithinPeriod(currentDateTime, npvrQuota, leadInTime, broadcastStartDateTime);
        // The channel's activation value is treated as seconds here and scaled to milliseconds.
        DateTime comeBackSince = new DateTime(channel.getComeBackActivationSince() * 1000L);
        boolean cbIsWithinPeriod = isComeBackWithin(currentDateTime, channel, leadInTime, broadcastStartDateTime, comeBackSince);
        boolean hasLeadIn;
        if (checkFromEnd) {
            hasLeadIn = isInRange(currentDateTime, leadOutTime, bufferTime, broadcastEndDateTime);
        } else {
            hasLeadIn = broadcastEndDateTime.plusSeconds(bufferTime).isBefore(currentDateTime);
        }
        return isWithinPeriod && cbIsWithinPeriod && hasLeadIn;
    }

    /**
     * Excludes broadcasts whose lead-in starts before the channel's come-back activation, and it
     * also requires the channel to be activatable at the current time.
     */
    public static boolean isComeBackWithin(DateTime currentDateTime, Channel channel, int leadInTime, DateTime broadcastStartDateTime,
                                           DateTime comeBackSince) {
        return isComeBackActivatable(currentDateTime.getMillis(), channel) && comeBackSince
                .isBefore(broadcastStartDateTime.minusSeconds(leadInTime));
    }

    /**
     * True once the end plus buffer plus the given seconds is strictly before now;
     * isPlayableWithLeadInOut passes the lead-out time in as the second argument.
     */
    public static boolean isInRange(DateTime currentDateTime, int leadInTime, int bufferTime, DateTime broadcastEndDateTime) {
        return broadcastEndDateTime
                .plusSeconds(bufferTime + leadInTime)
                .isBefore(currentDateTime);
    }

    private static boolean isPlayableWithSettings(DateTime
                                                          currentDateTime, Channel channel, long broadcastStartMS, long broadcastEndMS, Prefs mPrefs,
                                                  int npvrQuota, boolean checkFromEnd) {

        // Lead-in, lead-out and backend buffer are read from Prefs on every call, so changed
        // settings apply immediately.
        LeadInOut leadInOut = new LeadInOut(
                mPrefs.getLeadInTimeValue(),
                mPrefs.getLeadOutTimeValue(),
                mPrefs.getBackendBufferTimeValue()
        );
        return isPlayableWithLeadInOut(currentDateTime, channel, broadcastStartMS, broadcastEndMS, leadInOut,
                npvrQuota, checkFromEnd);
    }

    /**
     * A null input gives null rather than an empty list; values come out in ascending key order,
     * and the keys are dropped.
     */
    public static <C> ArrayList<C> toList(LongSparseArray<C> sparseList) {
        if (sparseList == null) {
            return null;
        }

        ArrayList<C> out = new ArrayList<>(sparseList.size());
        for (int i = 0; i < sparseList.size(); i++) {
            out.add(sparseList.valueAt(i));
        }

        return out;
    }

    /**
     * Checks run in priority order: a recording state gives RECORDING; come-back playability with
     * end plus buffer passed gives COMEBACK; a started broadcast not yet past end plus buffer
     * gives LIVE; anything else gives UNKOWN. The detail must not be null. A null channel only
     * rules out COMEBACK.
     */
    public static VideoPlayerFragment.PlayerType getBroadcastStatus(Channel channel, DateTime currentWebTime,
                                                                    EpgDetail detail, RecordingState status, Prefs mPrefs) {
        boolean broadcastIsComeBackable = false;

        if (channel != null) {
            // The playability check uses Prefs.requireInstance and the catch-up retention as its
            // quota, not the mPrefs argument.
            broadcastIsComeBackable = isPlayable(currentWebTime, channel,
                    detail.getStartTime(), detail.getEndTime(), Prefs.requireInstance(), SunriseTvApplication.getSubscriptionInfo().getUserCapabilities().getCatchupRetentionTimeMinutes());
        }
        boolean broadcastIsRecordable = RecordingState.isRecording(status);

        DateTime broadcastEndDateTime = TimeUtils.toDateTime(detail.getEndTime());
        DateTime broadcastStartDateTime = TimeUtils.toDateTime(detail.getStartTime());

        // For example, with start 20:00, end 21:00 and buffer 60 s, the time 21:00:30 is started
        // but not yet on come-back, so it gives LIVE unless a recording exists.
        boolean isOnLive = broadcastStartDateTime.isBefore(currentWebTime);
        boolean isOnComeBack = broadcastEndDateTime.plusSeconds(mPrefs.getBackendBufferTimeValue()).isBefore(currentWebTime);
        if (broadcastIsRecordable) {
            return VideoPlayerFragment.PlayerType.RECORDING;
        } else if (broadcastIsComeBackable && isOnComeBack) {
            return VideoPlayerFragment.PlayerType.COMEBACK;
        } else if (isOnLive && !isOnComeBack) {
            return VideoPlayerFragment.PlayerType.LIVE;
        }
        return VideoPlayerFragment.PlayerType.UNKOWN;
    }
}
