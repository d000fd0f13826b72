/*
 * Gson response whose list of NowPlayingAsset entries comes from the JSON array array_cellular.
 * The list stays null if that field is absent.
 */
package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.SerializedName;

import de.obvovan.lib.backend.response.ResponseBase;

import java.util.List;

/**
 * This response holds the currently playing assets.
 */
public class LiveTvData extends ResponseBase {

    @SerializedName("array_cellular")
    private List<NowPlayingAsset> mNowPlayingAssets;

    public List<NowPlayingAsset> getNowPlayingAssets() {
        return mNowPlayingAssets;
    }
}
