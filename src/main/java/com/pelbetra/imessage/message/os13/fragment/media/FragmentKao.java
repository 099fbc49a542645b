/*
 * Shows kaomoji groups as tabs over a ViewPager. The tab strip is styled from the static theme,
 * and then GetKao loads the groups and calls back onKaoResult. Only that callback builds a
 * PagerKao over the child fragment manager and links the strip to the pager, so until it runs the
 * pager has no adapter.
 */
package com.pelbetra.imessage.message.os13.fragment.media;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.pelbetra.imessage.message.os13.MainActivity;
import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.adapter.PagerKao;
import com.pelbetra.imessage.message.os13.item.ItemKao;
import com.pelbetra.imessage.message.os13.util.GetKao;

import java.util.ArrayList;

public class FragmentKao extends BaseFragment implements GetKao.KaoResult {
    /**
     * Kept as fields because the pager and strip are wired in the later callback, not in
     * onViewCreated.
     */
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;

    public FragmentKao() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_kao, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabs = view.findViewById(R.id.tabs);
        tabs.setTextColor(Color.parseColor(MainActivity.themeMessage.mediaTab.fragContact.colorTvName));
        tabs.setIndicatorColor(Color.parseColor(MainActivity.themeMessage.threadScreen.colorBgMore));
        // getDimension returns pixels as a float; the cast drops the fraction before setTextSize.
        tabs.setTextSize((int) getResources().getDimension(R.dimen.tv_tab));
        pager = view.findViewById(R.id.vp);
        new GetKao(view.getContext(), this).execute();
    }

    @Override
    public void onKaoResult(ArrayList<ItemKao> arr) {
        // The tab may have been left before the load ended; its view is gone then.
        if (getView() == null) return;
        PagerKao pagerKao = new PagerKao(getChildFragmentManager(), arr, itfMedia);
        pager.setAdapter(pagerKao);
        // setViewPager must follow setAdapter, since the strip reads its tabs from the pager's
        // adapter and rejects a pager without one.
        tabs.setViewPager(pager);
    }
}
