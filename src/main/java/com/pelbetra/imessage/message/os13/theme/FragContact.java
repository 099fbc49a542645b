package com.pelbetra.imessage.message.os13.theme;

/**
 * Colours of the composer's contacts tab.
 * Each colour is a string for Color.parseColor; the constructor sets the default theme's values.
 */
public class FragContact {
    public String colorBg;
    public String colorTvName;

    public FragContact() {
        colorBg = "#ffffff";
        colorTvName = "#000000";
    }
}
