/*
 * Stand-in for the maker's rate dialog (com.kha.crop, not served by any registry): asks to rate
 * the app. Rate opens the store page and remembers it; Later just closes.
 */
package com.kha.crop.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.kha.crop.until.RateUntil;

public class RateDialog {
    private final Context context;
    private final RateResult rateResult;
    private final SharedPreferences preferences;

    public RateDialog(Context context, RateResult rateResult) {
        this.context = context;
        this.rateResult = rateResult;
        preferences = context.getSharedPreferences("share_save", Context.MODE_PRIVATE);
    }

    /** True once the user has rated. */
    public boolean isRate() {
        return preferences.getBoolean("rate", false);
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("Do you like it? Please rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean("rate", true).apply();
                        if (context instanceof Activity) RateUntil.ratePkg((Activity) context, context.getPackageName());
                        rateResult.onRateClick();
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }

    public interface RateResult {
        void onRateClick();
    }
}
