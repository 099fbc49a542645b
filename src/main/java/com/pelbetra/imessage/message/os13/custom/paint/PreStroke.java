/*
 * Shows a sample horizontal white stroke on black so the width chosen on the seek bar can be seen;
 * setSize changes the width and redraws.
 */
package com.pelbetra.imessage.message.os13.custom.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PreStroke extends View {
    private Paint paint;

    public PreStroke(Context context) {
        super(context);
        init();
    }

    public PreStroke(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PreStroke(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setBackgroundColor(Color.BLACK);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A width of 9 matches the default stroke size of PaintMms.
        paint.setStrokeWidth(9);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Subtracts the stroke width from the height before halving. With height 100 and width 25,
        // the line runs at y = 37 and covers 24.5 to 49.5.
        int h = (int) ((getHeight() - paint.getStrokeWidth())/2);
        canvas.drawLine(0,h,getWidth(),h, paint);
    }

    public void setSize(int s){
        paint.setStrokeWidth(s);
        invalidate();
    }
}
