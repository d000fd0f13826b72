/*
 * Header entry for a HeaderFooterAdapter that carries a Quota, passing the data position to the
 * FixedViewInfo base and returning the quota as given.
 */
package ch.sunrise.sunrisetv.model.header;

import ch.sunrise.sunrisetv.adapters.HeaderFooterAdapter;
import ch.sunrise.sunrisetv.model.Quota;

public class QuotaHeaderModel extends HeaderFooterAdapter.FixedViewInfo
{
    private final Quota mQuota;

    public QuotaHeaderModel(int dataPosition, Quota quota)
    {
        super(dataPosition);
        mQuota = quota;
    }
    public Quota getQuota()
    {
        return mQuota;
    }
}
