/*
 * Tells its EdtResult listener on each finger-down, then lets normal EditText touch handling run
 * so focus, cursor and keyboard still work. With no listener set, touches behave as in a plain
 * field.
 */
package com.pelbetra.imessage.message.os13.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The composer's text field. A touch tells EdtResult, so the media panel can close.
 */
public class EdtInput extends AppCompatEditText {
    private EdtResult edtResult;

    public EdtInput(Context context) {
        super(context);
    }

    public EdtInput(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EdtInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEdtResult(EdtResult edtResult) {
        this.edtResult = edtResult;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN notifies, so a gesture produces one call.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && edtResult != null) edtResult.onTouch();
        return super.onTouchEvent(event);
    }

    public interface EdtResult {
        void onTouch();
    }
}
