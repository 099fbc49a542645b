package com.pelbetra.imessage.message.os13.theme;

/**
 * Colours of the conversation screen.
 * Each colour is a string for Color.parseColor; the constructor sets the default theme's values.
 */
public class ScreenMessage {
    public String colorTvName;
    public String colorTvMore;
    public String colorDivider;

    public ScreenMessage() {
        colorTvName = "#000000";
        colorTvMore = "#0D8FEC";
        colorDivider = "#dcdcdc";
    }
}
