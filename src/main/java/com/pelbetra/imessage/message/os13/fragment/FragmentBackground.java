/*
 * Shows a four-column grid of gradients from OtherUtils.getArrBg and a pick-photo row, coloured
 * from the theme's screenSetting. A grid tap copies the item's three colours and angle into a
 * fresh ItemBg. A photo arrives later through setBitmap, after MainActivity's pickImage and crop,
 * and is stored as bytes. Both go through saveBg: one Realm transaction deletes every stored
 * ItemBg and inserts the new one, then the activity is asked to restart. It needs
 * MainActivity.themeMessage and MainActivity.realm set before the view is created.
 */
package com.pelbetra.imessage.message.os13.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbetra.imessage.message.os13.MainActivity;
import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.adapter.AdapterBg;
import com.pelbetra.imessage.message.os13.item.ItemBg;
import com.pelbetra.imessage.message.os13.theme.ScreenSetting;
import com.pelbetra.imessage.message.os13.util.ImageAndSound;
import com.pelbetra.imessage.message.os13.util.OtherUtils;

import java.util.ArrayList;

/**
 * The background screen: a gradient from the list, or a photo picked and cropped through
 * MainActivity. The choice replaces the stored background and the activity restarts to show it.
 */
public class FragmentBackground extends Fragment implements View.OnClickListener, AdapterBg.BgResult {
    private ArrayList<ItemBg> arr;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_background, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // themeMessage must be non-null here. Color.parseColor below throws on a malformed colour
        // string.
        ScreenSetting screenSetting = MainActivity.themeMessage.screenSetting;
        OtherUtils.setImage("ic_back.png", view.findViewById(R.id.im_back));
        OtherUtils.setImage("ic_next_thread.png", view.findViewById(R.id.im_next_pick));
        ((TextView) view.findViewById(R.id.tv_back)).setTextColor(Color.parseColor(screenSetting.colorTvBack));
        ((TextView) view.findViewById(R.id.tv_setting)).setTextColor(Color.parseColor(screenSetting.colorTvSetting));
        ((TextView) view.findViewById(R.id.tv_pick)).setTextColor(Color.parseColor(screenSetting.colorTvSetting));
        view.findViewById(R.id.v_divider).setBackgroundColor(Color.parseColor(screenSetting.colorDivider));
        view.findViewById(R.id.ll_back).setOnClickListener(this);
        view.findViewById(R.id.ll_pick).setOnClickListener(this);
        // arr is kept so onItemBgClick can map the adapter position back to its item.
        arr = OtherUtils.getArrBg();
        RecyclerView rv = view.findViewById(R.id.rv_bg);
        rv.setAdapter(new AdapterBg(arr, this));
        rv.setLayoutManager(new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false));
    }

    @Override
    public void onClick(View view) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        // Any other click, which here means ll_back, acts as the back button.
        if (view.getId() == R.id.ll_pick) activity.pickImage();
        else activity.onBackPressed();
    }

    @Override
    public void onItemBgClick(int position) {
        ItemBg item = arr.get(position);
        // A new ItemBg takes only the gradient fields, cS, cC, cE and angle, and data is not set.
        ItemBg bg = new ItemBg();
        bg.cS = item.cS;
        bg.cC = item.cC;
        bg.cE = item.cE;
        bg.angle = item.angle;
        saveBg(bg);
    }

    /**
     * The cropped photo from MainActivity.
     */
    public void setBitmap(Bitmap bitmap) {
        // A null bitmap is ignored and the stored background stays.
        if (bitmap == null) return;
        ItemBg bg = new ItemBg();
        // Only data is set; the gradient fields keep their defaults.
        bg.data = ImageAndSound.bitmapToByte(bitmap);
        saveBg(bg);
    }

    private void saveBg(ItemBg bg) {
        MainActivity.realm.beginTransaction();
        // Deleting all and inserting in one transaction replaces the background in a single
        // commit, leaving only the new record.
        MainActivity.realm.where(ItemBg.class).findAll().deleteAllFromRealm();
        MainActivity.realm.copyToRealm(bg);
        MainActivity.realm.commitTransaction();
        MainActivity activity = (MainActivity) getActivity();
        // If the fragment is detached, the choice is still stored but no restart is triggered
        // here.
        if (activity != null) activity.restartActivity();
    }
}
