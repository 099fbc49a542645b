/*
 * Darkens the screen with a translucent black layer and cuts a transparent circle in it around a
 * chosen point. After a pause it widens the hole until the hole is wider than the screen, then
 * hides the view. action must be called first: it builds two screen-sized bitmaps, the dark layer
 * that onDraw paints and a mask that holds a white circle, and changeBitmap erases the mask's
 * circle from the dark layer. The runnable then ticks every 5 ms, waits 300 ticks, and grows the
 * radius on each tick after that.
 */
package com.pelbetra.imessage.message.os13.custom.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class Headlight extends View {

    private Bitmap bitmap, bmCycle;
    private Canvas canvas;
    private Handler handler;

    private int r, y, x;
    private Paint paint;

    public Headlight(Context context) {
        super(context);
        init();
    }

    public Headlight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Headlight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#FFFFFF"));
        handler = new Handler();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    private int count;

    public void action(int x, int y) {
        this.x = x;
        this.y = y;

        if (bitmap != null) bitmap = null;
        if (bmCycle != null) bmCycle = null;
        if (canvas != null) canvas = null;

        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int heightPixels = getResources().getDisplayMetrics().heightPixels;

        // The starting radius is a quarter of the screen width.
        r = widthPixels / 4;
        bitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
        bmCycle = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);

        setBmCycle();
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#ad000000"));
        changeBitmap();
        // Dropping any pending tick before resetting count keeps a second call to action from
        // running two loops at once.
        handler.removeCallbacks(runnable);
        count = 0;
        handler.post(runnable);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            count++;
            handler.postDelayed(this, 5);

            if (count >= 300) {
                // Each step adds a tenth of the width. With a width of 1000 the radius goes 250,
                // 350 and so on, passing 1000 at 1050 after eight steps, at which point the view
                // is hidden.
                r = r + getResources().getDisplayMetrics().widthPixels / 10;
                if (r > getResources().getDisplayMetrics().widthPixels) {
                    setVisibility(GONE);
                    handler.removeCallbacks(this);
                } else {
                    // The mask is never cleared, so each larger circle covers the previous one and
                    // the hole only grows.
                    setBmCycle();
                    changeBitmap();
                }
            }
        }
    };

    private void changeBitmap() {
        Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_OUT removes the destination wherever the source is opaque, so the white circle
        // becomes a transparent hole in the dark layer.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(bmCycle, 0f, 0f, clearPaint);
        clearPaint.setXfermode(null);
        invalidate();
    }

    private void setBmCycle() {
        Canvas c = new Canvas(bmCycle);
        c.drawCircle(x, y, r, paint);
    }
}
