/*
 * Builds the layout of a received message, aligned to the start, and slides only its time labels
 * in on a swipe. init fills two rows, one around im and one around tvContent. In each row a
 * zero-width weighted spacer pushes a time label sizeTime wide to the row's end, and init then
 * sets the text colour and bubble from ShareM. onChangeSwipe moves the labels during a drag, and
 * onEnd animates them back via the runnable.
 */
package com.pelbetra.imessage.message.os13.custom.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.util.OtherUtils;
import com.pelbetra.imessage.message.os13.util.ShareM;

public class YouMessage extends BaseMessage {
    public YouMessage(Context context) {
        super(context);
    }

    public YouMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouMessage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        super.init();
        llIm.setGravity(Gravity.CENTER_VERTICAL);
        llIm.setOrientation(LinearLayout.HORIZONTAL);
        addView(llIm, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.setMarginStart((int) getResources().getDimension(R.dimen.margin_end_message));
        llIm.addView(im, p);
        View view = new View(getContext());
        // Width 0 with weight 1 lets this spacer take all the leftover width, keeping the time
        // label at the far end.
        llIm.addView(view, new LinearLayout.LayoutParams(0,1,1));
        llIm.addView(tvTimeIm, new LinearLayout.LayoutParams(sizeTime, -2));

        llTv.setGravity(Gravity.CENTER_VERTICAL);
        llTv.setOrientation(LinearLayout.HORIZONTAL);
        addView(llTv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.setMarginStart((int) getResources().getDimension(R.dimen.margin_end_message));
        llTv.addView(tvContent, p);
        view = new View(getContext());
        llTv.addView(view, new LinearLayout.LayoutParams(0,1,1));
        llTv.addView(tvTime, new LinearLayout.LayoutParams(sizeTime, -2));

        p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.setMarginStart((int) getResources().getDimension(R.dimen.margin_end_message));
        addView(tvTry, p);

        tvContent.getTvContent().setTextColor(ShareM.getColorTextYou(getContext()));

        // Unlike the sent side, where whole rows shift, only the time labels start shifted by
        // sizeTime, past the row's end.
        tvTime.setTranslationX(sizeTime);
        tvTimeIm.setTranslationX(sizeTime);

        int color = ShareM.getBubbleYou(getContext());
        // Here -2 from getBubbleYou picks the bubble from OtherUtils.getBubble; any other value
        // recolours bubble_you_1.
        if(color == -2){
            tvContent.setBackground(OtherUtils.getBubble("bubble_you.png", getContext(), R.drawable.bubble_you_1));
        }else {
            tvContent.setBackground(OtherUtils.changeColorBubble(R.drawable.bubble_you_1,color, ShareM.getBubbleYou1(getContext()),getContext()));
        }
    }

    @Override
    public void onChangeSwipe(float x) {
        if(x<-sizeTime*5.0/2) x = (float) (-sizeTime*5.0/2);
        if(x > 0) return;
        swipeValue = x/3;
        if(llTv.getVisibility() == VISIBLE) {
            // The factor 7/6 matches the sent side, where the row moves swipeValue and its label
            // moves another swipeValue/6. With sizeTime 72 at full pull, swipeValue is -60 and the
            // label sits at 72 - 70 = 2.
            tvTime.setTranslationX(sizeTime + swipeValue * 7/6);
        }
        if(llIm.getVisibility() == VISIBLE) {
            tvTimeIm.setTranslationX(sizeTime + swipeValue*7/6);
        }
    }

    @Override
    public void onEnd() {
        handler.post(runnable);
    }

    /**
     * Same return animation as the sent side: swipeValue rises by 20 every 5 ms until it is no
     * longer negative, then onChangeSwipe(0) runs.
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
