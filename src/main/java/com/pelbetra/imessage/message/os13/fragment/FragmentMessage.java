/*
 * Shows one conversation, the thread held in MainActivity.itemThreadMessage, and routes taps on
 * its header and its messages. onViewCreated fills the recipient list, header and media control
 * and restores any saved draft. It then loads the thread's messages a moment later into the
 * adapter, which was created with no data. Message taps arrive in two steps: onItemMessageClick
 * records the position and view id, and onAction later acts on them and clears the id. Whatever
 * draft the media control holds when the fragment is destroyed is written back to the store, where
 * onViewCreated looks for it next time.
 */
package com.pelbetra.imessage.message.os13.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbetra.imessage.message.os13.ActivityShowMms;
import com.pelbetra.imessage.message.os13.MainActivity;
import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.adapter.AdapterMessageContent;
import com.pelbetra.imessage.message.os13.custom.AvatarMessage;
import com.pelbetra.imessage.message.os13.custom.list.MyListMessage;
import com.pelbetra.imessage.message.os13.dialog.DialogCopy;
import com.pelbetra.imessage.message.os13.item.ItemMessage;
import com.pelbetra.imessage.message.os13.item.MessageHelper;
import com.pelbetra.imessage.message.os13.item.ThreadHelper;
import com.pelbetra.imessage.message.os13.media.MediaControl;
import com.pelbetra.imessage.message.os13.util.OtherUtils;

import io.realm.RealmResults;

import java.util.ArrayList;

