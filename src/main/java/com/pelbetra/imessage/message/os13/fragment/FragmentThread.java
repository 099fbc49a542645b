/*
 * Shows the conversation list from Realm, newest first, and handles search, bulk actions, swipe
 * actions and opening a conversation. The list is an async RealmResults query that search replaces
 * and passes to the adapter. The More dialog switches to a choose mode with a bottom bar for Read
 * All and Delete; the adapter reports selections through onChooseClick, which enables one of the
 * two actions. Deleting removes conversations both from the system SMS/MMS provider, on a worker
 * thread, and from Realm through ThreadHelper, and only when OtherUtils.checkDefault passes.
 * Opening a conversation, whether by tap or by setNumberIntent, stores the thread in the static
 * MainActivity.itemThreadMessage before adding FragmentMessage.
 */
package com.pelbetra.imessage.message.os13.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbetra.imessage.message.os13.MainActivity;
import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.adapter.AdapterThreadMessage;
import com.pelbetra.imessage.message.os13.custom.EdtSearch;
import com.pelbetra.imessage.message.os13.dialog.DialogDelete;
import com.pelbetra.imessage.message.os13.dialog.DialogMore;
import com.pelbetra.imessage.message.os13.item.ItemThreadMessage;
import com.pelbetra.imessage.message.os13.item.ThreadHelper;
import com.pelbetra.imessage.message.os13.util.GetMessage;
import com.pelbetra.imessage.message.os13.util.OtherUtils;

import io.realm.Case;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

/**
 * One onClick handles every button; the adapter and search field report back through their
 * listener interfaces.
 */
public class FragmentThread extends Fragment implements EdtSearch.EDTSearch, View.OnClickListener, AdapterThreadMessage.ListenThreadClick {

    private TextView tvDelete, tvReadAll, tvDone;
    private ImageView imMore, imNew;
    /**
     * Live query results; each search swaps in a new query and gives it to the adapter.
     */
    private RealmResults<ItemThreadMessage> arr;
    private AdapterThreadMessage adapterThreadMessage;
    private EdtSearch edtSearch;
    /**
     * Bottom bar holding Read All and Delete, visible only in choose mode.
     */
    private View vBot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_thread, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        vBot = view.findViewById(R.id.rl_mode_choose);
        tvReadAll = view.findViewById(R.id.tv_read_all);
        tvReadAll.setOnClickListener(this);
        tvDelete = view.findViewById(R.id.tv_del);
        tvDelete.setOnClickListener(this);
        View vBotDivider = view.findViewById(R.id.v_bot_divider);
        ImageView imSearch = view.findViewById(R.id.im_search);
        LinearLayout llSearch = view.findViewById(R.id.ll_search);
        tvDone = view.findViewById(R.id.tv_done);
        tvDone.setOnClickListener(this);
        imMore = view.findViewById(R.id.im_more);
        imMore.setOnClickListener(this);
        imNew = view.findViewById(R.id.im_new);
        imNew.setOnClickListener(this);
        edtSearch = view.findViewById(R.id.edt_search);
        edtSearch.setEdtSearch(this);
        TextView tvMessage = view.findViewById(R.id.tv_message);
        View vDivider = view.findViewById(R.id.v_divider);

        // Every color comes from the current theme's thread-screen settings; a malformed string
        // makes Color.parseColor throw.
        tvDone.setTextColor(Color.parseColor(MainActivity.themeMessage.threadScreen.colorBlue));
        tvReadAll.setTextColor(Color.parseColor(MainActivity.themeMessage.threadScreen.colorBlue));
        tvDelete.setTextColor(Color.parseColor(MainActivity.themeMessage.threadScreen.colorBlue));
        tvMessage.setTextColor(Color.parseColor(MainActivity.themeMessage.threadScreen.colorTvMessage));
        vDivider.setBackgroundColor(Color.parseColor(MainActivity.themeMessage.threadScreen.colorDivider));
        vBotDivider.setBackgroundColor(Color.parseColor(MainActivity.themeMessage.threadScreen.colorDivider));
        vBot.setBackgroundColor(Color.parseColor(MainActivity.themeMessage.threadScreen.colorBgMoreBot));

        OtherUtils.setImage("ic_more.png", imMore);
        OtherUtils.setImage("ic_new.png", imNew);
        imNew.setBackground(OtherUtils.oval(view.getContext(),
                Color.parseColor(MainActivity.themeMessage.threadScreen.colorBlue)
                ,false));
        imMore.setBackground(OtherUtils.oval(view.getContext(),
                Color.parseColor(MainActivity.themeMessage.threadScreen.colorBgMore)
                ,false));

