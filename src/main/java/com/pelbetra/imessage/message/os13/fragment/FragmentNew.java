/*
 * Composes a new conversation: the user picks recipients in a contact field, and the message list
 * shows either an existing thread's history or the messages stored under thread id -1. onCreate
 * loads contacts on a worker thread and hands them to a handler, which fills the contact list and
 * sets the contact field from the first preset recipient. onDone replaces the recipient list and
 * chooses which messages to show, and onSented leaves the screen after a send. Message taps take
 * two steps: onItemMessageClick stores the position and view id, and onAction uses them and then
 * resets the id.
 */
package com.pelbetra.imessage.message.os13.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbetra.imessage.message.os13.ActivityShowMms;
import com.pelbetra.imessage.message.os13.MainActivity;
import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.SearchContactActivity;
import com.pelbetra.imessage.message.os13.adapter.AdapterContact;
import com.pelbetra.imessage.message.os13.adapter.AdapterMessageContent;
import com.pelbetra.imessage.message.os13.custom.EdtContact;
import com.pelbetra.imessage.message.os13.custom.list.MyListMessage;
import com.pelbetra.imessage.message.os13.dialog.DialogCopy;
import com.pelbetra.imessage.message.os13.item.ItemContact;
import com.pelbetra.imessage.message.os13.item.ItemMessage;
import com.pelbetra.imessage.message.os13.item.ItemThreadMessage;
import com.pelbetra.imessage.message.os13.item.MessageHelper;
import com.pelbetra.imessage.message.os13.media.MediaControl;
import com.pelbetra.imessage.message.os13.theme.ScreenNew;
import com.pelbetra.imessage.message.os13.util.GetMessage;
import com.pelbetra.imessage.message.os13.util.OtherUtils;

import io.realm.RealmResults;

import java.io.Serializable;
import java.util.ArrayList;

