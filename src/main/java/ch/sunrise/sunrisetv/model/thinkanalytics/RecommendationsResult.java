/*
 * One group in a recommendations reply, holding a list of untyped banner objects and a list of
 * Recommendation items. The constructor starts recommendations as an empty list. It stays non-null
 * unless parsing or setRecommendation sets it to null, in which case RecommendationsResponse skips
 * this group.
 */
package ch.sunrise.sunrisetv.model.thinkanalytics;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class RecommendationsResult {

    @Expose
    private List<Object> banners;

    @Expose
    private ArrayList<Recommendation> recommendations;

    public RecommendationsResult() {

        recommendations = new ArrayList<>();
    }

    public List<Object> getBanners() {

        return banners;
    }

    public ArrayList<Recommendation> getRecommendations() {

        return recommendations;
    }

    public void setBanners(List<Object> banners) {

        this.banners = banners;
    }

    public void setRecommendation(ArrayList<Recommendation> recommendations) {

        this.recommendations = recommendations;
    }
}
