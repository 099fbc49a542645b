/*
 * A finger-drawing canvas on a black background. Strokes are kept as parallel lists of Path and
 * Paint with matching indices, and onDraw paints them in order, so later strokes cover earlier
 * ones. A new Path/Paint pair is added only on the first touch, or after setColor or setSize has
 * changed a value. Otherwise each new touch continues the last Path with a moveTo. A second finger
 * stops line drawing until the next down, and touchActive switches drawing off.
 */
package com.pelbetra.imessage.message.os13.custom.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class PaintMms extends View {
    /**
     * Index i of arrPath is drawn with index i of arrPaint, so the two lists must grow and clear
     * together.
     */
    private ArrayList<Path> arrPath;
    private ArrayList<Paint> arrPaint;
    private int color;
    private float size;
    /**
     * Resource id of the background image, or 0 for the plain black background.
     */
    public int idImage;
    /**
     * Set by setColor or setSize and consumed by the next down, which starts a new pair.
     */
    private boolean flagChangeColor,flagChangeSize;
    private MyPaintListener myPaintListener;
    private boolean touchActive;
    private boolean isMultiTouch;

    public void setMyPaintListener(MyPaintListener myPaintListener) {
        this.myPaintListener = myPaintListener;
    }

    public interface MyPaintListener{
        void startTouch(PaintMms paint1);
    }

    public PaintMms(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PaintMms(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaintMms(Context context) {
        super(context);
        init();
    }

    private void init(){
        setBackgroundColor(Color.BLACK);
        touchActive = true;

        arrPath = new ArrayList<>();
        arrPaint = new ArrayList<>();

        color = Color.WHITE;
        size = 9;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(arrPaint.size() > 0) {
            for (int i = 0; i < arrPaint.size(); i++) {
                canvas.drawPath(arrPath.get(i),arrPaint.get(i));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(touchActive) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (myPaintListener!=null) myPaintListener.startTouch(this);
                    // The first pair takes whatever color and size are current, which is why
                    // setColor and setSize set no flag while the list is empty.
                    if (arrPaint.size() == 0) {
                        arrPath.add(new Path());
                        arrPaint.add(paint(color));
                    }
                    isMultiTouch = false;
                    // Each branch builds its Paint from the current color and size fields, so the
                    // new pair reflects both settings whichever flag triggered it.
                    if (flagChangeSize && flagChangeColor) {
                        flagChangeColor = false;
                        flagChangeSize = false;
                        arrPath.add(new Path());
                        arrPaint.add(paint(color));
                    } else if (flagChangeColor) {
                        flagChangeColor = false;
                        arrPath.add(new Path());
                        arrPaint.add(paint(color));
                    } else if (flagChangeSize) {
                        flagChangeSize = false;
                        arrPath.add(new Path());
                        arrPaint.add(paint(size));
                    }
                    arrPath.get(arrPath.size() - 1).moveTo(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // After a second pointer goes down, moves are ignored until the next down.
                    if(!isMultiTouch) {
                        arrPath.get(arrPath.size() - 1).lineTo(x, y);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    isMultiTouch = true;
                    break;
            }

            invalidate();
        }
        // Consumes every event even when touchActive is false, so touches never pass through to
        // views underneath.
        return true;
    }


    public void setColor(int color0){
        if(color != color0) {
            color = color0;
            if(arrPaint.size() == 0) return;
            flagChangeColor = true;
        }
    }

    public void setSize(float size0){
        if(size !=size0) {
            size = size0;
            if(arrPaint.size() == 0) return;
            flagChangeSize = true;
        }
    }

    public void setBackground(int id){
        idImage = id;
        // An id of 0 restores the black background set in init.
        if(id!=0) {
            setBackgroundResource(id);
        }else{
            setBackgroundColor(Color.BLACK);
        }
    }

    public void clearPaint(){
        arrPath.clear();
        arrPaint.clear();
        invalidate();
    }

    /**
     * The two overloads differ only in which value comes from the argument; the other value is
     * read from the field.
     */
    private Paint paint(int color0){
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        paint.setColor(color0);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(size);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    private Paint paint(float size0){
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        paint.setColor(color);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(size0);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    public void setTouchActive(boolean touchActive) {
        this.touchActive = touchActive;
    }
}
