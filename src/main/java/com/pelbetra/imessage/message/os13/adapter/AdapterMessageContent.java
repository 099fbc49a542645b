/*
 * Binds a Realm result set of messages to rows built in code, picking the left or right row class
 * by message type. The adapter registers itself as the results' change listener, and on each
 * change it rebuilds the list of day-header ids and checks whether the last row's id moved. If the
 * last row has a non-zero typeMode, its id becomes effectId, and the next bind of that row posts
 * its effect once. The hosting activity drives swipes through setSwipe and onEnd, which reach only
 * rows that are currently attached.
 */
package com.pelbetra.imessage.message.os13.adapter;

import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbetra.imessage.message.os13.custom.list.BaseMessage;
import com.pelbetra.imessage.message.os13.custom.list.MeMessage;
import com.pelbetra.imessage.message.os13.custom.list.YouMessage;
import com.pelbetra.imessage.message.os13.item.ItemMessage;
import com.pelbetra.imessage.message.os13.util.OtherUtils;

import java.util.ArrayList;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * A conversation's messages: received ones on the left, the app's own (sent, outbox, failed) on
 * the right, with a day header on each message that starts a new day. It follows its results,
 * and a message that arrives while it is shown plays its effect once.
 */
public class AdapterMessageContent extends RecyclerView.Adapter<AdapterMessageContent.Holder>
        implements RealmChangeListener<RealmResults<ItemMessage>> {
    /**
     * Inbox messages use TYPE_YOU. Every other Telephony type, such as sent, outbox or failed,
     * falls to TYPE_ME.
     */
    private static final int TYPE_ME = 0, TYPE_YOU = 1;

    /**
     * May be null. getItemCount then reports 0, and newestId and findDates handle it.
     */
    private RealmResults<ItemMessage> arr;
    private MessageClickResult messageClickResult;
    /**
     * Set only in onAttachedToRecyclerView. Until then, padding changes are only stored and
     * shownRows is empty.
     */
    private RecyclerView recyclerView;
    /**
     * Rebuilt whenever the results are set or change, and handed whole to every row on bind, so
     * each row can tell whether its own id starts a day.
     */
    private ArrayList<Long> arrDate = new ArrayList<>();
    /**
     * Kept so that onAttachedToRecyclerView can apply padding set by an earlier updateData call.
     */
    private int topPadding;
    /**
     * The last row's id at the previous check. Only a difference from it in onChange can start an
     * effect.
     */
    private long lastId;
    /** The id of a message that has just arrived and still has to play its effect. */
    private long effectId;

    public AdapterMessageContent(RealmResults<ItemMessage> arr, MessageClickResult messageClickResult) {
        this.messageClickResult = messageClickResult;
        setResults(arr);
    }

    /**
     * New results; the list's first row starts topPadding pixels down, below the top bar.
     */
    public void updateData(RealmResults<ItemMessage> results, int topPadding) {
        this.topPadding = topPadding;
        if (recyclerView != null) recyclerView.setPadding(0, topPadding, 0, recyclerView.getPaddingBottom());
        updateData(results);
    }

    public void updateData(RealmResults<ItemMessage> results) {
        // The old results must stop calling onChange. Otherwise their changes would overwrite
        // lastId, effectId and arrDate for the new conversation.
        if (arr != null) arr.removeChangeListener(this);
        setResults(results);
        notifyDataSetChanged();
    }

    private void setResults(RealmResults<ItemMessage> results) {
        arr = results;
        // Clearing here stops a pending effect from the previous results from playing on a row
        // with the same id.
        effectId = 0;
        if (arr != null) arr.addChangeListener(this);
        // Seeding lastId from the new results means the message already last is not treated as a
        // new arrival on the first onChange.
        lastId = newestId();
        findDates();
    }

    @Override
    public void onChange(RealmResults<ItemMessage> results) {
        long id = newestId();
        // Example: lastId is 41 and a message with id 42 and typeMode 3 is appended. Then effectId
        // becomes 42. If typeMode is 0, effectId is left as it was. A change that leaves the last
        // id the same never sets it.
        if (id != lastId && arr.size() > 0 && arr.get(arr.size() - 1).typeMode != 0) effectId = id;
        lastId = id;
        findDates();
        notifyDataSetChanged();
    }

    private long newestId() {
        // Gives 0 for null or empty results. 0 is also what effectId holds when no effect is
        // pending.
        return arr == null || arr.isEmpty() ? 0 : arr.get(arr.size() - 1).id;
    }

    /** The ids of the messages that start a new day. */
    private void findDates() {
        arrDate = new ArrayList<>();
        if (arr == null) return;
        // Walks all rows on each change, so the cost grows with the conversation's length.
        for (int i = 0; i < arr.size(); i++) {
            // Row 0 is always added. Every later row is added when OtherUtils.equalsDate returns
            // true for its predecessor's date and its own.
            if (i == 0 || OtherUtils.equalsDate(arr.get(i - 1).date, arr.get(i).date)) arrDate.add(arr.get(i).id);
        }
    }

    public void setSwipe(float x) {
        // Only the RecyclerView's current children get the swipe offset. A row attached later gets
        // nothing until the next setSwipe call.
        for (BaseMessage row : shownRows()) row.onChangeSwipe(x);
    }

    public void onEnd() {
        for (BaseMessage row : shownRows()) row.onEnd();
    }

    private ArrayList<BaseMessage> shownRows() {
        ArrayList<BaseMessage> rows = new ArrayList<>();
        if (recyclerView == null) return rows;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            // The instanceof check skips any child that is not a message row instead of failing
            // the cast.
            if (child instanceof BaseMessage) rows.add((BaseMessage) child);
        }
        return rows;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // With clipping off, rows scroll up under the top padding instead of being cut at its
        // edge.
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(0, topPadding, 0, recyclerView.getPaddingBottom());
    }

    @Override
    public int getItemViewType(int position) {
        return arr.get(position).type == Telephony.Sms.MESSAGE_TYPE_INBOX ? TYPE_YOU : TYPE_ME;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are built in code rather than inflated, so they need explicit RecyclerView layout
        // params. These are full width, with height from content.
        BaseMessage row = viewType == TYPE_YOU ? new YouMessage(parent.getContext()) : new MeMessage(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final ItemMessage item = arr.get(position);
        final BaseMessage row = (BaseMessage) holder.itemView;
        // The row gets the whole day-id list and finds its own header from it.
        row.setItemMessage(item, arrDate);
        if (item.id == effectId) {
            // Cleared before posting, so a rebind of the same row from a later
            // notifyDataSetChanged does not play the effect again.
            effectId = 0;
            // Posting waits until the row has been laid out, so the effect runs on a measured
            // view.
            row.post(new Runnable() {
                @Override
                public void run() {
                    row.startEffect(item.typeMode, -1, -1);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return arr == null ? 0 : arr.size();
    }

    class Holder extends RecyclerView.ViewHolder implements BaseMessage.ViewChildClick {
        Holder(BaseMessage itemView) {
            super(itemView);
            itemView.setViewChildClick(this);
        }

        @Override
        public void onChildClick(int id) {
            int position = getAdapterPosition();
            // The position comes from the holder at click time, not from bind. This keeps it
            // correct after inserts.
            if (position != RecyclerView.NO_POSITION) messageClickResult.onItemMessageClick(position, id);
        }

        @Override
        public void onClickEffect(int mode, int x, int y) {
            // Effect taps are forwarded with the row's coordinates and no adapter position.
            messageClickResult.onEffectAction(mode, x, y);
        }
    }

    /**
     * Both callbacks run on the UI thread from row click handlers.
     */
    public interface MessageClickResult {
        void onItemMessageClick(int pos, int idView);

        void onEffectAction(int type, int eX, int eY);
    }
}
