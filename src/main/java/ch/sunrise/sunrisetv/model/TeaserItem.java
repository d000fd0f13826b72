/*
 * Contract for teaser entries: an id and a title, plus start, end and duration values as longs.
 */
package ch.sunrise.sunrisetv.model;

public interface TeaserItem {

    long getBroadcastId();

    long getDuration();

    long getEndTime();

    long getStartTime();

    String getTitle();

}
