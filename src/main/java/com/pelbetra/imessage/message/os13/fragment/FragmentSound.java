/*
 * Shows a list of notification sounds and saves the one the user picks. onViewCreated applies
 * theme colors, builds the list, and hands it to AdapterSound together with the currently stored
 * choice, so the adapter starts from that choice. When an entry is picked, the adapter calls back
 * onItemSoundClick, which stores that entry's id through ShareM at once. There is no separate save
 * step.
 */
package com.pelbetra.imessage.message.os13.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbetra.imessage.message.os13.MainActivity;
import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.adapter.AdapterSound;
import com.pelbetra.imessage.message.os13.item.ItemSound;
import com.pelbetra.imessage.message.os13.theme.ScreenSetting;
import com.pelbetra.imessage.message.os13.util.OtherUtils;
import com.pelbetra.imessage.message.os13.util.ShareM;

import java.util.ArrayList;

/**
 * Serves as both the back-button listener and the adapter's selection callback.
 */
public class FragmentSound extends Fragment implements View.OnClickListener, AdapterSound.SoundResult {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sound, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the same static theme as the settings screen, which must be set before this view is
        // built.
        ScreenSetting screenSetting = MainActivity.themeMessage.screenSetting;
        OtherUtils.setImage("ic_back.png", view.findViewById(R.id.im_back));
        ((TextView) view.findViewById(R.id.tv_back)).setTextColor(Color.parseColor(screenSetting.colorTvBack));
        ((TextView) view.findViewById(R.id.tv_setting)).setTextColor(Color.parseColor(screenSetting.colorTvSetting));
        // The back row is the only view registered with onClick.
        view.findViewById(R.id.ll_back).setOnClickListener(this);
        AdapterSound adapterSound;
        // -2 is silent, -1 the system default sound
        ArrayList<ItemSound> arrSound = new ArrayList<>();
        arrSound.add(new ItemSound(-2, getString(R.string.silent)));
        arrSound.add(new ItemSound(-1, getString(R.string.default_sound)));
        // The remaining entries use raw resource ids, so the stored value is either one of the two
        // special ids above or a raw resource id.
        arrSound.add(new ItemSound(R.raw.appointed, "appointed"));
        arrSound.add(new ItemSound(R.raw.are_you_kidding, "are_you_kidding"));
        arrSound.add(new ItemSound(R.raw.bullfrog, "bullfrog"));
        arrSound.add(new ItemSound(R.raw.capisci, "capisci"));
        arrSound.add(new ItemSound(R.raw.chin_up, "chin_up"));
        arrSound.add(new ItemSound(R.raw.confident, "confident"));
        arrSound.add(new ItemSound(R.raw.filling_your_inbox, "filling_your_inbox"));
        arrSound.add(new ItemSound(R.raw.hide_and_seek, "hide_and_seek"));
        arrSound.add(new ItemSound(R.raw.horse_whinnies, "horse_whinnies"));
        arrSound.add(new ItemSound(R.raw.martian_gun, "martian_gun"));
        arrSound.add(new ItemSound(R.raw.not_bad, "not_bad"));
        arrSound.add(new ItemSound(R.raw.plucky, "plucky"));
        arrSound.add(new ItemSound(R.raw.quite_impressed, "quite_impressed"));
        arrSound.add(new ItemSound(R.raw.relentless, "relentless"));
        arrSound.add(new ItemSound(R.raw.ringtone_iphone, "ringtone_iphone"));
        arrSound.add(new ItemSound(R.raw.stairs, "stairs"));
        arrSound.add(new ItemSound(R.raw.swoosh_imessage, "swoosh_imessage"));
        // The stored sound id is passed in so the adapter can start with the saved choice; after a
        // reset it is -1, the default entry.
        adapterSound = new AdapterSound(arrSound, ShareM.getEnableSound(getContext()), this);
        RecyclerView rvSound = view.findViewById(R.id.rv_sound);
        rvSound.setAdapter(adapterSound);
        // Vertical, non-reversed list.
        rvSound.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Any click here means back, because only ll_back is wired to this listener.
     */
    @Override
    public void onClick(View v) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Called by AdapterSound with the chosen id (-2, -1 or a raw resource id) and written straight
     * to storage.
     */
    @Override
    public void onItemSoundClick(int sound) {
        ShareM.putEnableSound(getContext(), sound);
    }
}
