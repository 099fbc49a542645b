/*
 * Stand-in for the maker's billing library (com.kha.crop, not served by any registry): there is no
 * store to buy from, so a purchase says it is not available and the app stays unpaid.
 */
package com.kha.crop.billing;

import android.app.Activity;
import android.widget.Toast;

public class BillingKha {
    private final Activity activity;

    public BillingKha(Activity activity) {
        this.activity = activity;
    }

    public void onStart() {
        Toast.makeText(activity, "Purchases are not available", Toast.LENGTH_SHORT).show();
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
