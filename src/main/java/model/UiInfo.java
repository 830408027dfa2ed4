package model;

/** One camera setting value as the settings lists show it. */
public class UiInfo {
    /**
     * The label SettingLookup makes from a camera value.
     */
    public String uiStringInSetting;

    public UiInfo(String uiStringInSetting) {
        this.uiStringInSetting = uiStringInSetting;
    }
}
