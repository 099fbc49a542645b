/*
 * Lets the user choose bubble and text colors for the sent and received message previews, and
 * keeps every change in fields until Save writes them to ShareM. onCreateView loads the stored
 * colors and the preset list, and onViewCreated connects the views to them. The two seek bars, the
 * dialog picker and the preset list all write to whichever side isMe selects, then redraw that
 * preview through updateBubbleMe or updateBubbleYou. Save stores all six color values and then
 * goes back. The two back controls leave without storing, so their edits are lost with the
 * fragment.
 */
package com.pelbetra.imessage.message.os13.fragment;

import static android.graphics.Color.parseColor;
import static com.pelbetra.imessage.message.os13.util.OtherUtils.oval;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.divyanshu.colorseekbar.ColorSeekBar;
import com.pelbetra.imessage.message.os13.MainActivity;
import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.adapter.AdapterBg;
import com.pelbetra.imessage.message.os13.dialog.DialogColor;
import com.pelbetra.imessage.message.os13.item.ItemBg;
import com.pelbetra.imessage.message.os13.theme.ScreenSetting;
import com.pelbetra.imessage.message.os13.util.OtherUtils;
import com.pelbetra.imessage.message.os13.util.ShareM;

import java.util.ArrayList;

public class FragmentBubble extends Fragment implements View.OnClickListener, AdapterBg.BgResult {

    /**
     * vSent and vReceived are the tab highlights, switched between the highlight color and white
     * by updateLayout; vBubble and vText are round swatches showing the current side's bubble and
     * text colors.
     */
    private View vSent, vReceived, vBubble, vText;
    private TextView tvYou, tvMe;
    /**
     * Chooses which side every color change applies to; it starts false, so the received side is
     * selected when the screen opens.
     */
    private boolean isMe;

