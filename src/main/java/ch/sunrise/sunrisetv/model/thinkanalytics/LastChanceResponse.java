package ch.sunrise.sunrisetv.model.thinkanalytics;

/**
 * Response for Last Chance
 */
public class LastChanceResponse extends RecommendationsResponse {
}
