/*
 * Shows the info screen for one conversation thread: the name or number and avatar, call and
 * edit-contact actions, a silent switch tied to the thread's hide flag, and a three-column grid of
 * the thread's attachments. The caller passes the thread in through setItemThreadMessage before
 * the view is built, because onViewCreated reads it right away. setRV queries Realm for messages
 * with the thread's threadId and typeMMS 1 on the photo tab or 2 on the file tab, and sends the
 * result to the adapter. Tapping a grid item opens ActivityShowMms with that message's id and
 * thread id.
 */
package com.pelbetra.imessage.message.os13.fragment;

import static android.graphics.Color.parseColor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbetra.imessage.message.os13.ActivityShowMms;
import com.pelbetra.imessage.message.os13.MainActivity;
import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.adapter.AdapterInfoMms;
import com.pelbetra.imessage.message.os13.custom.AvatarMessage;
import com.pelbetra.imessage.message.os13.item.ItemMessage;
import com.pelbetra.imessage.message.os13.item.ItemThreadMessage;
import com.pelbetra.imessage.message.os13.item.ThreadHelper;
import com.pelbetra.imessage.message.os13.theme.ScreenInfo;
import com.pelbetra.imessage.message.os13.util.OtherUtils;

import io.realm.RealmResults;

public class FragmentInfo extends Fragment implements View.OnClickListener, AdapterInfoMms.ItemInfoResult {

    /**
     * The current query result, shared by the adapter and onItemClick; setRV replaces it on every
     * tab change.
     */
    private RealmResults<ItemMessage> arr;

    private ItemThreadMessage itemThreadMessage;
    private TextView tvPhoto, tvFile;
    private boolean isPhoto;
    private AdapterInfoMms infoMmsAdapter;
    private ImageView imSilent;

    /**
     * Must be called before onViewCreated, which reads itemThreadMessage without a null check.
     */
    void setItemThreadMessage(ItemThreadMessage itemThreadMessage) {
        this.itemThreadMessage=itemThreadMessage;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ScreenInfo screenInfo = MainActivity.themeMessage.screenInfo;
        view.findViewById(R.id.rl_top).setBackgroundColor(parseColor(screenInfo.colorBgTop));
        view.findViewById(R.id.ll_contact).setBackgroundColor(parseColor(screenInfo.colorBgContact));
        view.findViewById(R.id.v_divider3).setBackgroundColor(parseColor(screenInfo.colorDivider));
        view.findViewById(R.id.v_divider).setBackgroundColor(parseColor(screenInfo.colorDivider));
        view.findViewById(R.id.v_divider1).setBackgroundColor(parseColor(screenInfo.colorDivider));
        view.findViewById(R.id.v_divider2).setBackgroundColor(parseColor(screenInfo.colorDivider));
        view.findViewById(R.id.ll_silent).setBackgroundColor(parseColor(screenInfo.colorBgSilent));
        ((TextView) view.findViewById(R.id.tv_top)).setTextColor(parseColor(screenInfo.colorTvTop));
        ((TextView) view.findViewById(R.id.tv_done)).setTextColor(parseColor(screenInfo.colorTvDone));
        TextView tvName= view.findViewById(R.id.tv_name_info);
        tvName.setTextColor(parseColor(screenInfo.colorTvName));
        // A thread with an empty name shows its number instead.
        if(itemThreadMessage.name.isEmpty()) tvName.setText(itemThreadMessage.number);
        else tvName.setText(itemThreadMessage.name);
        ((TextView) view.findViewById(R.id.tv_silent)).setTextColor(parseColor(screenInfo.colorTvSilent));

        view.findViewById(R.id.tv_done).setOnClickListener(this);
        ((AvatarMessage) view.findViewById(R.id.im_info)).setImage(itemThreadMessage.uriPhoto, itemThreadMessage.name);

        OtherUtils.setImage("ic_next_thread.png", (ImageView) view.findViewById(R.id.im_next));
        OtherUtils.setImage("ic_call_info.png", (ImageView) view.findViewById(R.id.im_call));
        view.findViewById(R.id.ll_contact).setOnClickListener(this);
        view.findViewById(R.id.im_call).setOnClickListener(this);

        imSilent = view.findViewById(R.id.im_silent);
        imSilent.setOnClickListener(this);
        // With false, setSilent leaves the hide flag alone and only sets the switch image to match
        // it.
        setSilent(false);

        // Set before setRV so that the first query loads the photo tab.
        isPhoto = true;
        tvPhoto = view.findViewById(R.id.tv_photo);
        tvPhoto.setOnClickListener(this);
        tvFile = view.findViewById(R.id.tv_file);
        tvFile.setOnClickListener(this);
        RecyclerView rv = view.findViewById(R.id.rv);
        // setRV runs while infoMmsAdapter is still null, so it only fills arr, and the adapter is
        // then built from that result; later calls send new results through updateData.
        setRV();
        rv.setAdapter(infoMmsAdapter = new AdapterInfoMms(arr, true, this));
        rv.setLayoutManager(new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                Activity activity=getActivity();
                if(activity!=null) activity.onBackPressed();
                break;
            case R.id.ll_contact:
                OtherUtils.contactEdit(getActivity(), itemThreadMessage.name, itemThreadMessage.number);
                break;
            case R.id.im_call:
                OtherUtils.callNumber(getActivity(), itemThreadMessage.number);
                break;
            case R.id.im_silent:
                setSilent(true);
                break;
            case R.id.tv_photo:
                // Tapping the tab that is already selected does nothing, so no new query is run.
                if (!isPhoto) {
                    isPhoto = true;
                    setRV();
                }
                break;
            case R.id.tv_file:
                if (isPhoto) {
                    isPhoto = false;
                    setRV();
                }
                break;
        }
    }

