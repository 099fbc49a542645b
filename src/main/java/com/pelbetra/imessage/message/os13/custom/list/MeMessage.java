/*
 * Builds the layout of a sent message and slides it sideways to reveal its time. init fills two
 * end-aligned rows, one around im and one around tvContent. Each row is followed by an error icon
 * and a time label sizeTime wide, and init then sets the bubble's text colour and background from
 * ShareM. onChangeSwipe moves the rows while a drag runs. onEnd animates them back through the
 * runnable, which feeds swipeValue into onChangeSwipe until it reaches zero.
 */
package com.pelbetra.imessage.message.os13.custom.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.util.OtherUtils;
import com.pelbetra.imessage.message.os13.util.ShareM;

public class MeMessage extends BaseMessage {
    public MeMessage(Context context) {
        super(context);
    }

    public MeMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeMessage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        super.init();
        llIm.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        llIm.setOrientation(LinearLayout.HORIZONTAL);
        addView(llIm, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.setMarginEnd((int) getResources().getDimension(R.dimen.margin_end_message));
        llIm.addView(im, p);


        int size = (int) getResources().getDimension(R.dimen.size_im_error);
        LinearLayout.LayoutParams pError = new LinearLayout.LayoutParams(size, size);
        pError.setMarginEnd((int) getResources().getDimension(R.dimen.margin_end_message));
        llIm.addView(imErrorIm, pError);
        // -2 is LayoutParams.WRAP_CONTENT; the fixed width sizeTime is the same amount the swipe
        // later pulls into view.
        llIm.addView(tvTimeIm, new LinearLayout.LayoutParams(sizeTime, -2));

        llTv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        llTv.setOrientation(LinearLayout.HORIZONTAL);
        addView(llTv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.setMarginEnd((int) getResources().getDimension(R.dimen.margin_end_message));
        llTv.addView(tvContent, p);
        llTv.addView(imErrorTv, pError);
        llTv.addView(tvTime, new LinearLayout.LayoutParams(sizeTime, -2));

        p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.END;
        p.setMarginEnd((int) getResources().getDimension(R.dimen.margin_end_message));
        addView(tvTry, p);

        // Both rows start shifted toward the end by sizeTime, so their end-aligned time labels sit
        // past the row edge until a swipe pulls them back.
        llIm.setTranslationX(sizeTime);
        llTv.setTranslationX(sizeTime);

        tvContent.getTvContent().setTextColor(ShareM.getColorTextMe(getContext()));

        int color = ShareM.getBubbleMe(getContext());
        // A value of -1 from getBubbleMe selects the bubble from OtherUtils.getBubble; any other
        // value recolours bubble_me_1 with it and getBubbleMe1.
        if(color == -1){
            tvContent.setBackground(OtherUtils.getBubble("bubble_me.png", getContext(), R.drawable.bubble_me_1));
        }else {
            tvContent.setBackground(OtherUtils.changeColorBubble(R.drawable.bubble_me_1,color, ShareM.getBubbleMe1(getContext()),getContext()));
        }
    }

    @Override
    public void onChangeSwipe(float x) {
        // Only leftward drags count: x is clamped at -2.5*sizeTime, positive x is ignored, and the
        // rows move a third as far as the finger. With sizeTime 60, x = -300 clamps to -150,
        // swipeValue becomes -50, the row sits at 10 and its time label moves a further -8.3.
        if(x<-sizeTime*5.0/2) x = (float) (-sizeTime*5.0/2);
        if(x > 0) return;
        swipeValue = x/3;
        if(llTv.getVisibility() == VISIBLE) {
            llTv.setTranslationX(swipeValue + sizeTime);
            tvTime.setTranslationX(swipeValue/6);
        }
        if(llIm.getVisibility() == VISIBLE) {
            llIm.setTranslationX(swipeValue + sizeTime);
            tvTimeIm.setTranslationX(swipeValue/6);
        }
    }

    @Override
    public void onEnd() {
        handler.post(runnable);
    }

    /**
     * Raises swipeValue by 20 every 5 ms and passes swipeValue*3, because onChangeSwipe divides by
     * 3. Starting from -50 it goes -30, -10, then 10, which stops the loop; onChangeSwipe(0) then
     * puts the rows back at sizeTime.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            swipeValue += 20;
            if(swipeValue<0){
                onChangeSwipe(swipeValue*3);
                handler.postDelayed(this,5);
            }else{
                onChangeSwipe(0);
            }
        }
    };
}
