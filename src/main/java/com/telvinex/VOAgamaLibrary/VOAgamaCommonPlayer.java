package com.telvinex.VOAgamaLibrary;

import com.telvinex.OSMPPlayer.VOCommonPlayer;

import tv.agama.emp.client.IEMPClient;

/**
 * Agama player interface. This interface expands the {@link VOCommonPlayer} interface to support Agama;
 * it provides functions to bind and unbind an EMPClient to the player.
 */
public interface VOAgamaCommonPlayer extends VOCommonPlayer {

    /**
     * Sets the asset name used during the Agama dynamic streaming session.
     * @param name the asset name assigned to this content
     */
    void setEMPClientDynamicStreamingAssetName(String name);

    /**
     * Assigns an EMPClient object to the player to receive data event adapter callbacks.
     *
     * @param empClient an EMPClient object to be registered to receive data event adapter callbacks
     */
    void setEMPClient(IEMPClient empClient);

    /**
     * Removes the EMPClient object from the player to stop receiving data event adapter callbacks.
     *
     * @return the EMPClient object that was removed
     */
    IEMPClient unsetEMPClient();
}
