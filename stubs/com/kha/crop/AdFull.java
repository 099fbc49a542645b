/*
 * Stand-in for the maker's ad library (com.kha.crop, not served by any registry): a full-screen
 * ad that shows nothing.
 */
package com.kha.crop;

import android.content.Context;

public class AdFull {

    public AdFull(Context context, AdClose adClose) {
    }

    public void showAd() {
    }

    public void destroy() {
    }

    public interface AdClose {
        void onAdClose();

        void onLoad();
    }
}
