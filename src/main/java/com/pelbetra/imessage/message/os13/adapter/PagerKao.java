/*
 * Gives one FragmentKaoList page per kaomoji group, built from that group's data, with the group's
 * name as the tab title. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is
 * resumed.
 */
package com.pelbetra.imessage.message.os13.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelbetra.imessage.message.os13.fragment.media.FragmentKaoList;
import com.pelbetra.imessage.message.os13.fragment.media.ItfMedia;
import com.pelbetra.imessage.message.os13.item.ItemKao;

import java.util.ArrayList;

/**
 * One page of kaomoji per group, titled by the group.
 */
public class PagerKao extends FragmentPagerAdapter {
    private ArrayList<ItemKao> arr;
    private ItfMedia itfMedia;

    public PagerKao(FragmentManager fm, ArrayList<ItemKao> arr, ItfMedia itfMedia) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.arr = arr;
        this.itfMedia = itfMedia;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when the page's fragment is not already in the
        // FragmentManager, so later changes to arr do not reach pages already made.
        return FragmentKaoList.newInstance(arr.get(position).getData(), itfMedia);
    }

    @Override
    public int getCount() {
        return arr.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The tab strip reads the title by position, so arr's order sets both the tab order and
        // the page order.
        return arr.get(position).getName();
    }
}
