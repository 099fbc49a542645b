/*
 * Animates four balloon pictures that rise from below the bottom of the screen, each drifting a
 * little sideways, until every one has passed the top edge. init decodes and resizes each picture,
 * gives it a random start point and speed, and posts the runnable during construction. The
 * runnable moves all balloons every 10 ms and calls invalidate, and draw paints each balloon that
 * still holds a bitmap. A null bitmap marks a finished balloon, and once every bitmap is null the
 * runnable stops rescheduling itself.
 */
package com.pelbetra.imessage.message.os13.custom.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.util.ImageAndSound;

import java.util.Random;

public class Balloon extends View {
    private ItemBalloon[] balloons;
    private Handler handler;

    public Balloon(Context context) {
        super(context);
        init();
    }

    public Balloon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Balloon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        handler = new Handler();

        int[] imRes = new int[]{R.drawable.b1, R.drawable.b2, R.drawable.b3, R.drawable.b4};

        balloons = new ItemBalloon[4];

        Random random = new Random();

        for (int i = 0; i < 4; i++) {
            // Side length between 100 and 249 pixels, passed to the resize helper.
            int size = random.nextInt(150) + 100;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imRes[i]);
            bitmap = ImageAndSound.getResizedBitmap(bitmap, size);

            // x can fall anywhere across the screen width, and y starts 0 to 99 pixels below the
            // bottom edge. Vertical speed is 8 to 14 pixels per tick, and horizontal speed is 2,
            // 1, 0 or -1 pixels per tick.
            balloons[i] = new ItemBalloon(bitmap, random.nextInt(getResources().getDisplayMetrics().widthPixels), getResources().getDisplayMetrics().heightPixels + random.nextInt(100), random.nextInt(7) + 8, 2 - random.nextInt(4));
        }

        handler.post(runnable);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            // Rescheduling comes first, so on the last tick the removeCallbacks below is what
            // cancels this pending post.
            handler.postDelayed(this, 10);
            boolean end = true;
            for (ItemBalloon balloon : balloons) {
                if (balloon.bitmap != null) {
                    balloon.y = balloon.y - balloon.speedY;
                    balloon.x = balloon.x + balloon.speedX;
                    // A balloon counts as gone only when its whole height is above the top; for
                    // example, a 150-pixel balloon is gone at y = -150.
                    if (balloon.y <= -balloon.bitmap.getHeight()) {
                        balloon.bitmap = null;
                    } else {
                        end = false;
                    }
                }
            }
            if (end) {
                handler.removeCallbacks(this);
            }
            invalidate();
        }
    };

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        for (ItemBalloon balloon : balloons) {
            if (balloon.bitmap != null) {
                canvas.drawBitmap(balloon.bitmap, balloon.x, balloon.y, null);
            }
        }
    }

    class ItemBalloon {
        Bitmap bitmap;
        int x, y, speedY, speedX;

        ItemBalloon(Bitmap bitmap, int x, int y, int speedY, int speedX) {
            this.bitmap = bitmap;
            this.x = x;
            this.y = y;
            this.speedX = speedX;
            this.speedY = speedY;
        }
    }


}
