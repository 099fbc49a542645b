/*
 * Runs an effect-picking panel with two tabs. The bubble tab is handled by EffectBubble and the
 * page tab by EffectPage, and both are built from the same root view and share the caller's
 * EffectResult callback. setMessage shows the rl_action panel and gives the message to both
 * helpers. hideView and the two close buttons hide the panel again, and only the close buttons
 * also call closeEffect.
 */
package com.pelbetra.imessage.message.os13.media;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.item.ItemMessage;
import com.pelbetra.imessage.message.os13.media.effect.EffectBubble;
import com.pelbetra.imessage.message.os13.media.effect.EffectPage;
import com.pelbetra.imessage.message.os13.util.OtherUtils;

public class EffectClass implements View.OnClickListener {
    private Fragment fragment;
    private EffectBubble bubbleEffect;
    private EffectPage pageEffect;

    private RelativeLayout rlAction;
    private RelativeLayout rlBubble;
    private RelativeLayout rlPage;

    private TextView tvBubble;
    private TextView tvPage;

    private EffectResult effectResult;

    /**
     * The view must contain every id looked up here, because each findViewById result is used
     * right away and a missing id fails with a NullPointerException.
     */
    EffectClass(Fragment fragment, View view, EffectResult effectResult) {
        this.fragment = fragment;
        this.effectResult = effectResult;

        bubbleEffect = new EffectBubble(view, effectResult);
        pageEffect = new EffectPage(fragment, view, effectResult);

        rlAction = view.findViewById(R.id.rl_action);
        rlAction.setOnClickListener(this);
        rlBubble = view.findViewById(R.id.rl_bubble);
        rlPage = view.findViewById(R.id.rl_page);
        tvBubble = view.findViewById(R.id.tv_bubble_action);
        tvBubble.setOnClickListener(this);
        tvPage = view.findViewById(R.id.tv_page_action);
        tvPage.setOnClickListener(this);

        view.findViewById(R.id.im_close).setOnClickListener(this);
        view.findViewById(R.id.im_close_page).setOnClickListener(this);
    }

    public void setMessage(ItemMessage message) {
        rlAction.setVisibility(View.VISIBLE);
        bubbleEffect.setMessage(message);
        pageEffect.setMessage(message);

        // Sample mode of the page view stays on only while the panel is shown; hideView switches
        // it back off.
        pageEffect.getPageView().setSample(true);
    }

    /**
     * Called by the owner after an effect is picked; unlike the close buttons it does not call
     * closeEffect, so the chosen effect survives the hiding.
     */
    void hideView() {
        // Animating needs a Context, so a detached fragment gets the panel hidden at once instead.
        if (fragment.getContext() != null)
            OtherUtils.startAnim(fragment.getContext(), rlAction, R.anim.fake_out, true);
        else rlAction.setVisibility(View.GONE);
        pageEffect.getPageView().setSample(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_close:
            case R.id.im_close_page:
                if (fragment.getContext() != null)
                    OtherUtils.startAnim(fragment.getContext(), rlAction, R.anim.fake_out, true);
                else rlAction.setVisibility(View.GONE);
                // Tells the owner to drop any effect it was holding, since the panel was dismissed
                // without a choice.
                effectResult.closeEffect();
                break;
            case R.id.tv_bubble_action:
            case R.id.tv_page_action:
                setBubbleAndPage(view);
                break;
        }
    }

    /**
     * The chosen tab gets the "press" background and white text, and the other gets the
     * "not_press" background and gray #8f8f8f text; only picking the page tab calls
     * pageEffect.onAction.
     */
    private void setBubbleAndPage(View view) {
        if (view.getId() == R.id.tv_bubble_action) {
            rlBubble.setVisibility(View.VISIBLE);
            rlPage.setVisibility(View.GONE);
            tvBubble.setBackgroundResource(R.drawable.bg_bubble_press);
            tvPage.setBackgroundResource(R.drawable.bg_page_not_press);
            tvBubble.setTextColor(Color.WHITE);
            tvPage.setTextColor(Color.parseColor("#8f8f8f"));
        } else {
            rlBubble.setVisibility(View.GONE);
            rlPage.setVisibility(View.VISIBLE);
            tvBubble.setBackgroundResource(R.drawable.bg_bubble_not_press);
            tvPage.setBackgroundResource(R.drawable.bg_page_press);
            tvPage.setTextColor(Color.WHITE);
            tvBubble.setTextColor(Color.parseColor("#8f8f8f"));
            pageEffect.onAction();
        }
    }

    public interface EffectResult {
        void effectResult(String effect);

        void closeEffect();
    }

    /**
     * Lets MediaControl reach the page view through getPageEffect().getPageView().
     */
    EffectPage getPageEffect() {
        return pageEffect;
    }
}
