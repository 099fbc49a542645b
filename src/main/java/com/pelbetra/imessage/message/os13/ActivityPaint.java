/*
 * Hosts a PaintView whose brush size is driven by the seek bar. Done encodes the view's bitmap
 * through ImageAndSound.bitmapToByte and returns it with RESULT_OK. Cancel just goes back, leaving
 * the caller's result canceled.
 */
package com.pelbetra.imessage.message.os13;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pelbetra.imessage.message.os13.custom.paint.PaintView;
import com.pelbetra.imessage.message.os13.util.ImageAndSound;

/**
 * Full-screen drawing. Done returns the drawing as PNG bytes in the "data" extra; back cancels.
 */
public class ActivityPaint extends AppCompatActivity implements View.OnClickListener {
    private PaintView paintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paint);
        paintView = findViewById(R.id.paint_view);
        paintView.setSeekBar(findViewById(R.id.sb_size));
        findViewById(R.id.tv_done).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_done) {
            Intent intent = new Intent();
            intent.putExtra("data", ImageAndSound.bitmapToByte(paintView.getBitmap()));
            setResult(RESULT_OK, intent);
            finish();
        } else {
            onBackPressed();
        }
    }
}
