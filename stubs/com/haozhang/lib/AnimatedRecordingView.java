/*
 * Stand-in for com.haozhang.lib.AnimatedRecordingView (a recording animation widget no registry
 * serves): a round button that draws its state (idle, recording with the level, loading) in
 * plain shapes. Only what the app calls is here.
 */
package com.haozhang.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AnimatedRecordingView extends View {
    private static final int IDLE = 0, RECORDING = 1, LOADING = 2;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = IDLE;
    private float volume;

    public AnimatedRecordingView(Context context) {
        super(context);
    }

    public AnimatedRecordingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        state = RECORDING;
        volume = 0;
        invalidate();
    }

    public void stop() {
        state = IDLE;
        invalidate();
    }

    public void loading() {
        state = LOADING;
        invalidate();
    }

    /** True while recording or loading. */
    public boolean isWorking() {
        return state != IDLE;
    }

    /** The level from 0 to 1. */
    public void setVolume(float volume) {
        this.volume = Math.max(0, Math.min(1, volume));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy) / 2;
        if (state == RECORDING) {
            paint.setColor(Color.argb(80, 255, 59, 48));
            canvas.drawCircle(cx, cy, r * (1 + volume), paint);
        }
        paint.setColor(state == RECORDING ? Color.rgb(255, 59, 48) : state == LOADING ? Color.rgb(142, 142, 147) : Color.rgb(13, 143, 236));
        canvas.drawCircle(cx, cy, r, paint);
    }
}
