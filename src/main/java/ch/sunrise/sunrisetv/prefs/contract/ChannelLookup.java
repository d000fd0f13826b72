package ch.sunrise.sunrisetv.prefs.contract;

import ch.sunrise.sunrisetv.model.Channel;

/**
 * Finds a channel of the user's channel list by its ID.
 */
public interface ChannelLookup {

    Channel findChannel(String channelId);
}
