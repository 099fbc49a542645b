/*
 * Stand-in for the maker's billing library (com.kha.crop, not served by any registry): the stored
 * purchase state. Nothing in the app ever makes it paid.
 */
package com.kha.crop.until;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareSave {
    private final SharedPreferences preferences;

    public ShareSave(Context context) {
        preferences = context.getSharedPreferences("share_save", Context.MODE_PRIVATE);
    }

    public boolean getPay() {
        return preferences.getBoolean("pay", false);
    }
}
