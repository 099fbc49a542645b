package com.pelbetra.imessage.message.os13.theme;

/**
 * Colours of the composer's gallery tab.
 * Each colour is a string for Color.parseColor; the constructor sets the default theme's values.
 */
public class FragGallery {
    public String colorBg;
    public String colorTvTitle;
    public String colorTvMore;

    public FragGallery() {
        colorBg = "#ffffff";
        colorTvTitle = "#000000";
        colorTvMore = "#0D8FEC";
    }
}
