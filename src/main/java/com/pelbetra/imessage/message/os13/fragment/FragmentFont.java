/*
 * Picks a message text size from five fixed sp values, saving it to ShareM as soon as a button is
 * tapped, with no separate save step. Each tap calls setSize, which stores the size, applies it to
 * the tvShow preview and calls updateTv so that only the matching button is highlighted. On open,
 * setSize(-1) applies the stored size to the preview without writing it, and updateTv highlights
 * its button. The back row only leaves the screen.
 */
package com.pelbetra.imessage.message.os13.fragment;

import static android.graphics.Color.parseColor;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelbetra.imessage.message.os13.MainActivity;
import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.theme.ScreenSetting;
import com.pelbetra.imessage.message.os13.util.OtherUtils;
import com.pelbetra.imessage.message.os13.util.ShareM;

public class FragmentFont extends Fragment implements View.OnClickListener {

    /**
     * tvShow is the preview text; the other five are the size buttons that updateTv restyles.
     */
    private TextView tvShow, tvLarge, tvMediumLarge, tvMedium, tvMediumSmall, tvSmall;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_font, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ScreenSetting screenSetting = MainActivity.themeMessage.screenSetting;
        OtherUtils.setImage("ic_back.png", (ImageView) view.findViewById(R.id.im_back));
        ((TextView) view.findViewById(R.id.tv_back)).setTextColor(parseColor(screenSetting.colorTvBack));
        ((TextView) view.findViewById(R.id.tv_setting)).setTextColor(parseColor(screenSetting.colorTvSetting));

        view.findViewById(R.id.ll_back).setOnClickListener(this);

        tvShow = view.findViewById(R.id.tv_show);
        tvLarge = view.findViewById(R.id.tv_large);
        tvMediumLarge = view.findViewById(R.id.tv_medium_large);
        tvMedium = view.findViewById(R.id.tv_medium);
        tvMediumSmall = view.findViewById(R.id.tv_medium_small);
        tvSmall = view.findViewById(R.id.tv_small);

        tvLarge.setOnClickListener(this);
        tvMediumLarge.setOnClickListener(this);
        tvMedium.setOnClickListener(this);
        tvMediumSmall.setOnClickListener(this);
        tvSmall.setOnClickListener(this);
        // -1 tells setSize to read the stored size instead of writing one; that path skips
        // updateTv, so updateTv is called next.
        setSize(-1);
        updateTv(ShareM.getTextSize(getContext()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_back) {
            if (getActivity() != null) getActivity().onBackPressed();
        } else {
            // Each button maps to one size, and these values must match the cases in updateTv or
            // no button will be highlighted. Example: tapping tv_medium calls setSize(14), which
            // stores 14, sets the preview to 14sp and highlights tvMedium.
            switch (v.getId()) {
                case R.id.tv_large:
                    setSize(21);
                    break;
                case R.id.tv_small:
                    setSize(8);
                    break;
                case R.id.tv_medium:
                    setSize(14);
                    break;
                case R.id.tv_medium_large:
                    setSize(17);
                    break;
                case R.id.tv_medium_small:
                    setSize(11);
                    break;
            }
        }
    }

    /**
     * A size of -1 only reads the stored size into the preview; any other value is stored, applied
     * in sp and highlighted.
     */
    private void setSize(int size) {
        if (size == -1) {
            tvShow.setTextSize(TypedValue.COMPLEX_UNIT_SP, ShareM.getTextSize(getContext()));
        } else {
            ShareM.putTextSize(getContext(), size);
            tvShow.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            updateTv(size);
        }
    }

    /**
     * All five buttons are first reset to the plain style, so the last pick loses its highlight. A
     * stored size outside the five cases, such as 12, leaves every button plain.
     */
    private void updateTv(int size) {
        tvLarge.setBackgroundColor(parseColor("#EDEDED"));
        tvLarge.setTextColor(Color.BLACK);

        tvMediumLarge.setBackgroundColor(parseColor("#EDEDED"));
        tvMediumLarge.setTextColor(Color.BLACK);

        tvMedium.setBackgroundColor(parseColor("#EDEDED"));
        tvMedium.setTextColor(Color.BLACK);

        tvMediumSmall.setBackgroundColor(parseColor("#EDEDED"));
        tvMediumSmall.setTextColor(Color.BLACK);

        tvSmall.setBackgroundColor(parseColor("#EDEDED"));
        tvSmall.setTextColor(Color.BLACK);
        switch (size) {
            case 21:
                tvLarge.setBackgroundColor(parseColor("#0D8FEC"));
                tvLarge.setTextColor(Color.WHITE);
                break;
            case 17:
                tvMediumLarge.setBackgroundColor(parseColor("#0D8FEC"));
                tvMediumLarge.setTextColor(Color.WHITE);
                break;
            case 14:
                tvMedium.setBackgroundColor(parseColor("#0D8FEC"));
                tvMedium.setTextColor(Color.WHITE);
                break;
            case 11:
                tvMediumSmall.setBackgroundColor(parseColor("#0D8FEC"));
                tvMediumSmall.setTextColor(Color.WHITE);
                break;
            case 8:
                tvSmall.setBackgroundColor(parseColor("#0D8FEC"));
                tvSmall.setTextColor(Color.WHITE);
                break;
        }
    }

}
