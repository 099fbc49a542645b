package com.pelbetra.imessage.message.os13.theme;

/**
 * Colours of the new-message screen and of the contact search.
 * Each colour is a string for Color.parseColor; the constructor sets the default theme's values.
 */
public class ScreenNew {
    public String colorTvNew;
    public String colorTvCancel;
    public String colorDivider;
    public String colorTvTo;
    public String colorTvContact;
    public String cBg;
    public String cTitle;
    public String cCancel;
    public String cSearch;
    public String cHint;
    public String cBgSearch;

    public ScreenNew() {
        colorTvNew = "#000000";
        colorTvCancel = "#0D8FEC";
        colorDivider = "#dcdcdc";
        colorTvTo = "#8e8e93";
        colorTvContact = "#0D8FEC";
        cBg = "#f7f7f7";
        cTitle = "#000000";
        cCancel = "#0D8FEC";
        cSearch = "#000000";
        cHint = "#8e8e93";
        cBgSearch = "#e9e9eb";
    }
}
