/*
 * A Broadcast tagged with a teaser category type, which callers set through setCategoryType after
 * creating it.
 */
package ch.sunrise.sunrisetv.model;

public class BroadcastFallBack extends Broadcast {
    private TeaserCategoryType mType;

    public TeaserCategoryType getCategoryType() {
        return mType;
    }

    public void setCategoryType(TeaserCategoryType type) {
        mType = type;
    }
}
