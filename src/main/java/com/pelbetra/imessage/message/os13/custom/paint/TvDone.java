/*
 * A TextView that paints a filled circle, black by default, behind its text; setColor changes the
 * fill and getColor reads it back.
 */
package com.pelbetra.imessage.message.os13.custom.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class TvDone extends TextView {
    private Paint paint;

    public TvDone(Context context) {
        super(context);
        init();
    }

    public TvDone(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TvDone(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn before super.onDraw so the text lands on top. Centre and radius come from the
        // height, so the circle spans the full height starting at the left edge.
        canvas.drawCircle(getHeight()/2,getHeight()/2,getHeight()/2,paint);
        super.onDraw(canvas);
    }

    public void setColor(int color){
        paint.setColor(color);
        invalidate();
    }

    public int getColor(){
        return paint.getColor();
    }
}
