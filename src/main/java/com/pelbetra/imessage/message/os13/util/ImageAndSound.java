/*
 * Gives static helpers for turning store bytes into bitmaps and back, scaling bitmaps, drawing
 * views into bitmaps, reading files and playing message sounds. None of them keep state between
 * calls.
 */
package com.pelbetra.imessage.message.os13.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Conversions between bitmaps, views, files and the bytes the store keeps.
 */
public class ImageAndSound {

    public static Bitmap byteToBitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static byte[] bitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Scales the bitmap so that its longer side is maxSide, keeping its aspect ratio.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int maxSide) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The longer side becomes maxSide, so small images are scaled up too. For 400x300 with
        // maxSide 200 the height becomes 300*200/400 = 150. Multiplying before dividing keeps
        // precision, and Math.max(1, …) keeps a very thin image at least one pixel wide.
        if (width >= height) {
            height = Math.max(1, height * maxSide / width);
            width = maxSide;
        } else {
            width = Math.max(1, width * maxSide / height);
            height = maxSide;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap getBitmapFromView(View view) {
        // A view that hasn't been laid out reports 0 for its size; createBitmap rejects zero
        // sizes, so each side is raised to at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The whole file, or null when it can't be read.
     */
    public static byte[] fileToByte(String path) {
        File file = new File(path);
        // The array is sized from the file's length, and the loop repeats because one read may
        // return fewer bytes than asked for.
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Plays a message sound: nothing for -2, the default notification sound for -1, otherwise
     * that raw resource.
     */
    public static void playSound(Context context, int sound) {
        if (sound == -2) return;
        if (sound == -1) {
            Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) ringtone.play();
            return;
        }
        // MediaPlayer.create returns null when the resource can't be played. Releasing on
        // completion frees each player once its sound ends.
        MediaPlayer player = MediaPlayer.create(context, sound);
        if (player == null) return;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        player.start();
    }
}
