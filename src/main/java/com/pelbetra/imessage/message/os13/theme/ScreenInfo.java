package com.pelbetra.imessage.message.os13.theme;

/**
 * Colours of the thread info screen.
 * Each colour is a string for Color.parseColor; the constructor sets the default theme's values.
 */
public class ScreenInfo {
    public String colorBgTop;
    public String colorBgContact;
    public String colorDivider;
    public String colorBgSilent;
    public String colorTvTop;
    public String colorTvDone;
    public String colorTvName;
    public String colorTvSilent;

    public ScreenInfo() {
        colorBgTop = "#f7f7f7";
        colorBgContact = "#ffffff";
        colorDivider = "#dcdcdc";
        colorBgSilent = "#ffffff";
        colorTvTop = "#000000";
        colorTvDone = "#0D8FEC";
        colorTvName = "#000000";
        colorTvSilent = "#000000";
    }
}
