package com.pelbetra.imessage.message.os13.theme;

/**
 * Colours of the composer: input bar, media tabs and message times.
 * Each colour is a string for Color.parseColor; the constructor sets the default theme's values.
 */
public class MediaTab {
    public String colorBg;
    public String colorBgBot;
    public String colorStrock;
    public String colorTvHint;
    public String colorTvSent;
    public String colorTvDate;
    public FragContact fragContact;
    public FragGallery fragGallery;

    public MediaTab() {
        colorBg = "#f7f7f7";
        colorBgBot = "#ffffff";
        colorStrock = "#c7c7cc";
        colorTvHint = "#8e8e93";
        colorTvSent = "#000000";
        colorTvDate = "#8e8e93";
        fragContact = new FragContact();
        fragGallery = new FragGallery();
    }
}
