/*
 * Turns raw touches on the message list into tap, long-press and horizontal-drag callbacks while
 * still letting RecyclerView scroll. A down arms a timer runnable on the handler that counts 100
 * ms ticks. More than three move events cancel the timer and end the action, so step and count
 * together decide between a tap and a long press. isAction locks each gesture either to a sideways
 * drag, forwarded through onMove and finished by onUp, or to anything else.
 */
package com.pelbetra.imessage.message.os13.custom.list;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class MyListMessage extends RecyclerView {
    private Handler handler;
    /**
     * Number of move events since the last down; once it passes 3, the gesture can no longer be a
     * tap or a long press.
     */
    private int step;
    /**
     * Timer ticks since the last down, counted by runnable.
     */
    private int count;
    /**
     * 0 means undecided, 1 a drag that forwards moves, and 2 any other gesture. It resets to 0 on
     * up or cancel and when a callback is set.
     */
    private int isAction;
    private float xStart,yStart;
    private RecyclerTouchCallBack recyclerTouchCallBack;

    public interface RecyclerTouchCallBack{
        void onAction(boolean isClick,boolean isLongClick);
        void onMove(float x);
        void onActionEnd();
        void onUp();
    }

    public MyListMessage(Context context) {
        super(context);
        init();
    }

    public MyListMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyListMessage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        handler = new Handler();
    }

    public void setRecyclerTouchCallBack(RecyclerTouchCallBack recyclerTouchCallBack) {
        this.recyclerTouchCallBack = recyclerTouchCallBack;
        isAction = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                xStart = e.getX();
                yStart = e.getY();
                step = 0;
                count = 0;
                // The first tick runs at once, so count reaches 6 about 500 ms after the down.
                handler.post(runnable);
                break;
            case MotionEvent.ACTION_MOVE:
                step ++ ;
                if(step > 3) {
                    handler.removeCallbacks(runnable);
                    // Called on every move after the third, not just once.
                    recyclerTouchCallBack.onActionEnd();
                }
                float x = e.getX() - xStart;
                float y = e.getY() - yStart;
                // Only the first move of a gesture can choose 1, when it is more sideways than
                // up or down. Once 2 is set it stays 2 until up or cancel.
                if (Math.abs(x) > Math.abs(y) && isAction == 0) {
                    isAction = 1;
                } else if(isAction !=1){
                    isAction = 2;
                }

                if(recyclerTouchCallBack!=null) {
                    if (isAction == 1) {
                        recyclerTouchCallBack.onMove(e.getX() - xStart);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if(recyclerTouchCallBack!=null) {
                    if(isAction == 1){
                        recyclerTouchCallBack.onUp();
                    }
                }
                isAction = 0;
                // A tap needs at most three moves and fewer than six ticks. A press held for 500
                // ms or more has already fired the long press instead.
                if (step <= 3) {
                    handler.removeCallbacks(runnable);
                    if (count < 6 && recyclerTouchCallBack!=null) {
                        recyclerTouchCallBack.onAction(true,false);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A parent took the gesture: no tap or long press follows, a drag springs back.
                handler.removeCallbacks(runnable);
                if (recyclerTouchCallBack != null && isAction == 1) {
                    recyclerTouchCallBack.onUp();
                }
                isAction = 0;
        }
        // Every event still reaches RecyclerView, so vertical scrolling keeps working alongside
        // the drag callbacks.
        return super.onTouchEvent(e);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Reposts before counting, which is why the long-press branch must remove the pending
            // copy to stop the loop.
            handler.postDelayed(this,100);
            count++ ;
            if(count>=6  && step<4){
                handler.removeCallbacks(this);
                recyclerTouchCallBack.onAction(false,true);
            }
        }
    };
}
