/*
 * Gson response wrapper whose boxes come from the JSON key array_cellular. getSetTopBoxes returns
 * the stored list itself, or null if the key was absent.
 */
package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.SerializedName;

import de.obvovan.lib.backend.response.ResponseBase;

import java.util.List;

public class SetTopBoxList extends ResponseBase {

    @SerializedName("array_cellular")
    private List<SetTopBox> mSetTopBoxList;

    public SetTopBoxList() {}

    public List<SetTopBox> getSetTopBoxes() {
        return mSetTopBoxList;
    }

}
