package com.pelbetra.imessage.message.os13.theme;

/**
 * Colours of the settings screens.
 * Each colour is a string for Color.parseColor; the constructor sets the default theme's values.
 */
public class ScreenSetting {
    public String colorTvBack;
    public String colorTvSetting;
    public String colorDivider;

    public ScreenSetting() {
        colorTvBack = "#0D8FEC";
        colorTvSetting = "#000000";
        colorDivider = "#dcdcdc";
    }
}
