package com.telvinex.VOAgamaLibrary;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOPlayerConfig;
import com.telvinex.OSMPPlayerImpl.VOPlayerConfigImpl;

import tv.agama.emp.client.IEMPClient;

/**
 * The VOPlayerConfigAgama configures the properties for VOCommonPlayer
 * with Agama analytics export enabled.
 */
public class VOPlayerConfigAgama extends VOPlayerConfigImpl implements
        VOPlayerConfig {
    private VOCommonPlayer player = null;
    /**
     * One listener for the life of the config. It keeps the client and player across setEMPClient
     * and setPlayer calls.
     */
    private AgamaAnalyticsExportListener listener = new AgamaAnalyticsExportListener();

    static {
        // Loaded when the class is first initialised. A load failure makes the class unusable.
        System.loadLibrary("empcomm-combined");
    }
    /**
     * Construct a VOPlayerConfig instance that enables analytics export
     * to the Agama listener.
     */
    public VOPlayerConfigAgama() {
        super();
        // Export and the listener are set in the config, so a player built from it reports from
        // the start.
        this.setValue("VOAnalyticsExport", true);
        this.setValue("VOAnalyticsExportListener", listener);
    }

    /**
     * Attach an EMPClient object to the config to bind Agama integration to this config
     *
     * @param client EMP client object, or null to detach the current one
     */
    public void setEMPClient(IEMPClient client) {
        if(client == null) {
            unsetEMPClient();
            return;
        }
        listener.setEMPClient(client);
        // Re-applies export on a player that is already registered, since config values may not
        // reach an existing player.
        if(player != null) {
            player.enableAnalyticsExport(true);
            player.setAnalyticsExportListener(listener);
        }
    }

    /**
     * Attach a dynamic streaming asset to session started with setEMPClient.
     *
     * @param assetName Agama asset identifier
     */
    public void setEMPClientDynamicStreamingAssetName(String assetName) {
        listener.setEMPClientDynamicStreamingAssetName(assetName);
    }

    /**
     * Register the player to this config which corresponds to AV player creation
     *
     * @param player VOCommonPlayer object of the current AV Player
     */
    public void setPlayer(VOCommonPlayer player) {
        // A null player is passed to the listener but not re-registered anywhere.
        this.player = player;
        listener.setPlayer(player);
        if(player != null) {
            player.enableAnalyticsExport(true);
            player.setAnalyticsExportListener(listener);
        }
    }

    /**
     * Detach the Agama client object from the player instance.
     *
     * @return Previously set Agama client object.
     */
    public IEMPClient unsetEMPClient() {
        // Only the listener is cleared. Export stays enabled on the registered player.
        return listener.unsetEMPClient();
    }

    public VOPlayerConfigAgama(VOPlayerConfig config) {
        super(config);
        // Forces export and the Agama listener on, overriding whatever the copied config held.
        this.setValue("VOAnalyticsExport", true);
        this.setValue("VOAnalyticsExportListener", listener);
    }
}