        OtherUtils.setImage("ic_search.png", imSearch);
        llSearch.setBackground(OtherUtils.bgSearch(view.getContext(),
                Color.parseColor(MainActivity.themeMessage.threadScreen.colorBgSearch)
                , true));

        edtSearch.setTextColor(Color.parseColor(MainActivity.themeMessage.threadScreen.colorTvSearch));
        edtSearch.setHintTextColor(Color.parseColor(MainActivity.themeMessage.threadScreen.colorTvHind));

        RecyclerView rv = view.findViewById(R.id.rv_thread);
        // findAllAsync returns at once, and Realm fills the results in the background.
        arr = MainActivity.realm.where(ItemThreadMessage.class).sort("date", Sort.DESCENDING)
                .findAllAsync();
        adapterThreadMessage = new AdapterThreadMessage(arr,this);
        rv.setAdapter(adapterThreadMessage);
        rv.setLayoutManager(new LinearLayoutManager(view.getContext(),
                LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void searchResult(String s) {
        // An empty query restores the same full, date-sorted list built in onViewCreated.
        if (s.isEmpty()) {
            arr = MainActivity.realm.where(ItemThreadMessage.class).sort("date", Sort.DESCENDING)
                    .findAllAsync();
        } else {
            // The or() chain matches a thread whose name, body or number contains the text in any
            // case, so "ann" matches a name "Anna" or a body containing "Annual".
            arr = MainActivity.realm.where(ItemThreadMessage.class)
                    .contains("name", s, Case.INSENSITIVE).or()
                    .contains("body", s, Case.INSENSITIVE).or()
                    .contains("number", s, Case.INSENSITIVE)
                    .sort("date", Sort.DESCENDING)
                    .findAllAsync();
        }
        
        // The search listener is registered before the adapter is created, so a callback in
        // between is skipped here.
        if (adapterThreadMessage != null) adapterThreadMessage.updateData(arr);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_read_all:
                // Alpha 1 works as the enabled flag, since onChooseClick sets either 1 or 0.3.
                if (tvReadAll.getAlpha() == 1 && getContext() != null
                        && OtherUtils.checkDefault(getContext())) {
                    // Only threads in the current results are marked, so with a search active only
                    // the matches are marked read; already read ones are skipped.
                    for (ItemThreadMessage item : arr) {
                        if (item.read == 1) continue;
                        GetMessage.readAllThreadMessage(getContext(), item.threadId);
                        ThreadHelper.readThread(MainActivity.realm, item);
                    }
                    modeDefault();
                }
                break;

            case R.id.tv_del:
                if (tvDelete.getAlpha() == 1 && getContext() != null
                && OtherUtils.checkDefault(getContext())) {
                    // The adapter's selected ids are copied so the worker thread loops over a list
                    // that later changes cannot affect.
                    final ArrayList<Long> arrDelMessage = new ArrayList<>(adapterThreadMessage.getArrId());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (long id : arrDelMessage) {
                                // Each conversation is removed from the system provider by its
                                // thread id.
                                String uriString = "content://mms-sms/conversations/" + id;
                                // If the fragment detaches mid-loop, the remaining ids are skipped
                                // at the provider, though Realm still deletes them.
                                if (getContext() != null) {
                                    getContext().getContentResolver().delete(Uri.parse(uriString),null,null);
                                }
                            }
                        }
                    }).start();
                    // The Realm delete runs on the main thread right away, without waiting for the
                    // provider deletes.
                    ThreadHelper.delThread(MainActivity.realm, arr, arrDelMessage);
                    modeDefault();
                }
                break;

            case R.id.tv_done:
                modeDefault();
                break;

            case R.id.im_more:
                // Open swipe rows are closed before the dialog appears.
                adapterThreadMessage.setCloseSwipe();
                new DialogMore(vBot.getContext(), new DialogMore.MoreResult() {
                    @Override
                    public void onChoose() {
                        modeChoose();
                    }

                    @Override
                    public void onSetting() {
                        openSetting();
                    }
                }).show();
                break;

