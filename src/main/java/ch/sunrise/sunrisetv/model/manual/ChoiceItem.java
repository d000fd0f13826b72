/*
 * Selectable item holding a name, an optional custom name and a flag saying whether the custom
 * name applies; string conversion shows the name.
 */
package ch.sunrise.sunrisetv.model.manual;

public class ChoiceItem
{
    private String mName;

    /**
     * Not set by the constructor, so it stays null until setCustomName is called.
     */
    private String mCustomName;
    private boolean mIsCustomName;

    public ChoiceItem(String name, boolean isCustomName)
    {
        mIsCustomName = isCustomName;
        mName = name;
    }

    public String getCustomName()
    {
        return mCustomName;
    }

    public String getName()
    {
        return mName;
    }

    public boolean isCustomName()
    {
        return mIsCustomName;
    }

    public void setCustomName(String customName)
    {
        this.mCustomName = customName;
    }

    public void setIsCustomName(boolean isCustomName)
    {
        this.mIsCustomName = isCustomName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    @Override
    public String toString()
    {
        // Returns mName even when the custom flag is set, so the custom name never shows here.
        return mName;
    }
}
