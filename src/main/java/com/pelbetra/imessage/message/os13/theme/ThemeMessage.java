/*
 * Holds one theme: light-icon flags, background colors as hex strings, an angle, a background
 * image name, three font file names and one settings object per screen or tab. Gson fills it from
 * theme JSON, where keys match the field names except for the six nested objects, whose keys come
 * from SerializedName.
 */
package com.pelbetra.imessage.message.os13.theme;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.pelbetra.imessage.message.os13.util.ShareM;

public class ThemeMessage {

    public boolean IconTopLight;
    public boolean IconBotLight;
    public String  BgBot;
    public String  colorBgTop;
    public String  colorBgCenter;
    public String  colorBgBot;
    public String  colorBgDialog;
    public int     angle;
    public String  imgBg;
    public String  fontL;
    public String  fontM;
    public String  fontB;

    @SerializedName("MediaTab")
    public MediaTab mediaTab;

    @SerializedName("ScreenThread")
    public ScreenThread threadScreen;

    @SerializedName("ScreenNew")
    public ScreenNew screenNew;

    @SerializedName("ScreenMessage")
    public ScreenMessage screenMessage;

    @SerializedName("ScreenInfo")
    public ScreenInfo screenInfo;

    @SerializedName("ScreenSetting")
    public ScreenSetting screenSetting;

    /**
     * Builds a default all-white theme with no background image, after passing an empty string to
     * ShareM.putTheme. Gson does not use this constructor because it takes a Context, so keys
     * missing from parsed JSON stay null, false or 0.
     */
    public ThemeMessage(Context context) {
        ShareM.putTheme(context, "");
        IconTopLight = false;
        IconBotLight = false;
        BgBot="#ffffff";
        colorBgDialog="#f8ffffff";
        colorBgTop = "#ffffff";
        colorBgCenter = "#ffffff";
        colorBgBot = "#ffffff";
        imgBg = "";
        fontL = "SF-UI-Display-Thin.otf";
        fontM = "sf-ui-display-medium-58646be638f96.otf";
        fontB = "sf-ui-display-semibold-58646eddcae92.otf";
        angle = 90;

        mediaTab = new MediaTab();
        threadScreen = new ScreenThread();
        screenNew = new ScreenNew();
        screenMessage = new ScreenMessage();
        screenInfo = new ScreenInfo();
        screenSetting = new ScreenSetting();
    }
}