public class FragmentMessage extends BaseMessageFragment implements View.OnClickListener,
        AdapterMessageContent.MessageClickResult, MyListMessage.RecyclerTouchCallBack {
    /**
     * Header bar; its measured height is passed to the adapter once the messages load.
     */
    private View vTop;
    private MyListMessage rvMessage;
    private LinearLayout llMore;
    private ImageView imNext;

    /**
     * Stays null until the delayed load in onViewCreated fills it.
     */
    private RealmResults<ItemMessage> arr;
    private AdapterMessageContent messageAdapter;
    private MediaControl mediaControl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no selected thread nothing here can be built, so the screen is left at once and the
        // return skips all setup.
        if (MainActivity.itemThreadMessage == null) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return;
        } else {
            // The thread id is cast to int for the notification id, which keeps only its low 32
            // bits.
            OtherUtils.removeNotification(view.getContext(),
                    (int) MainActivity.itemThreadMessage.threadId);
        }

        // The base class's recipient list holds only this thread's number.
        arrSent = new ArrayList<>();
        arrSent.add(MainActivity.itemThreadMessage.number);
        vTop = view.findViewById(R.id.rl_tab_message);

        ImageView imBack = view.findViewById(R.id.im_back);
        imBack.setOnClickListener(this);
        OtherUtils.setImage("ic_back.png", imBack);

        AvatarMessage imAvatar = view.findViewById(R.id.im_name);
        imAvatar.setImage(MainActivity.itemThreadMessage.uriPhoto, MainActivity.itemThreadMessage.name);
        imAvatar.setOnClickListener(this);

        TextView tvName = view.findViewById(R.id.tv_name);
        tvName.setTextColor(Color.parseColor(MainActivity.themeMessage.screenMessage.colorTvName));
        // A null or empty contact name falls back to the number as the title.
        if (MainActivity.itemThreadMessage.name != null &&
                !MainActivity.itemThreadMessage.name.isEmpty()) {
            tvName.setText(MainActivity.itemThreadMessage.name);
        } else {
            tvName.setText(MainActivity.itemThreadMessage.number);
        }

        imNext = view.findViewById(R.id.im_next);
        OtherUtils.setImage("ic_next_thread.png", imNext);

        llMore = view.findViewById(R.id.ll_more);
        OtherUtils.setImage("ic_call.png", view.findViewById(R.id.im_call));
        OtherUtils.setImage("ic_info.png", view.findViewById(R.id.im_info));

        ((TextView) view.findViewById(R.id.tv_call)).setTextColor(Color.parseColor(MainActivity.themeMessage.screenMessage.colorTvMore));
        ((TextView) view.findViewById(R.id.tv_info)).setTextColor(Color.parseColor(MainActivity.themeMessage.screenMessage.colorTvMore));
        view.findViewById(R.id.ll_call).setOnClickListener(this);
        view.findViewById(R.id.ll_info).setOnClickListener(this);

        view.findViewById(R.id.v_divider).setBackgroundColor(Color.parseColor(MainActivity.themeMessage.screenMessage.colorDivider));

        // Once a send finishes, the callback scrolls to the newest message.
        mediaControl = new MediaControl(this, view, MainActivity.itemThreadMessage.threadId, new MediaControl.MediaResult() {
            @Override
            public void onSented() {
                rvMessage.scrollToPosition(arr.size() - 1);
            }
        });
        rvMessage = view.findViewById(R.id.rv_message);
        // arr is still null here, and the adapter gets real data in the delayed task below.
        messageAdapter = new AdapterMessageContent(arr, this);
        rvMessage.setAdapter(messageAdapter);
        rvMessage.setRecyclerTouchCallBack(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        layoutManager.setStackFromEnd(true);
        rvMessage.setLayoutManager(layoutManager);

        // A Handler built without a looper binds to the current thread, so the runnable runs on
        // the main thread. After 350 ms the header has usually been laid out, so vTop.getHeight()
        // is no longer 0 as it is before the first layout. The thread is marked read before its
        // messages are queried.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ThreadHelper.readThread(MainActivity.realm, MainActivity.itemThreadMessage);
                arr = MessageHelper.getAllMessageWithThreadId(MainActivity.realm, MainActivity.itemThreadMessage.threadId);
                messageAdapter.updateData(arr, vTop.getHeight());
            }
        }, 350);

        // A saved draft is moved into the input: it is handed to the media control and then
        // deleted from the store, so it survives only if onDestroy writes it back.
        ItemMessage messageDraft = MessageHelper.getMessageDraft(MainActivity.realm, MainActivity.itemThreadMessage.threadId);
        if (messageDraft != null) {
            mediaControl.setMessageDraft(messageDraft);
            MessageHelper.delMessage(MainActivity.realm, messageDraft);
        }
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        // Alpha 245 of 255 keeps the activity colour almost opaque, so 0xFF336699, for example,
        // becomes 0xF5336699.
        int color = Color.argb(245, Color.red(activity.color), Color.green(activity.color), Color.blue(activity.color));
        vTop.setBackgroundColor(color);
    }

    @Override
    public void onClick(View view) {
        // Every action needs the host activity, so clicks are ignored while the fragment is
        // detached.
        MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity == null) return;
        switch (view.getId()) {
            case R.id.im_back:
                mainActivity.onBackPressed();
                break;
            case R.id.ll_info:
                // Info and call both collapse the menu first; info also hides the keyboard before
                // FragmentInfo is added over this fragment.
                onGoneLlMore();
                mediaControl.hideKey();
                FragmentInfo fragmentInfo = new FragmentInfo();
                fragmentInfo.setItemThreadMessage(MainActivity.itemThreadMessage);
                mainActivity.addFragment(this, fragmentInfo, true);
                break;
            case R.id.ll_call:
                onGoneLlMore();
                OtherUtils.callNumber(getActivity(), MainActivity.itemThreadMessage.number);
                break;
            case R.id.im_name:
                // The avatar toggles the call and info menu: opening fades it in and rotates the
                // arrow down, and closing goes through onGoneLlMore.
                if (llMore.getVisibility() == View.GONE) {
                    llMore.setVisibility(View.VISIBLE);
                    OtherUtils.startAnim(getContext(), llMore, android.R.anim.fade_in, false);

                    OtherUtils.startAnim(getContext(), imNext, R.anim.rotate_down, false);
                } else {
                    onGoneLlMore();
                }
                break;
        }
    }

    private void onGoneLlMore() {
        // Only a visible menu is animated, so calling this while the menu is hidden does nothing.
        if (llMore.getVisibility() == View.VISIBLE) {
            OtherUtils.startAnim(getContext(), llMore, android.R.anim.fade_out, true);
            OtherUtils.startAnim(getContext(), imNext, R.anim.rotate_right, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result with request code 2 is handled. Its Bitmap extra under "data"
        // becomes the image to send, and missing extras show an error toast.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                if (data == null || data.getExtras() == null) {
                    Toast.makeText(getContext(), "error", Toast.LENGTH_SHORT).show();
                } else {
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    mediaControl.getImageSend().setImage(bitmap);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mediaControl != null) {
            mediaControl.hideKey();
        }
    }

    @Override
    public void onDestroy() {
        // mediaControl is null if setup returned early. Otherwise any draft still in the input is
        // stored before the fragment goes.
        if (mediaControl != null) {
            ItemMessage message = mediaControl.getMessageDraft();
            if (message != null) {
                MessageHelper.putMessage(MainActivity.realm, message);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onItemMessageClick(int pos, int idView) {
        // Kept in the base class's fields until the gesture completes and onAction reads them.
        this.pos = pos;
        this.idView = idView;
    }

    @Override
    public void onEffectAction(int type, int eX, int eY) {
        // Effect gestures from the list are forwarded to the media control's page view.
        mediaControl.getPageView().action(type, eX, eY);
    }

    @Override
    public void onMove(float x) {
        // The horizontal swipe offset goes to the adapter, and onUp tells it the swipe has ended.
        messageAdapter.setSwipe(x);
    }

    @Override
    public void onUp() {
        messageAdapter.onEnd();
    }

    @Override
    public void onAction(boolean isOpen, boolean isCopy) {
        // The bounds check skips a stale position, for example pos 5 when only 5 messages remain.
        if (arr != null && arr.size() > pos) {
            ItemMessage message = arr.get(pos);
            if (message != null) {
                // View id 1 can open the message in ActivityShowMms by message id and thread id,
                // and can copy it with its MMS type. Id 2 only copies, as type 0. Any other id
                // does nothing.
                switch (idView) {
                    case 1:
                        if (isOpen) {
                            Intent intent = new Intent(getContext(), ActivityShowMms.class);
                            intent.putExtra("data", message.id);
                            intent.putExtra("data1", message.threadId);
                            startActivity(intent);
                        }
                        if (isCopy) {
                            showDialogCopy(message.typeMMS, message);
                        }
                        break;
                    case 2:
                        if (isCopy) {
                            showDialogCopy(0, message);
                        }
                }
            }
        }
        // Clearing the id means a later action without a fresh click matches no case.
        idView = 0;


    }

    @Override
    public void onActionEnd() {
        idView = 0;
    }

    /**
     * Needs a context, so nothing is shown once the fragment is detached.
     */
    private void showDialogCopy(int type, ItemMessage message) {
        if (getContext() == null) return;
        DialogCopy dialogCopy = new DialogCopy(getContext(), type, message);
        dialogCopy.show();
    }
}
