/*
 * Checks that Gson maps the wrapped channel list onto Channels and Channel: the one-element array
 * becomes a one-item list, and the replay fields come back through the come-back accessors.
 */
package ch.sunrise.sunrisetv.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.sunrise.sunrisetv.model.enums.Quality;
import com.google.gson.Gson;
import org.junit.Test;

public class ChannelsTest {

    /** The back end's channel list, a JSON array that the app reads wrapped as {"array_cellular": [...]}. */
    @Test
    public void parsesTheWrappedChannelList() {
        String json = "{\"array_cellular\":[{\"channelId\":\"srf1\",\"name\":\"SRF 1\",\"language\":\"de\","
                + "\"ottAvailable\":true,\"quality\":\"HD\",\"replayAvailable\":true,\"replayActivation\":1700000000}]}";
        Channels channels = new Gson().fromJson(json, Channels.class);
        assertEquals(1, channels.getChannels().size());
        Channel channel = channels.getChannels().get(0);
        assertEquals("srf1", channel.getChannelId());
        assertEquals("de", channel.getLanguage());
        assertEquals(Quality.HD, channel.getQuality());
        assertTrue(channel.isOttAvailable());
        // replayAvailable and replayActivation are read back as the come-back flag and its start
        // time, so a renamed JSON key would fail these two checks.
        assertTrue(channel.isComeBackActivationPossible());
        assertEquals(1700000000L, channel.getComeBackActivationSince());
    }
}
