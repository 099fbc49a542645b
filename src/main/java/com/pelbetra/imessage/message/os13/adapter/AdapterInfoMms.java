/*
 * Shows the thread's MMS messages from a live RealmResults, which updateData swaps for a new
 * query. Each cell decodes a photo's bytes only when showImage is on and the data exists. In every
 * other case the cell shows the sound image. A tap reports the position.
 */
package com.pelbetra.imessage.message.os13.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.item.ItemMessage;
import com.pelbetra.imessage.message.os13.util.ImageAndSound;

import io.realm.RealmResults;

/**
 * The thread info's grid of photo (typeMMS 1) or file (typeMMS 2) messages. With showImage a
 * photo shows its picture, otherwise every cell shows the file image.
 */
public class AdapterInfoMms extends RecyclerView.Adapter<AdapterInfoMms.Holder> {
    /**
     * May be null; getItemCount then reports zero.
     */
    private RealmResults<ItemMessage> arr;
    private boolean showImage;
    private ItemInfoResult itemInfoResult;

    public AdapterInfoMms(RealmResults<ItemMessage> arr, boolean showImage, ItemInfoResult itemInfoResult) {
        this.arr = arr;
        this.showImage = showImage;
        this.itemInfoResult = itemInfoResult;
    }

    /**
     * Replaces the results wholesale and redraws every cell.
     */
    public void updateData(RealmResults<ItemMessage> results) {
        arr = results;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ItemMessage item = arr.get(position);
        // The bitmap is decoded from the bytes on every bind.
        if (showImage && item.typeMMS == 1 && item.dataMMS != null) {
            holder.im.setImageBitmap(ImageAndSound.byteToBitmap(item.dataMMS));
        } else {
            // Also used for photos when showImage is off, and for photos whose data is null.
            holder.im.setImageResource(R.drawable.im_sound);
        }
    }

    @Override
    public int getItemCount() {
        return arr == null ? 0 : arr.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView im;

        Holder(View itemView) {
            super(itemView);
            im = itemView.findViewById(R.id.im);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // The position indexes the current results, which the receiver must read from the same
            // query.
            if (position != RecyclerView.NO_POSITION) itemInfoResult.onItemClick(position);
        }
    }

    public interface ItemInfoResult {
        void onItemClick(int position);
    }
}
