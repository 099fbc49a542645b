package com.pelbetra.imessage.message.os13.adapter;

import com.pelbetra.imessage.message.os13.R;

import java.util.ArrayList;

/**
 * The gallery strip: the device's images by file path, in larger cells than an emoji set.
 */
public class AdapterImage extends AdapterEmojiList {

    public AdapterImage(ArrayList<String> arr, final ImageClick imageClick) {
        super(arr, new EmojiListResult() {
            @Override
            public void onItemEmojiClick(int pos) {
                imageClick.onItemClick(pos);
            }
        });
    }

    @Override
    int layout() {
        return R.layout.item_image;
    }

    public interface ImageClick {
        void onItemClick(int pos);
    }
}
