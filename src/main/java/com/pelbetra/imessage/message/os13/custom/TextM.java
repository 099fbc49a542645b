/*
 * Applies the theme's medium font once, in each of the three constructors, so views inflated from
 * XML and built in code match. If MainActivity.themeMessage is still null then, the view keeps the
 * default font; later theme changes are not applied.
 */
package com.pelbetra.imessage.message.os13.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelbetra.imessage.message.os13.MainActivity;
import com.pelbetra.imessage.message.os13.util.OtherUtils;

/**
 * TextView in the theme's medium font.
 */
public class TextM extends AppCompatTextView {
    public TextM(Context context) {
        super(context);
        init();
    }

    public TextM(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextM(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (MainActivity.themeMessage != null) OtherUtils.setFonts(MainActivity.themeMessage.fontM, this);
    }
}
