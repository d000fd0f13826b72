/*
 * Adds a TeaserCategoryType to a Recommendation; the type stays null until setType is called.
 */
package ch.sunrise.sunrisetv.model;

import ch.sunrise.sunrisetv.model.thinkanalytics.Recommendation;

public class RecommendationInfo extends Recommendation {
    private TeaserCategoryType type;

    public TeaserCategoryType getType() {
        return type;
    }

    public void setType(TeaserCategoryType type) {
        this.type = type;
    }

}
