/*
 * An EpgChannelAsset that groups other EpgChannelAsset entries, so one item in an asset list can
 * stand for several details. addItem appends entries, and getDetailsList returns the live list
 * rather than a copy. Parceling writes the inherited asset fields first and then the nested list.
 * The Parcel constructor reads them back in that same order, starting with the superclass
 * constructor.
 */
package ch.sunrise.sunrisetv.model;

import android.os.Parcel;
import android.os.Parcelable;

import ch.sunrise.sunrisetv.model.thinkanalytics.EpgChannelAsset;

import java.util.ArrayList;
import java.util.List;

public class EpgDetailsContainer extends EpgChannelAsset {

    private List<EpgChannelAsset> mDetailsList;

    public EpgDetailsContainer() {
        mDetailsList = new ArrayList<>();
    }

    public void addItem(EpgChannelAsset item) {
        mDetailsList.add(item);
    }

    public List<EpgChannelAsset> getDetailsList() {
        return mDetailsList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.mDetailsList);
    }

    protected EpgDetailsContainer(Parcel in) {
        super(in);
        // createTypedArrayList builds a new list from the parcel, so no empty list needs to be
        // prepared here.
        this.mDetailsList = in.createTypedArrayList(EpgChannelAsset.CREATOR);
    }

    public static final Creator<EpgDetailsContainer> CREATOR = new Creator<EpgDetailsContainer>() {
        @Override
        public EpgDetailsContainer createFromParcel(Parcel source) {
            return new EpgDetailsContainer(source);
        }

        @Override
        public EpgDetailsContainer[] newArray(int size) {
            return new EpgDetailsContainer[size];
        }
    };

    /**
     * A container is never treated as a filler, whatever the inherited data holds.
     */
    @Override
    public boolean isFiller() {
        return false;
    }
}
