/*
 * Keeps one cached instance holding three preference strings. Each of them is empty when its key
 * was never written.
 */
package com.pelbetra.imessage.message.os13.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The MMS APN settings, read from the default preferences that klinker's ApnUtils writes. Kept
 * once loaded; get(context, true) reads them again.
 */
public class Settings {
    private static Settings settings;

    private String mmsc;
    private String mmsProxy;
    private String mmsPort;

    public static Settings get(Context context) {
        return get(context, false);
    }

    /**
     * synchronized so that concurrent first calls build a single instance. A reload replaces the
     * cached object, while callers holding the old one keep its values.
     */
    public static synchronized Settings get(Context context, boolean forceReload) {
        if (settings == null || forceReload) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            Settings s = new Settings();
            // These key names must match the ones the APN settings are saved under, or every value
            // reads as empty.
            s.mmsc = preferences.getString("mmsc_url", "");
            s.mmsProxy = preferences.getString("mms_proxy", "");
            s.mmsPort = preferences.getString("mms_port", "");
            settings = s;
        }
        return settings;
    }

    public String getMmsc() {
        return mmsc;
    }

    public String getMmsProxy() {
        return mmsProxy;
    }

    public String getMmsPort() {
        return mmsPort;
    }
}
