package ch.sunrise.sunrisetv.prefs;

import android.content.Context;

import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.model.Channel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Builds the channel lists the screens show from a favourite list or the channel list: only channels the user has,
 * optionally only those available over the top (OTT), and only those in the selected languages (no language selected
 * means all languages).
 */
public final class ChannelListBuilder {

    private ChannelListBuilder() {
    }

    public static List<Channel> filterChannels(Context context, List<Channel> channels, boolean ottOnly,
                                               Set<String> languages) {
        // Keeps the input order, and keeps duplicates.
        List<Channel> result = new ArrayList<>();
        // A null input list gives an empty list, never null.
        if (channels != null) {
            for (Channel channel : channels) {
                if (matches(channel, ottOnly, languages)) {
                    result.add(channel);
                }
            }
        }
        return result;
    }

    public static List<String> filterChannelIds(Context context, List<String> channelIds, boolean ottOnly,
                                                Set<String> languages) {
        // The application context must be a SunriseTvApplication, or this cast throws.
        SunriseTvApplication application = (SunriseTvApplication) context.getApplicationContext();
        List<String> result = new ArrayList<>();
        if (channelIds != null) {
            for (String channelId : channelIds) {
                // An ID whose lookup yields null is dropped by matches.
                if (matches(application.getChannelById(channelId), ottOnly, languages)) {
                    result.add(channelId);
                }
            }
        }
        return result;
    }

    /** The IDs of the given list that belong to channels of the user's channel list. */
    public static List<String> buildChannelIds(Context context, List<String> channelIds) {
        // No OTT filter and no language filter, so only IDs that have no channel are removed.
        return filterChannelIds(context, channelIds, false, null);
    }

    private static boolean matches(Channel channel, boolean ottOnly, Set<String> languages) {
        if (channel == null) {
            return false;
        }
        if (ottOnly && !channel.isOttAvailable()) {
            return false;
        }
        // A null set and an empty set both mean that no language filter applies.
        return languages == null || languages.isEmpty() || languages.contains(channel.getLanguage());
    }
}
