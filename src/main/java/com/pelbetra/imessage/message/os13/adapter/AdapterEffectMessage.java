package com.pelbetra.imessage.message.os13.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pelbetra.imessage.message.os13.R;

/**
 * The nine pages of the screen-effect picker. Each page is see-through: the effect itself plays
 * on the Page view behind the pager.
 */
public class AdapterEffectMessage extends FragmentStatePagerAdapter {

    public AdapterEffectMessage(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return new Fragment(R.layout.page_effect);
    }

    @Override
    public int getCount() {
        return 9;
    }
}
