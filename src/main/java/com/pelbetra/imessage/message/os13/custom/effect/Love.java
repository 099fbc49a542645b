/*
 * Grows a heart picture from the centre of the screen while fading it out, then drops it. The
 * runnable is posted during construction. Every 10 ms it adds 10 pixels to size, centres rect on
 * the screen at that size and lowers the paint's alpha, and onDraw scales the picture into rect
 * with that paint.
 */
package com.pelbetra.imessage.message.os13.custom.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.pelbetra.imessage.message.os13.R;

public class Love extends View {

    private Handler handler;
    private Bitmap bitmap;
    private Rect rect;
    private Paint paint;
    private int size;

    public Love(Context context) {
        super(context);
        init();
    }

    public Love(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Love(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handler = new Handler();
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_heart);
        rect = new Rect();
        size = 50;

        handler.post(runnable);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 10);
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;

            size = size + 10;
            // Half the size goes on each side of the screen centre, so the square grows evenly in
            // all directions.
            rect.set((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);

            // Alpha falls linearly as size grows. With a width of 1080 and a size of 540 it is 540
            // * 255 / 1080 = 127, and it reaches 0 when size equals the width.
            paint.setAlpha((width - size) * 255 / width);
            // Once the heart is as wide as the screen, nulling the bitmap makes onDraw draw
            // nothing.
            if (size >= width) {
                handler.removeCallbacks(this);
                bitmap = null;
            }
            invalidate();
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, rect, paint);
        }
    }
}
