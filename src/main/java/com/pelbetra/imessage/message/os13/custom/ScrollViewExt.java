/*
 * Passes ScrollView events to an optional ScrollViewListener. Every change in scroll offset
 * reports the new vertical offset, a finger-down calls touchDown, and a lift or cancel calls
 * update. Separately, a lift that ends within touch slop of where the finger went down counts as a
 * tap and clicks the parent view, with or without a listener. Every event still reaches
 * ScrollView's own handling afterwards.
 */
package com.pelbetra.imessage.message.os13.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll position, the finger going down and the finger lifting. A tap
 * that is not a drag clicks the parent.
 */
public class ScrollViewExt extends ScrollView {
    private ScrollViewListener scrollViewListener;
    /**
     * This is the Y of the last finger-down, compared with the lift's Y to tell a tap from a drag.
     */
    private float downY;

    public interface ScrollViewListener {
        void onScrollChanged(int y);

        void update();

        void touchDown();
    }

    public ScrollViewExt(Context context) {
        super(context);
    }

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewExt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new vertical offset t is passed on; the horizontal and old values are dropped.
        if (scrollViewListener != null) scrollViewListener.onScrollChanged(t);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With a slop of 24 px and a finger-down at 100, a lift at 110 clicks the parent and a
        // lift at 140 does not. ACTION_CANCEL never clicks.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        else if (ev.getActionMasked() == MotionEvent.ACTION_UP && getParent() instanceof View
                && Math.abs(ev.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop())
            ((View) getParent()).performClick();
        if (scrollViewListener != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) scrollViewListener.touchDown();
            else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) scrollViewListener.update();
        }
        return super.onTouchEvent(ev);
    }
}
