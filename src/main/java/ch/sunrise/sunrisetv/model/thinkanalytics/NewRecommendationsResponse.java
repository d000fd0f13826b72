package ch.sunrise.sunrisetv.model.thinkanalytics;

/**
 * This response class handles new Recommendations only.
 *
 */
public class NewRecommendationsResponse extends RecommendationsResponse {
}
