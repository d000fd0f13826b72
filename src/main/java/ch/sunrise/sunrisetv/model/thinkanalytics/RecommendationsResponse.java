/*
 * Response holding the groups listed under the recommendationsResult key, which the constructor
 * starts as an empty list. getRecommendations flattens this to a single list of Recommendation
 * items.
 */
package ch.sunrise.sunrisetv.model.thinkanalytics;

import com.google.gson.annotations.Expose;

import de.obvovan.lib.backend.response.ResponseBase;

import java.util.ArrayList;
import java.util.List;

public class RecommendationsResponse extends ResponseBase{

    @Expose
    private List<RecommendationsResult> recommendationsResult;

    public RecommendationsResponse() {

        recommendationsResult = new ArrayList<>();
    }

    public ArrayList<Recommendation> getRecommendations() {

        // Takes the first group whose list is non-null and returns that list itself, not a copy. A
        // non-null empty list still counts as a match and stops the search. A new empty list is
        // returned only when no group qualifies.
        for (RecommendationsResult result : recommendationsResult) {
            if (result.getRecommendations() != null) {
                return result.getRecommendations();
            }
        }

        return new ArrayList<>();
    }
}
