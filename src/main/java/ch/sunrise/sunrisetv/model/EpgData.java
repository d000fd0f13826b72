/*
 * Response wrapper for a block of EPG slot assets read from "epgChannelBlock"; with no default,
 * getEpgSlotAssets returns null when that key is absent.
 */
package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.SerializedName;

import ch.sunrise.sunrisetv.model.thinkanalytics.EpgSlotAsset;

import de.obvovan.lib.backend.response.ResponseBase;

import java.util.List;

public class EpgData extends ResponseBase {

    @SerializedName("epgChannelBlock")
    private List<EpgSlotAsset> mEpgSlotAssets;

    public List<EpgSlotAsset> getEpgSlotAssets() {
        return mEpgSlotAssets;
    }
}
