/*
 * Three-option menu. Each click dismisses first, then tv_choose calls onChoose and tv_setting
 * calls onSetting. Cancel only closes. Closing by back or an outside touch calls nothing.
 */
package com.pelbetra.imessage.message.os13.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.pelbetra.imessage.message.os13.R;

/**
 * The thread list's More menu: choose messages, or open the settings.
 */
public class DialogMore extends Dialog implements View.OnClickListener {
    private MoreResult moreResult;

    public DialogMore(Context context, MoreResult moreResult) {
        super(context);
        this.moreResult = moreResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_more);
        // The transparent window background leaves only the layout's own shape visible.
        if (getWindow() != null) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        findViewById(R.id.tv_choose).setOnClickListener(this);
        findViewById(R.id.tv_setting).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        if (view.getId() == R.id.tv_choose) moreResult.onChoose();
        else if (view.getId() == R.id.tv_setting) moreResult.onSetting();
    }

    public interface MoreResult {
        void onChoose();

        void onSetting();
    }
}