            case R.id.im_new:
                openNewMessage();
                break;
        }
    }

    private void modeChoose() {
        vBot.setVisibility(View.VISIBLE);
        imMore.setVisibility(View.INVISIBLE);
        imNew.setVisibility(View.INVISIBLE);
        tvDone.setVisibility(View.VISIBLE);
        vBot.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.fade_in));
        tvDone.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.fade_in));
        // Delete starts dimmed and becomes usable only once onChooseClick reports a nonzero value.
        tvDelete.setAlpha(0.3f);
        adapterThreadMessage.setChoose(true);
    }

    /**
     * Leaves choose mode: hides the bottom bar and Done, restores the More and New buttons and
     * turns off adapter selection.
     */
    private void modeDefault() {
        vBot.setVisibility(View.GONE);
        imMore.setVisibility(View.VISIBLE);
        imNew.setVisibility(View.VISIBLE);
        tvDone.setVisibility(View.GONE);
        vBot.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.fade_out));
        tvDone.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.fade_out));
        adapterThreadMessage.setChoose(false);
    }

    @Override
    public void onItemClick(int pos) {
        MainActivity mainActivity = (MainActivity) getActivity();
        ItemThreadMessage item = arr.get(pos);

        // A position that no longer maps to a row, or a detached fragment, opens nothing.
        if (item == null || mainActivity == null) return;

        OtherUtils.closeKeyboard(edtSearch.getContext(), edtSearch);
        // The selected thread reaches FragmentMessage through this static field, so it must be set
        // before the fragment is added.
        MainActivity.itemThreadMessage = item;
        mainActivity.addFragment(this,new FragmentMessage(),true);
    }

    @Override
    public void onSwipeClick(final boolean swipe, final int pos) {
        // The thread is read at the tap, as rows can move before the delay or the dialog ends.
        final ItemThreadMessage item = arr.get(pos);
        // After 200 ms, a swipe toggles the thread's hidden state; otherwise deletion is confirmed
        // in a dialog first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipe) {
                    ThreadHelper.hideAndShow(MainActivity.realm, item);
                } else {
                    if (getContext() != null && OtherUtils.checkDefault(getContext())) {
                        new DialogDelete(getContext(), getString(R.string.content_del_thread)
                                , new DialogDelete.DialogDelResult() {
                            @Override
                            public void onDel() {
                                // The provider delete runs only for a non-null item.
                                if (item != null) {
                                    // The id is copied into a final local so the worker thread
                                    // does not touch the Realm object.
                                    final long idDel = item.threadId;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String uriString = "content://mms-sms/conversations/" + idDel;
                                            if (getContext() != null) {
                                                getContext().getContentResolver().delete(Uri.parse(uriString),null,null);
                                            }
                                        }
                                    }).start();
                                }

                                // Removes the thread from Realm on the main thread while the
                                // provider delete runs separately.
                                ThreadHelper.delThread(MainActivity.realm, item);
                            }

                            @Override
                            public void onCancel() {
                            }
                        }).show();
                    }
                }
            }
        },200);
    }

    @Override
    public void onChooseClick(int pos) {
        // A value of 0 enables Read All and dims Delete; any other value does the opposite, so
        // only one action is enabled at a time.
        if (pos == 0) {
            tvDelete.setAlpha(0.3f);
            tvReadAll.setAlpha(1);
        } else {
            tvDelete.setAlpha(1);
            tvReadAll.setAlpha(0.3f);
        }
    }

    private void openNewMessage() {
        // The keyboard is closed before each screen change, as in onItemClick and openSetting.
        OtherUtils.closeKeyboard(edtSearch.getContext(), edtSearch);
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null)
            mainActivity.addFragment(this,new FragmentNew(),false);
    }

    private void openSetting() {
        OtherUtils.closeKeyboard(edtSearch.getContext(), edtSearch);
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null)
            mainActivity.addFragment(this,new FragmentSetting(),false);
    }

    /**
     * After 200 ms, opens the first loaded thread whose number PhoneNumberUtils.compare matches, a
     * comparison that allows for formatting differences; if none matches, a new-message screen
     * opens with the number filled in.
     */
    public void setNumberIntent(final String num) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity == null) return;
                // The results iterated are those loaded when the delay ends; if none are loaded
                // yet, the new-message screen opens.
                for (ItemThreadMessage item : arr) {
                    if (item != null && PhoneNumberUtils.compare(num, item.number)) {
                        MainActivity.itemThreadMessage = item;
                        mainActivity.addFragment(FragmentThread.this, new FragmentMessage(), true);
                        return;
                    }
                }

                FragmentNew fragmentNew = new FragmentNew();
                fragmentNew.setNum(num);
                mainActivity.addFragment(FragmentThread.this, fragmentNew, false);
            }
        },200);
    }

    /**
     * Opens the thread with this id after 200 ms; unlike the number overload it has no fallback
     * when no thread matches.
     */
    public void setNumberIntent(final long threadId) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity == null) return;
                for (ItemThreadMessage item : arr) {
                    if (item != null && threadId == item.threadId) {
                        MainActivity.itemThreadMessage = item;
                        try {
                            mainActivity.addFragment(FragmentThread.this, new FragmentMessage(), true);
                        } catch (IllegalStateException ignored) {}
                        return;
                    }
                }
            }
        },200);
    }
}
