package com.pelbetra.imessage.message.os13.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelbetra.imessage.message.os13.item.ItemColor;

import java.util.ArrayList;

/**
 * The app's stored settings. The defaults are the values Reset writes back.
 */
public class ShareM {
    private static final String NAME = "share_message";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getTextSize(Context context) {
        return get(context).getInt("text_size", 14);
    }

    public static void putTextSize(Context context, int size) {
        get(context).edit().putInt("text_size", size).apply();
    }

    /**
     * -2 is silent, -1 the default notification sound, anything else a raw resource id.
     */
    public static int getEnableSound(Context context) {
        return get(context).getInt("sound", -1);
    }

    public static void putEnableSound(Context context, int sound) {
        get(context).edit().putInt("sound", sound).apply();
    }

    public static boolean getEnablePopup(Context context) {
        return get(context).getBoolean("popup", true);
    }

    public static void putEnablePopup(Context context, boolean enable) {
        get(context).edit().putBoolean("popup", enable).apply();
    }

    public static boolean getEnableVibrate(Context context) {
        return get(context).getBoolean("vibrate", true);
    }

    public static void putEnableVibrate(Context context, boolean enable) {
        get(context).edit().putBoolean("vibrate", enable).apply();
    }

    /**
     * The folder name of the applied theme; "" is the built-in one.
     */
    public static String getTheme(Context context) {
        return get(context).getString("theme", "");
    }

    public static void putTheme(Context context, String theme) {
        get(context).edit().putString("theme", theme).apply();
    }

    /**
     * -1 means the stock sent bubble.
     */
    public static int getBubbleMe(Context context) {
        return get(context).getInt("bubble_me", -1);
    }

    public static void putBubbleMe(Context context, int color) {
        get(context).edit().putInt("bubble_me", color).apply();
    }

    /**
     * -2 means the stock received bubble.
     */
    public static int getBubbleYou(Context context) {
        return get(context).getInt("bubble_you", -2);
    }

    public static void putBubbleYou(Context context, int color) {
        get(context).edit().putInt("bubble_you", color).apply();
    }

    /**
     * The gradient's second colour of the sent bubble; -1 means a solid colour.
     */
    public static int getBubbleMe1(Context context) {
        return get(context).getInt("bubble_me_1", -1);
    }

    public static void putBubbleMe1(Context context, int color) {
        get(context).edit().putInt("bubble_me_1", color).apply();
    }

    /**
     * The gradient's second colour of the received bubble; -2 means a solid colour.
     */
    public static int getBubbleYou1(Context context) {
        return get(context).getInt("bubble_you_1", -2);
    }

    public static void putBubbleYou1(Context context, int color) {
        get(context).edit().putInt("bubble_you_1", color).apply();
    }

    /**
     * A stored 0 means the default, white on the sent bubble.
     */
    public static int getColorTextMe(Context context) {
        int color = get(context).getInt("color_text_me", 0);
        return color == 0 ? Color.WHITE : color;
    }

    public static void putColorTextMe(Context context, int color) {
        get(context).edit().putInt("color_text_me", color).apply();
    }

    /**
     * A stored 0 means the default, black on the received bubble.
     */
    public static int getColorTextYou(Context context) {
        int color = get(context).getInt("color_text_you", 0);
        return color == 0 ? Color.BLACK : color;
    }

    public static void putColorTextYou(Context context, int color) {
        get(context).edit().putInt("color_text_you", color).apply();
    }

    /**
     * The seven paint swatches; by default the first one is chosen.
     */
    public static ArrayList<ItemColor> getArrColor(Context context) {
        String json = get(context).getString("arr_color", null);
        if (json != null) {
            return new Gson().fromJson(json, new TypeToken<ArrayList<ItemColor>>() {
            }.getType());
        }
        ArrayList<ItemColor> arr = new ArrayList<>();
        String[] colors = {"#000000", "#ffffff", "#ff3b30", "#ff9500", "#4cd964", "#0D8FEC", "#af52de"};
        for (int i = 0; i < colors.length; i++) {
            arr.add(new ItemColor(Color.parseColor(colors[i]), i == 1));
        }
        return arr;
    }

    public static void putArrColor(Context context, ArrayList<ItemColor> arr) {
        get(context).edit().putString("arr_color", new Gson().toJson(arr)).apply();
    }

    /**
     * True while MainActivity is alive, so incoming messages show no popup.
     */
    public static boolean isActivityRun(Context context) {
        return get(context).getBoolean("activity_run", false);
    }

    public static void putFlagActivityRun(Context context, boolean run) {
        get(context).edit().putBoolean("activity_run", run).apply();
    }
}
