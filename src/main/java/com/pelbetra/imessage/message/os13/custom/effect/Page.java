/*
 * Shows one full-screen effect at a time over its own area. action removes whatever effect was
 * shown before and adds a new one chosen by typeEffect. Values 5, 8 and 10 add a confetti view
 * driven by an OtherUtils helper; values 6, 7 and 9 add a Headlight, Balloon or Love view; any
 * other value leaves the page empty. The last touch point is kept for the headlight unless sample
 * mode is on, in which case setXY supplies the point.
 */
package com.pelbetra.imessage.message.os13.custom.effect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.util.OtherUtils;

import java.util.Random;

import nl.dionsegijn.konfetti.KonfettiView;

public class Page extends RelativeLayout {

    private KonfettiView konfettiView;
    private int x, y;
    private boolean sample;

    public Page(Context context) {
        super(context);
        init();
    }

    public Page(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Page(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

    /* Hiệu ứng */
    private void addKonView() {
        // Each call makes a fresh confetti view filling the page; action has already removed the
        // previous one through removeAllViews.
        if (konfettiView != null) konfettiView = null;
        konfettiView = new KonfettiView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(konfettiView, params);
    }

    public void action(int typeEffect, int x, int y) {
        removeAllViews();

        // k and h fall in the middle half of the screen, from a quarter of the width or height up
        // to just under three quarters of it.
        int startX = getResources().getDisplayMetrics().widthPixels / 4;
        int startY = getResources().getDisplayMetrics().heightPixels / 4;
        int k = startX + new Random().nextInt(2 * startX);
        int h = startY + new Random().nextInt(2 * startY);


        switch (typeEffect) {
            case 5:
                addKonView();
                OtherUtils.hinhNon(konfettiView, k, h);
                break;
            case 6:
                Headlight headlight = new Headlight(getContext());
                // A caller passing -1 for x asks for the point stored by the last touch or by
                // setXY.
                if (x != -1) {
                    // action runs before the view is attached, which works because it sizes its
                    // layers from the display metrics, not from the view.
                    headlight.action(x, y);
                } else {
                    headlight.action(this.x, this.y);
                }
                addView(headlight, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                OtherUtils.startAnim(getContext(), headlight, R.anim.fake_in);
                break;
            case 7:
                addView(new Balloon(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                break;
            case 8:
                addKonView();
                OtherUtils.hoaRoi(konfettiView);
                break;
            case 9:
                addView(new Love(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                break;
            case 10:
                addKonView();
                OtherUtils.phaoHoa(konfettiView, k, h);
                break;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In sample mode, touches leave the point set by setXY in place.
        if (!sample) {
            x = (int) event.getX();
            y = (int) event.getY();
        }
        return super.onTouchEvent(event);
    }

    public void setSample(boolean sample) {
        this.sample = sample;
    }

    public void setXY(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