    /**
     * Working copies of the colors, where each bubble color and its "1" partner are passed
     * together to changeColorBubble; idColorPiker remembers which swatch opened the color dialog.
     */
    private int cBubbleYou, cBubbleMe, cBubbleYou1, cBubbleMe1, cTvYou, cTvMe, idColorPiker;
    /**
     * Loaded once; onItemBgClick indexes it by adapter position, so the adapter must be built from
     * this same list.
     */
    private ArrayList<ItemBg> arr;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Loading happens here, before the view exists, so the updates at the end of onViewCreated
        // already see the stored values.
        cBubbleYou = ShareM.getBubbleYou(getContext());
        cBubbleMe = ShareM.getBubbleMe(getContext());
        cBubbleYou1 = ShareM.getBubbleYou1(getContext());
        cBubbleMe1 = ShareM.getBubbleMe1(getContext());
        cTvYou = ShareM.getColorTextYou(getContext());
        cTvMe = ShareM.getColorTextMe(getContext());
        // A stored value of -1 for the sent bubble, or -2 for the received bubble, is replaced
        // with a fixed color before anything is drawn.
        if (cBubbleMe == -1) cBubbleMe = parseColor("#56d159");
        if (cBubbleYou == -2) cBubbleYou = parseColor("#e6e5eb");
        arr = OtherUtils.getArrBg();
        return inflater.inflate(R.layout.fragment_bubble, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Theme colors come from the static MainActivity.themeMessage, which must already be set
        // when this fragment opens.
        ScreenSetting screenSetting = MainActivity.themeMessage.screenSetting;
        OtherUtils.setImage("ic_back.png", (ImageView) view.findViewById(R.id.im_back));
        ((TextView) view.findViewById(R.id.tv_back)).setTextColor(parseColor(screenSetting.colorTvBack));
        ((TextView) view.findViewById(R.id.tv_save)).setTextColor(parseColor(screenSetting.colorTvBack));
        ((TextView) view.findViewById(R.id.tv_setting)).setTextColor(parseColor(screenSetting.colorTvSetting));

        view.findViewById(R.id.im_back).setOnClickListener(this);
        view.findViewById(R.id.tv_back).setOnClickListener(this);
        view.findViewById(R.id.tv_save).setOnClickListener(this);
        view.findViewById(R.id.tv_received).setOnClickListener(this);
        view.findViewById(R.id.tv_sent).setOnClickListener(this);
        vReceived = view.findViewById(R.id.v_received);
        vSent = view.findViewById(R.id.v_sent);
        vBubble = view.findViewById(R.id.v_pick_bubble);
        vText = view.findViewById(R.id.v_pick_text);
        vBubble.setOnClickListener(this);
        vText.setOnClickListener(this);
        tvYou = view.findViewById(R.id.tv_you);
        tvMe = view.findViewById(R.id.tv_me);

        ColorSeekBar sbColorBubble = view.findViewById(R.id.sb_color_bubble);
        ColorSeekBar sbColorText = view.findViewById(R.id.sb_color_text);

        // A bubble color picked on the bar also resets the side's partner value, to -1 for sent or
        // -2 for received, so the preview drops any preset's end color.
        sbColorBubble.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int colorBarPosition) {
                vBubble.setBackground(OtherUtils.oval(vBubble.getContext(), colorBarPosition));
                if (isMe) {
                    cBubbleMe = colorBarPosition;
                    cBubbleMe1 = -1;
                    updateBubbleMe();
                } else {
                    cBubbleYou = colorBarPosition;
                    cBubbleYou1 = -2;
                    updateBubbleYou();
                }
            }
        });
        // Changes only the text color of the selected side; the bubble values stay as they are.
        sbColorText.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int colorBarPosition) {
                vText.setBackground(OtherUtils.oval(vBubble.getContext(), colorBarPosition));
                if (isMe) {
                    cTvMe = colorBarPosition;
                    tvMe.setTextColor(cTvMe);
                } else {
                    cTvYou = colorBarPosition;
                    tvYou.setTextColor(cTvYou);
                }
            }
        });
        // updateLayout paints the swatches for the current side, then both previews are drawn, so
        // both bubbles show their stored colors whichever tab is selected.
        updateLayout();
        updateBubbleYou();
        updateBubbleMe();
        tvYou.setTextColor(cTvYou);
        tvMe.setTextColor(cTvMe);

        RecyclerView rvBg = view.findViewById(R.id.rv_bg);
        rvBg.setAdapter(new AdapterBg(arr, this));
        rvBg.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
            case R.id.im_back:
            case R.id.tv_back:
                // The three exit controls share this branch, and only tv_save writes the values
                // before leaving.
                if (v.getId() == R.id.tv_save) {
                    ShareM.putColorTextMe(getContext(), cTvMe);
                    ShareM.putColorTextYou(getContext(), cTvYou);

                    ShareM.putBubbleYou(getContext(), cBubbleYou);
                    ShareM.putBubbleMe(getContext(), cBubbleMe);

                    ShareM.putBubbleYou1(getContext(), cBubbleYou1);
                    ShareM.putBubbleMe1(getContext(), cBubbleMe1);
                }
                // getActivity returns null once the fragment is detached, so the back call is
                // skipped then.
                if (getActivity() != null) getActivity().onBackPressed();
                break;
            case R.id.tv_received:
                isMe = false;
                updateLayout();
                break;
            case R.id.tv_sent:
                isMe = true;
                updateLayout();
                break;
            case R.id.v_pick_bubble:
            case R.id.v_pick_text:
                // The id is kept in a field because the dialog calls back later and both swatches
                // share one callback; the branches below match the two seek bar listeners.
                idColorPiker = v.getId();
                new DialogColor(tvMe.getContext(), new DialogColor.ColorResult() {
                    @Override
                    public void onColorResult(int color) {
                        if (idColorPiker == R.id.v_pick_bubble) {
                            vBubble.setBackground(OtherUtils.oval(vBubble.getContext(), color));
                            if (isMe) {
                                cBubbleMe = color;
                                cBubbleMe1 = -1;
                                updateBubbleMe();
                            } else {
                                cBubbleYou = color;
                                cBubbleYou1 = -2;
                                updateBubbleYou();
                            }
                        } else {
                            vText.setBackground(OtherUtils.oval(vBubble.getContext(), color));
                            if (isMe) {
                                cTvMe = color;
                                tvMe.setTextColor(cTvMe);
                            } else {
                                cTvYou = color;
                                tvYou.setTextColor(cTvYou);
                            }
                        }
                    }
                }).show();
                break;
        }
    }

    /**
     * Points both swatches at the selected side's colors, highlights that side's tab, whitens the
     * other tab, and fades in that side's preview.
     */
    private void updateLayout() {
        if (isMe) {
            vBubble.setBackground(oval(vBubble.getContext(), cBubbleMe));
            vText.setBackground(oval(vBubble.getContext(), cTvMe));
            vSent.setBackgroundColor(parseColor("#0D8FEC"));
            // Opaque white clears the unselected tab's highlight.
            vReceived.setBackgroundColor(Color.WHITE);
            tvMe.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        } else {
            vBubble.setBackground(oval(vBubble.getContext(), cBubbleYou));
            vText.setBackground(oval(vBubble.getContext(), cTvYou));
            vReceived.setBackgroundColor(parseColor("#0D8FEC"));
            vSent.setBackgroundColor(Color.WHITE);
            tvYou.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        }
    }

    /**
     * Redraws the received preview from the bubble_you_1 drawable, recolored with cBubbleYou and
     * cBubbleYou1.
     */
    private void updateBubbleYou() {
        tvYou.setBackground(OtherUtils.changeColorBubble(R.drawable.bubble_you_1, cBubbleYou, cBubbleYou1, tvYou.getContext()));
    }

    /**
     * Same as updateBubbleYou, using bubble_me_1 and the sent pair.
     */
    private void updateBubbleMe() {
        tvMe.setBackground(OtherUtils.changeColorBubble(R.drawable.bubble_me_1, cBubbleMe, cBubbleMe1, tvMe.getContext()));
    }

    /**
     * A preset sets both the start color (cS) and the end color (cE) for the selected side,
     * replacing any -1 or -2 partner value set by the bar or the dialog.
     */
    @Override
    public void onItemBgClick(int position) {
        if (isMe) {
            cBubbleMe = arr.get(position).cS;
            cBubbleMe1 = arr.get(position).cE;
            updateBubbleMe();
        } else {
            cBubbleYou = arr.get(position).cS;
            cBubbleYou1 = arr.get(position).cE;
            updateBubbleYou();
        }
    }

}
