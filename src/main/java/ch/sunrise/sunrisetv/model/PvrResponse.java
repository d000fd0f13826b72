package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.Expose;

import de.obvovan.lib.backend.response.ResponseBase;

import java.util.ArrayList;

/**
 * Response of the nPVR recordings endpoint: one page of recorded broadcasts, the URL of the next page and the
 * recording quota.
 */
public class PvrResponse extends ResponseBase {

    @Expose
    private ArrayList<Broadcast> broadcasts;

    @Expose
    private String next;

    @Expose
    private Quota quota;

    /**
     * Gson leaves this null when the JSON has no broadcasts field, so callers must check.
     */
    public ArrayList<Broadcast> getBroadcasts() {
        return broadcasts;
    }

    /**
     * Null when the JSON has no next field.
     */
    public String getNext() {
        return next;
    }

    public Quota getQuota() {
        return quota;
    }
}
