/*
 * Stand-in for the maker's "more apps" screen (com.kha.crop, not served by any registry): a plain
 * screen that shows no ads.
 */
package com.kha.crop;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ActivityAds extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText("No more apps to show");
        setContentView(textView);
    }
}
