/*
 * Glide loads each string in the list into the cell's ImageView. A tap reports the position to
 * EmojiListResult. The cell layout comes from layout(), which a subclass overrides to change the
 * cell while reusing binding and clicks.
 */
package com.pelbetra.imessage.message.os13.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelbetra.imessage.message.os13.R;

import java.util.ArrayList;

/**
 * The images of one emoji set: asset URLs (file:///android_asset/...) or file paths.
 */
public class AdapterEmojiList extends RecyclerView.Adapter<AdapterEmojiList.Holder> {
    private ArrayList<String> arr;
    private EmojiListResult emojiListResult;

    public AdapterEmojiList(ArrayList<String> arr, EmojiListResult emojiListResult) {
        this.arr = arr;
        this.emojiListResult = emojiListResult;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout(), parent, false));
    }

    /**
     * Package-private, so only classes in this package can override it; AdapterImage returns
     * item_image.
     */
    int layout() {
        return R.layout.item_emoji;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Glide replaces any earlier request on the same ImageView, so a recycled cell does not
        // show the old image.
        Glide.with(holder.im).load(arr.get(position)).into(holder.im);
    }

    @Override
    public int getItemCount() {
        return arr.size();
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
            // The receiver maps the position back to its own list.
            if (position != RecyclerView.NO_POSITION) emojiListResult.onItemEmojiClick(position);
        }
    }

    public interface EmojiListResult {
        void onItemEmojiClick(int pos);
    }
}
