/*
 * Stand-in for com.download.dowloadcomple.DialogLoad (the maker's download library, not served by
 * any registry): a plain loading dialog with a title and a spinner.
 */
package com.download.dowloadcomple;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DialogLoad extends Dialog {

    public DialogLoad(Context context, String title) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView tvTitle = new TextView(context);
        tvTitle.setText(title);
        tvTitle.setPadding(padding, 0, 0, 0);
        layout.addView(tvTitle);
        setContentView(layout);
    }

    public void onShowDialog() {
        if (!isShowing()) show();
    }
}
