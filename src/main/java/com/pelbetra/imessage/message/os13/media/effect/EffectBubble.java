/*
 * Drives a preview screen with four effect choices, each made of a label and a tap target, plus a
 * sample message view that plays the chosen effect. The first tap on a target selects it, dims the
 * other choices and plays its effect under that label. A second tap on the same target hands the
 * effect code to the EffectResult callback. setMessage fills the sample view with the message
 * being previewed.
 */
package com.pelbetra.imessage.message.os13.media.effect;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.custom.list.MeMessage;
import com.pelbetra.imessage.message.os13.item.ItemMessage;
import com.pelbetra.imessage.message.os13.media.EffectClass;
import com.pelbetra.imessage.message.os13.util.OtherUtils;

import java.util.ArrayList;

public class EffectBubble implements View.OnClickListener {
    private MeMessage meView;
    private String strEffect;
    /**
     * Labels and tap targets share indexes 0 to 3, and onClick relies on tv[i] and im[i] belonging
     * to the same choice.
     */
    private TextView[] tv;
    private ImageView[] im;
    private EffectClass.EffectResult effectResult;

    public EffectBubble(View view, EffectClass.EffectResult effectResult) {
        this.effectResult = effectResult;
        meView = view.findViewById(R.id.me_view);
        meView.setSample(true);
        int[] tvId = new int[]{R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4};
        tv = new TextView[4];
        for (int i = 0; i < tv.length; i++) {
            tv[i] = view.findViewById(tvId[i]);
            // Alpha 0.6 marks an unselected choice, and onClick treats any alpha below 1 as not
            // yet selected.
            tv[i].setAlpha(0.6f);
        }
        int[] id = new int[]{R.id.im_sent_1, R.id.im_sent_2, R.id.im_sent_3, R.id.im_sent_4};
        im = new ImageView[4];
        for (int i = 0; i < im.length; i++) {
            im[i] = view.findViewById(id[i]);
            im[i].setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < im.length; i++) {
            if (im[i].getId() == v.getId()) {
                if (tv[i].getAlpha() < 1f) {
                    tv[i].setAlpha(1f);
                    im[i].setImageResource(R.drawable.ic_sent);
                    // Codes follow the index, so tapping im[2] gives "@&3".
                    strEffect = "@&" + (i + 1);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) meView.getLayoutParams();
                    // addRule overwrites any earlier BELOW anchor, so the sample view moves under
                    // the label just picked.
                    params.addRule(RelativeLayout.BELOW, tv[i].getId());
                    meView.setLayoutParams(params);
                    meView.startEffect(OtherUtils.getTypeMode(strEffect), -1, -1);
                } else {
                    // This is reached only on a second tap of an already selected choice, so the
                    // first tap has set strEffect and it is not null here.
                    effectResult.effectResult(strEffect);
                }
            } else {
                tv[i].setAlpha(0.6f);
                im[i].setImageResource(R.drawable.ic_cycle);
            }
        }
    }

    public void setMessage(ItemMessage item) {
        meView.setItemMessage(item, new ArrayList<>());
    }
}
