/*
 * Draws a colour swatch as a filled circle, adding a black centre dot when setChoose marks it
 * selected.
 */
package com.pelbetra.imessage.message.os13.custom.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorView extends View {
    private Paint paint;
    private Paint paintChoose;
    private boolean isChoose;
    public ColorView(Context context) {
        super(context);
        init();
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(10);

        paintChoose = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintChoose.setStyle(Paint.Style.FILL);
        paintChoose.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centre and radius both come from the height, so the circle sits at the left edge and
        // fits only when the view is at least as wide as it is tall. With integer division, height
        // 41 gives centre 20, radius 20 and a dot radius of 10.
        canvas.drawCircle(getHeight()/2,getHeight()/2,getHeight()/2,paint);
        if(isChoose){
            canvas.drawCircle(getHeight()/2,getHeight()/2,getHeight()/4,paintChoose);
        }
    }

    public void setColor(int color){
        paint.setColor(color);
        invalidate();
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
        invalidate();
    }
}
