/*
 * Shows each kaomoji string of a list as one text row and passes the tapped string to the
 * KaoResult given at construction. The text colour comes from the shared theme on each bind, so a
 * theme change shows once rows are rebound.
 */
package com.pelbetra.imessage.message.os13.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbetra.imessage.message.os13.MainActivity;
import com.pelbetra.imessage.message.os13.R;

import java.util.ArrayList;

/**
 * The kaomoji of one group; a tap hands the string on.
 */
public class AdapterKao extends RecyclerView.Adapter<AdapterKao.Holder> {
    /**
     * The adapter keeps this list rather than a copy, so a change to it shows only after a notify
     * call.
     */
    private ArrayList<String> arr;
    private KaoResult kaoResult;

    public AdapterKao(ArrayList<String> arr, KaoResult kaoResult) {
        this.arr = arr;
        this.kaoResult = kaoResult;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_kao, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.tv.setText(arr.get(position));
        // Color.parseColor throws IllegalArgumentException if the theme's colour string cannot be
        // parsed.
        holder.tv.setTextColor(Color.parseColor(MainActivity.themeMessage.mediaTab.fragContact.colorTvName));
    }

    @Override
    public int getItemCount() {
        return arr.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv;

        Holder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_kao);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is NO_POSITION while an update is still pending, and such a tap
            // is dropped rather than reading the wrong entry.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) kaoResult.onDataKao(arr.get(position));
        }
    }

    /**
     * The item's text is passed as-is, so a caller gets exactly the string shown in the row.
     */
    public interface KaoResult {
        void onDataKao(String data);
    }
}
