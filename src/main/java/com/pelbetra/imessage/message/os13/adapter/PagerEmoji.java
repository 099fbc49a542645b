package com.pelbetra.imessage.message.os13.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.astuetz.PagerSlidingTabStrip;
import com.bumptech.glide.Glide;
import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.fragment.media.FragmentEmojiList;
import com.pelbetra.imessage.message.os13.fragment.media.ItfMedia;
import com.pelbetra.imessage.message.os13.item.ItemEmoji;

import java.io.File;
import java.util.ArrayList;

/**
 * One page per emoji set: a built-in set by its asset folder name, a downloaded one by its folder
 * under emojiRoot. The tab strip makes an icon tab per page, and each tab shows its set's icon.
 */
public class PagerEmoji extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
    private ArrayList<ItemEmoji> arr;
    private String emojiRoot;
    private ItfMedia itfMedia;

    public PagerEmoji(FragmentManager fm, ArrayList<ItemEmoji> arr, String emojiRoot, ItfMedia itfMedia) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.arr = arr;
        this.emojiRoot = emojiRoot;
        this.itfMedia = itfMedia;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        ItemEmoji item = arr.get(position);
        String path = item.getPath().startsWith("file:///android_asset/") ? item.getName()
                : emojiRoot + File.separator + item.getName();
        return FragmentEmojiList.newInstance(path, itfMedia);
    }

    @Override
    public int getCount() {
        return arr.size();
    }

    @Override
    public int getPageIconResId(int position) {
        return 0;
    }

    /**
     * The strip beside the pager has made its icon tabs by now: each gets its set's icon.
     */
    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        super.finishUpdate(container);
        View tabs = ((View) container.getParent()).findViewById(R.id.tabs);
        if (!(tabs instanceof PagerSlidingTabStrip)) return;
        ViewGroup strip = (ViewGroup) ((ViewGroup) tabs).getChildAt(0);
        // The icon is as tall as the strip's row, and the tab no wider than its icon.
        int size = ((View) tabs.getParent()).getLayoutParams().height;
        for (int i = 0; i < strip.getChildCount() && i < arr.size(); i++) {
            View tab = strip.getChildAt(i);
            if (tab instanceof ImageView && tab.getTag() == null) {
                tab.setTag(arr.get(i).getPath());
                tab.setPadding(0, 0, 0, 0);
                Glide.with(tab).load(arr.get(i).getPath()).override(size).into((ImageView) tab);
            }
        }
    }
}
