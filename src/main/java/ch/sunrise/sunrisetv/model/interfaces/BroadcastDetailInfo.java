/*
 * Extends the broadcast contract with a getter for a series identifier.
 */
package ch.sunrise.sunrisetv.model.interfaces;

public interface BroadcastDetailInfo extends BroadcastInfo
{
    String getSeriesId();
}
