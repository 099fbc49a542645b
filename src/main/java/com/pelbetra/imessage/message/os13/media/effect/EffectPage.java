/*
 * Drives a paged effect chooser: a ViewPager shows the effects, a label names the current one, and
 * a Page view plays it behind a sample message. Selecting a page maps its index to an effect code,
 * updates the label and triggers the Page animation. Tapping the send control passes the current
 * code to the EffectResult callback. onAction returns to the first page and replays its effect,
 * and setMessage fills the sample message view.
 */
package com.pelbetra.imessage.message.os13.media.effect;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.adapter.AdapterEffectMessage;
import com.pelbetra.imessage.message.os13.custom.effect.Page;
import com.pelbetra.imessage.message.os13.custom.list.MeMessage;
import com.pelbetra.imessage.message.os13.item.ItemMessage;
import com.pelbetra.imessage.message.os13.media.EffectClass;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class EffectPage implements View.OnClickListener {
    private MeMessage meView;
    private Page pageView;
    private TextView tvName;
    private ViewPager vp;
    private String strEffect;
    /**
     * This array is indexed by the selected page in onPageSelected, so only pages 0 to 8 have
     * names.
     */
    private String[] name = new String[]{"CONFETTI", "HEADLIGHT", "BALLOON",
            "CONFETTI", "LOVE", "FIREWORK", "LASER", "FIREBALL", "FLARES"};
    private EffectClass.EffectResult effectResult;

    public EffectPage(Fragment fragment, View view, EffectClass.EffectResult effectClass) {
        this.effectResult = effectClass;
        pageView = view.findViewById(R.id.page_view);
        vp = view.findViewById(R.id.vp_effect);
        tvName = view.findViewById(R.id.tv_name_page);
        tvName.setText("SENT WITH " + name[0]);
        // This matches the code for page 0, so a send before any swipe uses the first page's
        // effect.
        strEffect = "@&5";
        meView = view.findViewById(R.id.me_view_page);
        meView.setSample(true);
        view.findViewById(R.id.im_sent_page).setOnClickListener(this);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int positionStart, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int positionStart) {
                // Page numbers are shifted by 5. Pages 0 to 4 give "@&5" to "@&9", and pages 5 to
                // 8 give the letters a to d. For example, page 6 gives position 11, code "@&b" and
                // the label LASER.
                int position = positionStart + 5;
                if (position < 10) {
                    strEffect = "@&" + position;
                } else if (position == 10) {
                    strEffect = "@&a";
                } else if (position == 11) {
                    strEffect = "@&b";
                } else if (position == 12) {
                    strEffect = "@&c";
                } else if (position == 13) {
                    strEffect = "@&d";
                }
                tvName.setText("SENT WITH " + name[positionStart]);
                // Only effect 6 gets an anchor point: the centre of the sample message view, taken
                // as its position plus half its size.
                if (position == 6) {
                    int x = (int) (meView.getX() + meView.getWidth() / 2);
                    int y = (int) (meView.getY() + meView.getHeight() / 2);
                    pageView.setXY(x, y);
                    pageView.action(position, -1, -1);
                } else {
                    pageView.action(position, 0, 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        vp.setAdapter(new AdapterEffectMessage(fragment.getChildFragmentManager()));
        ((CircleIndicator) view.findViewById(R.id.indicator)).setViewPager(vp);
    }

    public void setMessage(ItemMessage item) {
        meView.setItemMessage(item, new ArrayList<>());
    }

    public void onAction() {
        // Effect 5 is also run directly here, which matches page 0 and the initial code.
        vp.setCurrentItem(0);
        pageView.action(5, -1, -1);
    }

    public Page getPageView() {
        return pageView;
    }

    @Override
    public void onClick(View v) {
        effectResult.effectResult(strEffect);
    }
}