    /**
     * A click first calls ThreadHelper.hideAndShow on the shared Realm; the switch image is then
     * chosen from itemThreadMessage.hide as it stands after that call.
     */
    private void setSilent(boolean isClick) {
        if(isClick) ThreadHelper.hideAndShow(MainActivity.realm, itemThreadMessage);
        if (itemThreadMessage.hide) {
            imSilent.setImageResource(R.drawable.switch_on);
        } else {
            imSilent.setImageResource(R.drawable.switch_off);
        }
    }

    private void setRV() {
        if (isPhoto) {
            tvPhoto.setBackgroundResource(R.drawable.bg_tv_photo_sel);
            tvFile.setBackgroundResource(R.drawable.bg_tv_file_not_sel);
            tvPhoto.setTextColor(Color.WHITE);
            tvFile.setTextColor(getResources().getColor(R.color.color_other));
            // Selects messages in this thread whose typeMMS is 1; the file tab below uses typeMMS
            // 2.
            arr = MainActivity.realm.where(ItemMessage.class).equalTo("threadId", itemThreadMessage.threadId).equalTo("typeMMS", 1).findAll();
        } else {
            tvPhoto.setBackgroundResource(R.drawable.bg_tv_photo_not_sel);
            tvFile.setBackgroundResource(R.drawable.bg_tv_file_sel);
            tvFile.setTextColor(Color.WHITE);
            tvPhoto.setTextColor(getResources().getColor(R.color.color_other));
            arr = MainActivity.realm.where(ItemMessage.class).equalTo("threadId", itemThreadMessage.threadId).equalTo("typeMMS", 2).findAll();
        }
        // Null only on the first call from onViewCreated, before the adapter exists.
        if (infoMmsAdapter != null)
            infoMmsAdapter.updateData(arr);
    }

    @Override
    public void onItemClick(int position) {
        // Uses the same arr the adapter was last given, so the position matches; the intent sends
        // the message id as "data" and its threadId as "data1".
        ItemMessage  item = arr.get(position);
        if(item!=null) {
            Intent intent = new Intent(getContext(), ActivityShowMms.class);
            intent.putExtra("data", item.id);
            intent.putExtra("data1",item.threadId);
            startActivity(intent);
        }
    }
}
