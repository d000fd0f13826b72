/*
 * A paged reply of recommended broadcasts: a list of RecommendationBroadcast items, a QueryFilter,
 * and the limit, offset and totalResults numbers. It has only getters, so every value comes from
 * the JSON parsed by Gson.
 */
package ch.sunrise.sunrisetv.model.thinkanalytics;

import com.google.gson.annotations.SerializedName;

import de.obvovan.lib.backend.response.ResponseBase;

import java.util.List;

public class ReplayRecommendationResponse extends ResponseBase{

    @SerializedName("broadcasts")
    private List<RecommendationBroadcast> mRecommendationBroadcasts;

    @SerializedName("queryFilter")
    private QueryFilter mQueryFilter;

    /**
     * With no no-argument constructor, the numbers stay 0, and the list and filter stay null, when
     * their keys are missing from the JSON.
     */
    @SerializedName("limit")
    private int mLimit;

    @SerializedName("offset")
    private int mOffset;

    @SerializedName("totalResults")
    private int mTotalResults;

    public List<RecommendationBroadcast> getBroadcasts() {

        return mRecommendationBroadcasts;
    }

    public int getLimit() {

        return mLimit;
    }

    public int getOffset() {

        return mOffset;
    }

    public QueryFilter getQueryFilter() {

        return mQueryFilter;
    }

    public int getTotalResults() {

        return mTotalResults;
    }
}
