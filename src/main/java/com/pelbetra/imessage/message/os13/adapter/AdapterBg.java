/*
 * Binds each ItemBg as a gradient drawable, built by OtherUtils.initItemBg from its three colors
 * cS, cC and cE. Each holder reports the tapped position to BgResult. The list is held by
 * reference, so the caller's changes show once it notifies the adapter.
 */
package com.pelbetra.imessage.message.os13.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.item.ItemBg;
import com.pelbetra.imessage.message.os13.util.OtherUtils;

import java.util.ArrayList;

/**
 * Gradient swatches; a tap reports the position.
 */
public class AdapterBg extends RecyclerView.Adapter<AdapterBg.Holder> {
    private ArrayList<ItemBg> arr;
    private BgResult bgResult;

    public AdapterBg(ArrayList<ItemBg> arr, BgResult bgResult) {
        this.arr = arr;
        this.bgResult = bgResult;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bg, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ItemBg item = arr.get(position);
        // A new drawable is built on every bind.
        holder.vBg.setBackground(OtherUtils.initItemBg(item.cS, item.cC, item.cE));
    }

    @Override
    public int getItemCount() {
        return arr.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View vBg;

        Holder(View itemView) {
            super(itemView);
            vBg = itemView.findViewById(R.id.v_bg);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION appears while the item is being removed or relaid out; such taps are
            // dropped.
            if (position != RecyclerView.NO_POSITION) bgResult.onItemBgClick(position);
        }
    }

    /**
     * The receiver gets only the position and reads the item from its own list.
     */
    public interface BgResult {
        void onItemBgClick(int position);
    }
}
