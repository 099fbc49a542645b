/*
 * Holds at most one composer attachment, either a Bitmap or a sound's bytes. Setting one clears
 * the other, so getBitmap and getBytes are not both non-null. The view builds its own children, a
 * square preview and a close control, and starts hidden. It becomes visible when an attachment is
 * set and hides again through onHide, which a tap on the close control calls.
 */
package com.pelbetra.imessage.message.os13.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.util.ImageAndSound;

/**
 * The composer's attachment: an image or a sound, shown above the text field until it is sent or
 * its close control clears it.
 */
public class ImageSend extends FrameLayout implements View.OnClickListener {
    private ImageView im;
    private Bitmap bitmap;
    private byte[] bytes;

    public ImageSend(Context context) {
        super(context);
        init();
    }

    public ImageSend(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setVisibility(GONE);
        // The preview square is half the width_mms dimension.
        int size = (int) getResources().getDimension(R.dimen.width_mms) / 2;
        im = new ImageView(getContext());
        im.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(im, new LayoutParams(size, size));
        ImageView imClose = new ImageView(getContext());
        imClose.setImageResource(R.drawable.close);
        imClose.setOnClickListener(this);
        int sizeClose = (int) getResources().getDimension(R.dimen.size_im_close_paint);
        // Added second, so the FrameLayout draws the close control over the preview's top-left
        // corner.
        addView(imClose, new LayoutParams(sizeClose, sizeClose));
    }

    public void setImage(Bitmap bitmap) {
        // A failed decode reaches here as null and leaves the current attachment unchanged.
        if (bitmap == null) return;
        this.bitmap = bitmap;
        bytes = null;
        im.setImageBitmap(bitmap);
        setVisibility(VISIBLE);
    }

    /**
     * An image file, scaled down to at most 700 px a side.
     */
    public void setImage(String path) {
        Bitmap b = BitmapFactory.decodeFile(path);
        // Only images whose longer side exceeds 700 px go through getResizedBitmap; smaller ones
        // are kept as decoded.
        if (b != null && Math.max(b.getWidth(), b.getHeight()) > 700) b = ImageAndSound.getResizedBitmap(b, 700);
        setImage(b);
    }

    public void setSound(String path) {
        byte[] b = ImageAndSound.fileToByte(path);
        // An unreadable or empty file leaves the current attachment unchanged.
        if (b == null || b.length == 0) return;
        setSound(b);
    }

    private void setSound(byte[] bytes) {
        this.bytes = bytes;
        bitmap = null;
        // A sound has no picture, so the fixed sound icon fills the preview.
        im.setImageResource(R.drawable.im_sound);
        setVisibility(VISIBLE);
    }

    /**
     * A draft's attachment: typeMMS 1 an image, 2 a sound.
     */
    public void setBytes(byte[] bytes, int typeMMS) {
        // Any other typeMMS does nothing. If byteToBitmap gives null, setImage's null check drops
        // it.
        if (typeMMS == 1) setImage(ImageAndSound.byteToBitmap(bytes));
        else if (typeMMS == 2) setSound(bytes);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The sound's bytes, or null.
     */
    public byte[] getBytes() {
        return bytes;
    }

    public void onHide() {
        bitmap = null;
        bytes = null;
        // Clears the preview's reference to the bitmap too, not only the field.
        im.setImageDrawable(null);
        setVisibility(GONE);
    }

    @Override
    public void onClick(View view) {
        onHide();
    }
}
