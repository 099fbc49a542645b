package com.pelbetra.imessage.message.os13.theme;

/**
 * Colours of the thread list.
 * Each colour is a string for Color.parseColor; the constructor sets the default theme's values.
 */
public class ScreenThread {
    public String colorBlue;
    public String colorTvMessage;
    public String colorDivider;
    public String colorBgMore;
    public String colorBgMoreBot;
    public String colorBgSearch;
    public String colorTvSearch;
    public String colorTvHind;

    public ScreenThread() {
        colorBlue = "#0D8FEC";
        colorTvMessage = "#000000";
        colorDivider = "#dcdcdc";
        colorBgMore = "#e9e9eb";
        colorBgMoreBot = "#f7f7f7";
        colorBgSearch = "#e9e9eb";
        colorTvSearch = "#000000";
        colorTvHind = "#8e8e93";
    }
}
