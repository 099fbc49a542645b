/*
 * Wraps one TextM that shows a message body. setText with typeMode 4 puts a blur mask filter on
 * that text's paint and marks the bubble blurred. touchMe removes the filter the first time, and
 * later touches do nothing. Other typeMode values don't touch the paint's mask filter.
 */
package com.pelbetra.imessage.message.os13.custom.list;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pelbetra.imessage.message.os13.custom.TextM;

/**
 * The bubble of a message: its text, which effect 4 keeps blurred until the bubble is touched.
 */
public class TextBlur extends FrameLayout {
    private TextM tvContent;
    private boolean blur;

    public TextBlur(Context context) {
        super(context);
        init();
    }

    public TextBlur(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        tvContent = new TextM(getContext());
        addView(tvContent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public TextM getTvContent() {
        return tvContent;
    }

    public void setText(String body, int typeMode) {
        tvContent.setText(body);
        if (typeMode == 4) {
            blur = true;
            // A software layer makes the view draw through the paint's mask filter.
            tvContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // The radius scales with the text: 42 px text gives a 14 px blur.
            float radius = tvContent.getTextSize() / 3;
            tvContent.getPaint().setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
            tvContent.invalidate();
        }
    }

    public void clearBlur() {
        blur = false;
        // The software layer set for the blur stays on after clearing.
        tvContent.getPaint().setMaskFilter(null);
        tvContent.invalidate();
    }

    /**
     * A touch shows a blurred text.
     */
    public void touchMe() {
        if (blur) clearBlur();
    }
}
