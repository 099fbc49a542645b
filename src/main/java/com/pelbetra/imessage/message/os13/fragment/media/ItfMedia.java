package com.pelbetra.imessage.message.os13.fragment.media;

import android.graphics.Bitmap;

/**
 * What the media tabs hand to the composer.
 */
public interface ItfMedia {
    void onBitmapResult(Bitmap bitmap);

    void onSoundResult(String path);

    void onContactResult(String name);

    void onPathResult(String path);

    void onAddEmoji();
}