public class FragmentNew extends BaseMessageFragment implements View.OnClickListener,
        EdtContact.EdtContactResult, AdapterContact.ContactResult,
        MyListMessage.RecyclerTouchCallBack, AdapterMessageContent.MessageClickResult,
        MediaControl.MediaResult {
    private View vTop;
    private EdtContact edtContact;


    /**
     * The contact adapter shares this list, so rows the handler appends show up after
     * notifyDataSetChanged.
     */
    private ArrayList<ItemContact> arrContact;
    private AdapterContact adapterContact;

    private MyListMessage rvMessage;
    private RealmResults<ItemMessage> arrMessage;
    private AdapterMessageContent adapterMessage;

    private MediaControl mediaControl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Thread id -1 is the same id given to MediaControl in onViewCreated.
        arrMessage = MessageHelper.getAllMessageWithThreadId(MainActivity.realm, -1);
        arrContact = new ArrayList<>();
        // A new list is created only if the base class has none, so a list set before onCreate,
        // with any preset recipients, is kept.
        if (arrSent == null) {
            arrSent = new ArrayList<>();
        }
        // A Handler built here uses the looper of the calling thread, which is the main thread
        // during onCreate, so handleMessage runs on the UI thread.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Contacts are appended to the list, not swapped in.
                arrContact.addAll((ArrayList<ItemContact>) message.obj);
                if (adapterContact != null) {
                    adapterContact.notifyDataSetChanged();
                }
                // With a preset recipient, only the first one is checked. The field shows the
                // first contact PhoneNumberUtils.compare matches, or else the bare number.
                if (arrSent != null && arrSent.size() > 0) {
                    boolean notFound = true;
                    for (ItemContact itemContact : arrContact) {
                        if (PhoneNumberUtils.compare(arrSent.get(0), itemContact.getNumber())) {
                            notFound = false;
                            edtContact.setTextContact(itemContact);
                            break;
                        }
                    }
                    if (notFound) {
                        edtContact.setTextContact(arrSent.get(0));
                    }

                }
                return true;
            }
        });

        // Contacts are read off the main thread. The list and views are touched only through the
        // handler.
        final Context context = getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(1, GetMessage.getAllContact(context)).sendToTarget();
            }
        }).start();
    }

    /**
     * Every stored thread, queried on the first single-recipient onDone and reused after that.
     */
    private RealmResults<ItemThreadMessage> threadMessages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        return inflater.inflate(R.layout.fragment_new, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ScreenNew screenNew = MainActivity.themeMessage.screenNew;
        vTop = view.findViewById(R.id.ll_contact);
        ((TextView) view.findViewById(R.id.tv_new))
                .setTextColor(Color.parseColor(screenNew.colorTvNew));

        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        tvCancel.setTextColor(Color.parseColor(screenNew.colorTvCancel));

        view.findViewById(R.id.v_divider).setBackgroundColor(Color.parseColor(screenNew.colorDivider));
        view.findViewById(R.id.v_divider_1).setBackgroundColor(Color.parseColor(screenNew.colorDivider));

        ((TextView) view.findViewById(R.id.tv_to))
                .setTextColor(Color.parseColor(screenNew.colorTvTo));
        ImageView imAdd = view.findViewById(R.id.im_add);
        imAdd.setOnClickListener(this);
        OtherUtils.setImage("ic_add.png", imAdd);
        RecyclerView rvContact = view.findViewById(R.id.rv_contact);
        adapterContact = new AdapterContact(arrContact, this);
        rvContact.setAdapter(adapterContact);
        rvContact.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false));

        rvMessage = view.findViewById(R.id.rv_message);
        adapterMessage = new AdapterMessageContent(arrMessage, this);
        rvMessage.setAdapter(adapterMessage);
        rvMessage.setRecyclerTouchCallBack(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false);
        layoutManager.setStackFromEnd(true);
        rvMessage.setLayoutManager(layoutManager);


        edtContact = view.findViewById(R.id.edt_contact);
        edtContact.setEdtContactResult(this);
        edtContact.setTextColor(Color.parseColor(screenNew.colorTvContact));
        edtContact.setRv(rvMessage, rvContact, imAdd);
        // Thread id -1 matches the list loaded in onCreate, and this fragment receives onSented
        // itself.
        mediaControl = new MediaControl(this, view, -1, this);
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        // The same near-opaque tint, alpha 245, colours both the top bar and the contact row.
        int color = Color.argb(245, Color.red(activity.color), Color.green(activity.color), Color.blue(activity.color));
        view.findViewById(R.id.rl_top).setBackgroundColor(color);
        vTop.setBackgroundColor(color);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.im_add:
                // Request code 3 comes back to onActivityResult carrying the chosen contact.
                startActivityForResult(new Intent(getContext(), SearchContactActivity.class), 3);
                break;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard from the contact field when the screen stops.
        OtherUtils.closeKeyboard(edtContact.getContext(), edtContact);
    }



    @Override
    public void textFilter(String text) {
        // Narrows the contact list by the typed text, using the adapter's filter.
        adapterContact.filter(text);
    }

    @Override
    public void onDone(ArrayList<String> arrSent) {
        // The list is cleared and refilled rather than replaced, so every holder of the base
        // class's list object sees the new recipients.
        this.arrSent.clear();
        this.arrSent.addAll(arrSent);
        // Only a single recipient is matched against existing threads, so two recipients, for
        // example, skip the lookup and get the thread -1 list.
        if (arrSent.size() == 1) {
            if (threadMessages == null) {
                threadMessages = MainActivity.realm.where(ItemThreadMessage.class).findAll();
            }
            for (ItemThreadMessage threadMessage : threadMessages) {
                if (PhoneNumberUtils.compare(threadMessage.number, arrSent.get(0))) {
                    arrMessage = MessageHelper.getAllMessageWithThreadId(MainActivity.realm, threadMessage.threadId);
                    // The offset adds the size_top_new dimension to the contact row's height, and
                    // a non-empty history jumps to its last message.
                    adapterMessage.updateData(arrMessage, vTop.getHeight() + (int)getResources().getDimension(R.dimen.size_top_new));
                    if (arrMessage != null && arrMessage.size() > 0) {
                        rvMessage.scrollToPosition(arrMessage.size() - 1);
                    }
                    return;
                }
            }
        }
        // No match, or zero or several recipients, falls back to the thread -1 list with no header
        // offset.
        arrMessage = MessageHelper.getAllMessageWithThreadId(MainActivity.realm, -1);
        adapterMessage.updateData(arrMessage);

    }

    @Override
    public void onTouch() {
        // A touch reported through this callback shows the keyboard via the media control.
        mediaControl.showKey();
    }

    @Override
    public void onItemContactClick(ItemContact item) {
        // A tapped contact row fills the contact field.
        edtContact.setTextContact(item);
    }

    @Override
    public void onMove(float x) {
        // The horizontal swipe offset goes to the adapter, and onUp tells it the swipe has ended.
        adapterMessage.setSwipe(x);
    }

    @Override
    public void onUp() {
        adapterMessage.onEnd();
    }

    @Override
    public void onAction(boolean isOpen, boolean isCopy) {
        // The bounds check skips a position that the current list no longer has.
        if (arrMessage != null && arrMessage.size() > pos) {
            ItemMessage message = arrMessage.get(pos);
            if (message != null) {
                // View id 1 can open the message in ActivityShowMms and can copy it with its MMS
                // type. Id 2 only copies, as type 0. Other ids do nothing.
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
        // Resetting the id keeps a later action without a new click from reusing this one.
        idView = 0;


    }

    /**
     * Needs a context, so nothing is shown while the fragment is detached.
     */
    private void showDialogCopy(int type, ItemMessage message) {
        if (getContext() == null) return;
        DialogCopy dialogCopy = new DialogCopy(getContext(), type, message);
        dialogCopy.show();
    }

    @Override
    public void onActionEnd() {
        idView = 0;
    }

    @Override
    public void onItemMessageClick(int pos, int idView) {
        this.pos = pos;
        this.idView = idView;
    }

    @Override
    public void onEffectAction(int type, int eX, int eY) {
        // Effect gestures from the list are forwarded to the media control's page view.
        mediaControl.getPageView().action(type, eX, eY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 returns a Bitmap under "data" to send as an image, and a missing extras
        // bundle shows a toast. Request code 3 returns a serialized contact, and a null intent or
        // extra returns without any change.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                if (data == null || data.getExtras() == null) {
                    Toast.makeText(getContext(), "error", Toast.LENGTH_SHORT).show();
                } else {
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    mediaControl.getImageSend().setImage(bitmap);
                }
            } else if (requestCode == 3) {
                if (data == null) return;
                Serializable serializable = data.getSerializableExtra("data");
                if (serializable == null) return;
                ItemContact itemContact = (ItemContact) serializable;
                // The picked contact fills the field the same way a tapped row does.
                edtContact.setTextContact(itemContact);
            }
        }
    }

    @Override
    public void onSented() {
        // After a send the screen is closed through the back action, but only while the fragment
        // is still attached.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
