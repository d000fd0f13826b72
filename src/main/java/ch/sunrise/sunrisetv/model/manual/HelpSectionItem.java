/*
 * Help menu row pairing a display name and a value with a HelpType that tells contact, FAQ and
 * tutorial entries apart.
 */
package ch.sunrise.sunrisetv.model.manual;

public class HelpSectionItem
{
    public enum HelpType {CONTACT, FAQ, TUTORIAL}

    /**
     * All three fields are final and set once in the constructor; no setters exist.
     */
    private final String mHelpName;
    private final String mHelpValue;
    private final HelpType mHelpType;

    public HelpSectionItem(String helpName, String helpValue, HelpType helpType)
    {
        mHelpName = helpName;
        mHelpValue = helpValue;
        mHelpType = helpType;
    }
    public String getHelpName()
    {
        return mHelpName;
    }
    public HelpType getHelpType()
    {
        return mHelpType;
    }
    public String getHelpValue()
    {
        return mHelpValue;
    }
}
