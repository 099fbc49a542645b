/*
 * Frames a PaintMms drawing area with a close button and a stroke-width preview. A first touch on
 * the canvas reaches startTouch, which shows the close button and calls onShow. The close button
 * clears the drawing and calls onHide. getBitmap captures the drawing and then clears it.
 * setSeekBar ties a SeekBar to the stroke width and shows PreStroke while the bar moves.
 */
package com.pelbetra.imessage.message.os13.custom.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.util.ImageAndSound;

public class PaintView extends RelativeLayout implements View.OnClickListener, PaintMms.MyPaintListener {
    private PaintMms myPaint;
    private ImageView imClose;
    private PreStroke preView;
    private PaintLayoutResult paintLayoutResult;

    public interface PaintLayoutResult{
        void onHide();
        void onShow();
    }

    public void setPaintLayoutResult(PaintLayoutResult paintLayoutResult) {
        this.paintLayoutResult = paintLayoutResult;
    }

    public PaintView(Context context) {
        super(context);
        init();
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setBackgroundResource(R.drawable.bg_paint);
        myPaint = new PaintMms(getContext());
        myPaint.setMyPaintListener(this);
        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int marginMyPaint = (int) getResources().getDimension(R.dimen.margin_my_paint);
        p.setMargins(marginMyPaint,marginMyPaint,marginMyPaint,marginMyPaint);
        addView(myPaint,p);

        imClose = new ImageView(getContext());
        int sizeClose = (int) getResources().getDimension(R.dimen.size_im_close_paint);
        imClose.setImageResource(R.drawable.close);
        imClose.setVisibility(GONE);
        // A padding of a third of the size on each side leaves the middle third for the icon.
        int padding = sizeClose/3;
        imClose.setPadding(padding,padding,padding,padding);
        imClose.setOnClickListener(this);
        // Added without layout rules, so RelativeLayout places it at the top-left corner, over the
        // canvas margin.
        addView(imClose,new LayoutParams(sizeClose,sizeClose));

        preView = new PreStroke(getContext());
        // Added last and full size, so while visible the preview covers both the canvas and the
        // close button.
        addView(preView,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        preView.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        imClose.setVisibility(GONE);
        myPaint.clearPaint();
        if(paintLayoutResult!=null) paintLayoutResult.onHide();
    }

    @Override
    public void startTouch(PaintMms paint1) {
        imClose.setVisibility(VISIBLE);
        if(paintLayoutResult!=null) paintLayoutResult.onShow();
    }

    public Bitmap getBitmap(){
        // The capture must come first because clearPaint below erases the drawing; callers get the
        // image and are left with an empty canvas.
        Bitmap bitmap = ImageAndSound.getBitmapFromView(myPaint);
        bitmap = ImageAndSound.getResizedBitmap(bitmap,700);
        imClose.setVisibility(GONE);
        myPaint.clearPaint();
        return bitmap;
    }

    public void setSeekBar(SeekBar seekBar){
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preView.setVisibility(VISIBLE);
                // Width is progress + 5, so progress 0 still gives 5 and progress 20 gives 25. The
                // canvas only takes the new width when tracking stops.
                preView.setSize(progress + 5);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                preView.setVisibility(GONE);
                myPaint.setSize(seekBar.getProgress() + 5);
            }
        });
    }

    public void setEnableTouch(boolean b) {
        // Disables the close button together with drawing, so the button cannot clear a locked
        // canvas either.
        imClose.setEnabled(b);
        myPaint.setTouchActive(b);
    }

    public PaintMms getMyPaint() {
        return myPaint;
    }
}
