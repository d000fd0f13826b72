/*
 * Categories a teaser can be tagged with; RecommendationInfo stores one of them, and ERROR is a
 * value in its own right.
 */
package ch.sunrise.sunrisetv.model;

public enum TeaserCategoryType {

    RECOMMENDATIONS,

    NEW,

    LAST_CHANCE,

    RECORDINGS,

    CBTV_AGENT,

    ERROR

}
