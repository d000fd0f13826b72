package ch.sunrise.sunrisetv.model.thinkanalytics;

import com.google.gson.annotations.SerializedName;

import de.obvovan.lib.backend.response.ResponseBase;

/**
 * Response of the stream endpoints (live, ComeBack TV, recording, download): the tokenized URL of the stream.
 */
public class Stream extends ResponseBase {

    /**
     * Gson fills this field from the JSON name url, not from the Java field name.
     */
    @SerializedName("url")
    private String mUrl;

    /**
     * Gson uses the no-argument constructor to create the instance.
     */
    public Stream() {
    }

    public String getUrl() {
        return mUrl;
    }
}
