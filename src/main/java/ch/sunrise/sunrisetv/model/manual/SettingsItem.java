/*
 * Settings row pairing a name and a value string with a SettingType; the fields are set only in
 * the constructor, as the class has no setters.
 */
package ch.sunrise.sunrisetv.model.manual;

public class SettingsItem
{
    /**
     * Ten setting kinds, from youth protection and language through device and favourite list
     * management to downloads.
     */
    public enum SettingType {YOUTH_PROTECTION, LANGUAGE, MANAGE_COMEBACK_TV_CHANNELS, OPEN_SOURCE_LICENSES, APPVERSION, TERMS, IMPRINT, MANAGE_DEVICES, MANAGE_FAVORITE_CHANNEL_LISTS, DOWNLOAD}

    private String mSettingName;
    private String mSettingValue;

    private SettingType mSettingType;

    public SettingsItem(String settingName, String settingValue, SettingType settingType)
    {
        mSettingName = settingName;
        mSettingValue = settingValue;
        mSettingType = settingType;
    }
    public String getSettingName()
    {
        return mSettingName;
    }
    public SettingType getSettingType()
    {
        return mSettingType;
    }
    public String getSettingValue()
    {
        return mSettingValue;
    }
}
