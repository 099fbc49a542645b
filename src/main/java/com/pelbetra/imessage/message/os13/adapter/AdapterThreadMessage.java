/*
 * Shows conversation threads from Realm results with theme colours, unread dot, hidden label and
 * relative time. Each row has a front layer that a horizontal drag slides left to reveal
 * Hide/Unhide and Delete. At most one row is tracked open in openHolder, and opening or tapping
 * elsewhere closes it. In choose mode, touches do not slide and taps toggle thread ids in arrId.
 * The adapter listens to its results and rebinds everything on each change.
 */
package com.pelbetra.imessage.message.os13.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbetra.imessage.message.os13.MainActivity;
import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.custom.AvatarMessage;
import com.pelbetra.imessage.message.os13.item.ItemThreadMessage;
import com.pelbetra.imessage.message.os13.theme.ScreenThread;
import com.pelbetra.imessage.message.os13.util.OtherUtils;

import java.util.ArrayList;
import java.util.Calendar;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * The thread list. A row slides sideways to show its two actions, hide/unhide and delete; in
 * choose mode a tap selects or unselects it. It follows its results.
 */
public class AdapterThreadMessage extends RecyclerView.Adapter<AdapterThreadMessage.Holder>
        implements RealmChangeListener<RealmResults<ItemThreadMessage>> {
    private RealmResults<ItemThreadMessage> arr;
    private ListenThreadClick listenThreadClick;
    /**
     * While true, dragging is off, every row shows its choose icon and taps toggle selection.
     */
    private boolean choose;
    /**
     * Thread ids in tap order. It is cleared whenever choose mode is switched either way.
     */
    private ArrayList<Long> arrId = new ArrayList<>();
    /**
     * The one row left slid open, or null. It is reset on data swap and mode change, so a recycled
     * holder does not stay open for a different thread.
     */
    private Holder openHolder;

    public AdapterThreadMessage(RealmResults<ItemThreadMessage> arr, ListenThreadClick listenThreadClick) {
        this.listenThreadClick = listenThreadClick;
        this.arr = arr;
        // The adapter stays registered until updateData swaps the results.
        arr.addChangeListener(this);
    }

    public void updateData(RealmResults<ItemThreadMessage> results) {
        // Unhooking first stops the old results from triggering refreshes on the new list.
        arr.removeChangeListener(this);
        arr = results;
        arr.addChangeListener(this);
        // Closed before rebinding, so the open holder's stale offset is cleared.
        setCloseSwipe();
        notifyDataSetChanged();
    }

    @Override
    public void onChange(RealmResults<ItemThreadMessage> results) {
        notifyDataSetChanged();
    }

    public void setCloseSwipe() {
        if (openHolder != null) openHolder.slide(0);
        openHolder = null;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
        arrId.clear();
        setCloseSwipe();
        notifyDataSetChanged();
    }

    /** The thread ids chosen. */
    public ArrayList<Long> getArrId() {
        return arrId;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thread, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ItemThreadMessage item = arr.get(position);
        Context context = holder.itemView.getContext();
        ScreenThread screen = MainActivity.themeMessage.threadScreen;
        // Each bind resets the slide, because a recycled view may come from an open row.
        holder.llFront.setTranslationX(0);
        holder.llAction.setVisibility(View.INVISIBLE);
        holder.imAvatar.setImage(item.uriPhoto, item.name);
        // Falls back to the number when the name is null or empty.
        holder.tvName.setText(item.name == null || item.name.isEmpty() ? item.number : item.name);
        holder.tvName.setTextColor(Color.parseColor(screen.colorTvMessage));
        holder.tvContent.setText(item.body);
        holder.tvContent.setTextColor(Color.parseColor(screen.colorTvHind));
        holder.tvTime.setText(time(context, item.date));
        holder.tvTime.setTextColor(Color.parseColor(screen.colorTvHind));
        // A fresh oval drawable is built on every bind, in the theme's blue.
        holder.vUnread.setBackground(OtherUtils.oval(context, Color.parseColor(screen.colorBlue), false));
        holder.vUnread.setVisibility(item.read == 0 ? View.VISIBLE : View.INVISIBLE);
        holder.tvHidden.setVisibility(item.hide ? View.VISIBLE : View.GONE);
        holder.tvHide.setText(item.hide ? "Unhide" : "Hide");
        holder.vDivider.setBackgroundColor(Color.parseColor(screen.colorDivider));
        holder.imChoose.setVisibility(choose ? View.VISIBLE : View.GONE);
        // contains compares boxed Long values with equals, so ids match by value.
        holder.imChoose.setImageResource(arrId.contains(item.threadId) ? R.drawable.ic_sent : R.drawable.ic_cycle);
    }

    /**
     * The hour for today, "Yesterday", the day within a week, else the date.
     */
    static String time(Context context, long date) {
        // Both calendars use the device's default time zone. today is truncated to midnight below.
        Calendar today = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // Fixed at 24 hours, so on a daylight-saving day the boundaries shift by the clock change.
        long dayMs = 24 * 60 * 60 * 1000L;
        if (date >= today.getTimeInMillis()) return OtherUtils.longToHour(date);
        // Example: today's midnight is M. A date at M minus 3 hours is before M and within one day
        // of it, so it shows Yesterday.
        if (date >= today.getTimeInMillis() - dayMs) return context.getString(R.string.yesterday);
        // Example: a date at 10:00 four days before M falls within 6 days of M, so its weekday
        // name is shown. Anything older gets the full date.
        if (date >= today.getTimeInMillis() - 6 * dayMs)
            return OtherUtils.dayToString(context, calendar.get(Calendar.DAY_OF_WEEK));
        // Day and month are passed through setNum, and month gets +1 because Calendar months start
        // at 0.
        return OtherUtils.setNum(calendar.get(Calendar.DAY_OF_MONTH)) + "/" + OtherUtils.setNum(calendar.get(Calendar.MONTH) + 1)
                + "/" + calendar.get(Calendar.YEAR);
    }

    @Override
    public int getItemCount() {
        return arr.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {
        View llFront, llAction, vUnread, vDivider;
        AvatarMessage imAvatar;
        ImageView imChoose;
        TextView tvName, tvContent, tvTime, tvHidden, tvHide;
        /**
         * xDown and yDown are screen coordinates from ACTION_DOWN. startX is the front layer's
         * offset then, so a drag can continue from an open row.
         */
        private float xDown, yDown, startX;
        /**
         * True once the gesture has been taken as a horizontal slide.
         */
        private boolean sliding;

        @SuppressLint("ClickableViewAccessibility")
        Holder(View itemView) {
            super(itemView);
            llFront = itemView.findViewById(R.id.ll_front);
            llAction = itemView.findViewById(R.id.ll_action);
            vUnread = itemView.findViewById(R.id.v_unread);
            vDivider = itemView.findViewById(R.id.v_divider);
            imAvatar = itemView.findViewById(R.id.im_avatar);
            imChoose = itemView.findViewById(R.id.im_choose);
            tvName = itemView.findViewById(R.id.tv_name);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvHidden = itemView.findViewById(R.id.tv_hidden);
            tvHide = itemView.findViewById(R.id.tv_hide);
            // llFront gets both listeners. onTouch returns false until sliding starts, so a plain
            // tap still reaches onClick.
            llFront.setOnClickListener(this);
            llFront.setOnTouchListener(this);
            tvHide.setOnClickListener(this);
            itemView.findViewById(R.id.tv_delete).setOnClickListener(this);
        }

        /** Moves the row to x (0 closed, minus the actions' width open). */
        void slide(float x) {
            llFront.setTranslationX(x);
            // The actions stay INVISIBLE when closed, so they are neither seen nor tappable behind
            // the front layer.
            llAction.setVisibility(x == 0 ? View.INVISIBLE : View.VISIBLE);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // In choose mode every touch goes to the normal click handling.
            if (choose) return false;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    xDown = event.getRawX();
                    yDown = event.getRawY();
                    startX = llFront.getTranslationX();
                    sliding = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - xDown;
                    int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                    // The slide starts only after the finger passes the system touch slop
                    // horizontally and moves more across than down. This leaves vertical drags to
                    // the list's scrolling.
                    if (!sliding && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(event.getRawY() - yDown)) {
                        sliding = true;
                        // Stops the RecyclerView from taking the gesture as a scroll once the
                        // slide has begun.
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        // Closing another open row keeps openHolder to a single row.
                        if (openHolder != null && openHolder != this) setCloseSwipe();
                    }
                    // Clamped to the range from minus the action width to 0. Example: width 200,
                    // startX 0 and dx -250 give -200, and dx +40 gives 0.
                    if (sliding) slide(Math.max(-llAction.getWidth(), Math.min(0, startX + dx)));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!sliding) break;
                    // Snaps past the halfway point. Example: width 200 and offset -130 give -130 <
                    // -100, so the row opens to -200. At -90 it closes to 0.
                    boolean open = llFront.getTranslationX() < -llAction.getWidth() / 2f;
                    slide(open ? -llAction.getWidth() : 0);
                    openHolder = open ? this : null;
                    // Consuming the up event after a slide keeps it from also counting as a click.
                    return true;
            }
            return sliding;
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            // The Hide/Unhide label and Delete both close the row before reporting. true means the
            // hide action was tapped.
            if (view.getId() == R.id.tv_hide || view.getId() == R.id.tv_delete) {
                setCloseSwipe();
                listenThreadClick.onSwipeClick(view.getId() == R.id.tv_hide, position);
            } else if (openHolder != null) {
                // While any row is open, a tap on a row's front only closes it and does nothing
                // else.
                setCloseSwipe();
            } else if (choose) {
                Long threadId = arr.get(position).threadId;
                // remove(Object) returns false when the id was absent, so one call either
                // unselects or adds.
                if (!arrId.remove(threadId)) arrId.add(threadId);
                notifyItemChanged(position);
                // Despite the parameter name, this passes the number of chosen threads.
                listenThreadClick.onChooseClick(arrId.size());
            } else {
                listenThreadClick.onItemClick(position);
            }
        }
    }

    public interface ListenThreadClick {
        void onItemClick(int pos);

        void onSwipeClick(boolean swipe, int pos);

        void onChooseClick(int pos);
    }
}
