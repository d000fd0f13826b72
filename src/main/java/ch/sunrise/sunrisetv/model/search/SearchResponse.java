/*
 * Gson model for a search reply: a list of SearchResult items plus the value of the next key,
 * returned by getNextUrl. Both stay null when the JSON lacks those keys, since nothing here sets
 * them.
 */
package ch.sunrise.sunrisetv.model.search;

import com.google.gson.annotations.SerializedName;

import de.obvovan.lib.backend.response.ResponseBase;

import java.util.List;

public class SearchResponse extends ResponseBase {

    @SerializedName("next")
    private String mNextUrl;

    @SerializedName("searchResults")
    private List<SearchResult> mSearchResults;

    public String getNextUrl() {

        return mNextUrl;
    }

    public List<SearchResult> getSearchResults() {

        return mSearchResults;
    }
}
