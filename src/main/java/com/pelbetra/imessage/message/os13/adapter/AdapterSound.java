/*
 * Lists sounds by name and marks the one whose id equals the selected id. Selection is kept by
 * sound id, not list position. A tap updates that id, rebinds all rows so only the new row shows
 * its check, plays the sound through ImageAndSound and reports the id to the SoundResult.
 */
package com.pelbetra.imessage.message.os13.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.item.ItemSound;
import com.pelbetra.imessage.message.os13.util.ImageAndSound;

import java.util.ArrayList;

/**
 * The message sounds with the chosen one marked. A tap marks the sound, plays it and reports its
 * id.
 */
public class AdapterSound extends RecyclerView.Adapter<AdapterSound.Holder> {
    private ArrayList<ItemSound> arr;
    /**
     * Holds a sound id, not a position. If no item has this id, no row shows a check.
     */
    private int selected;
    private SoundResult soundResult;

    public AdapterSound(ArrayList<ItemSound> arr, int selected, SoundResult soundResult) {
        this.arr = arr;
        this.selected = selected;
        this.soundResult = soundResult;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sound, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ItemSound item = arr.get(position);
        holder.tvName.setText(item.getName());
        // INVISIBLE rather than GONE keeps the check's space, so names stay aligned whether
        // checked or not.
        holder.imCheck.setVisibility(item.getId() == selected ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return arr.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvName;
        ImageView imCheck;

        Holder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            imCheck = itemView.findViewById(R.id.im_check);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Dropped while an update is pending, so a stale tap cannot select the wrong sound.
            if (position == RecyclerView.NO_POSITION) return;
            selected = arr.get(position).getId();
            // All rows are rebound because the previously checked row's position is not tracked.
            notifyDataSetChanged();
            ImageAndSound.playSound(view.getContext(), selected);
            // The listener gets the id after the sound has started, the same value now stored in
            // selected.
            soundResult.onItemSoundClick(selected);
        }
    }

    public interface SoundResult {
        void onItemSoundClick(int sound);
    }
}
