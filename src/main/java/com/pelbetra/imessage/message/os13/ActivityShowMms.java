/*
 * Looks up one message by the thread id and message id extras, finishing if it or its data is
 * missing. typeMMS 1 is shown as a bitmap; any other type shows a sound image and plays at once.
 * Tapping that image plays again. Playing and sharing go through file(), which writes the bytes to
 * a cache file. Save writes to the public Downloads folder. The player and Realm are released in
 * onDestroy.
 */
package com.pelbetra.imessage.message.os13;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelbetra.imessage.message.os13.item.ItemMessage;
import com.pelbetra.imessage.message.os13.item.MessageHelper;
import com.pelbetra.imessage.message.os13.util.ImageAndSound;
import com.pelbetra.imessage.message.os13.util.OtherUtils;

import java.io.File;
import java.io.IOException;

import io.realm.Realm;

/**
 * An MMS attachment: the image full-screen, or the audio played, with Save and Share. The extras
 * are the message id ("data") and its thread id ("data1").
 */
public class ActivityShowMms extends AppCompatActivity implements View.OnClickListener {
    private Realm realm;
    private ItemMessage message;
    private Bitmap bitmap;
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_mms);
        realm = Realm.getDefaultInstance();
        // The thread id ("data1") comes first, then the message id ("data").
        message = MessageHelper.getMessage(realm, getIntent().getLongExtra("data1", -1), getIntent().getLongExtra("data", -1));
        if (message == null || message.dataMMS == null) {
            finish();
            return;
        }
        ImageView im = findViewById(R.id.im_show);
        // Only typeMMS 1 counts as an image; every other type goes to the audio branch.
        if (message.typeMMS == 1) {
            bitmap = ImageAndSound.byteToBitmap(message.dataMMS);
            im.setImageBitmap(bitmap);
        } else {
            im.setImageResource(R.drawable.im_sound);
            im.setOnClickListener(this);
            play();
        }
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
    }

    /** The attachment as a file in the cache, for the player and for sharing. */
    private File file() throws IOException {
        // Every attachment uses the same name, mms.png or mms.wav, so each call overwrites the
        // previous copy.
        File file = new File(getExternalCacheDir(), "mms" + (message.typeMMS == 1 ? ".png" : ".wav"));
        OtherUtils.copy(message.dataMMS, file);
        return file;
    }

    private void play() {
        try {
            // The old player is released first, so replaying from a tap restarts without keeping
            // two players.
            if (player != null) player.release();
            player = new MediaPlayer();
            player.setDataSource(file().getPath());
            player.prepare();
            player.start();
        } catch (IOException | IllegalStateException e) {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_back) {
            onBackPressed();
        } else if (id == R.id.im_show) {
            play();
        } else if (id == R.id.tv_save) {
            String folder = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS;
            // The message date makes the name, e.g. date 12345 gives message_12345.png or
            // message_12345.wav.
            String name = "message_" + message.date;
            // bitmap is set only in the image branch of onCreate, so it decides between PNG and
            // raw copy.
            if (bitmap != null) {
                OtherUtils.saveImage(this, folder, name + ".png", bitmap);
            } else {
                try {
                    OtherUtils.copy(message.dataMMS, new File(folder, name + ".wav"));
                    Toast.makeText(this, "Save complete.", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.tv_share) {
            try {
                // bitmap != null is passed as the image flag.
                OtherUtils.shareImageFunction(this, file().getPath(), bitmap != null);
            } catch (IOException e) {
                Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // player is null when the attachment was an image.
        if (player != null) player.release();
        realm.close();
        super.onDestroy();
    }
}
