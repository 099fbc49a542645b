/*
 * Shows downloadable items as a grid of thumbnails and names, with a download icon while the item
 * has a data link. A tap reports only the position, so the caller must read the item from its own
 * list. Thumbnails load through Glide on each bind.
 */
package com.pelbetra.imessage.message.os13.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.item.ItemEmojiOnline;

import java.util.ArrayList;

/**
 * A grid of themes (or emoji sets): thumbnail, name, and a download mark while there is a link.
 */
public class AdapterTheme extends RecyclerView.Adapter<AdapterTheme.Holder> {
    /**
     * Not copied. The caller must call a notify method after changing it.
     */
    private ArrayList<ItemEmojiOnline> arr;
    private ThemeResult themeResult;

    public AdapterTheme(ArrayList<ItemEmojiOnline> arr, ThemeResult themeResult) {
        this.arr = arr;
        this.themeResult = themeResult;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ItemEmojiOnline item = arr.get(position);
        // Glide replaces any earlier request on this ImageView, so a recycled row does not keep
        // showing the previous item's thumbnail once its new load starts.
        Glide.with(holder.imThumb).load(item.getImage_thumb_theme()).into(holder.imThumb);
        holder.tvName.setText(item.getName_emoji());
        // Only null hides the mark. An empty link string still shows it, and GONE lets the name
        // take the space.
        holder.imDownload.setVisibility(item.getLink_file_data() != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return arr.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imThumb, imDownload;
        TextView tvName;

        Holder(View itemView) {
            super(itemView);
            imThumb = itemView.findViewById(R.id.im_thumb);
            imDownload = itemView.findViewById(R.id.im_download);
            tvName = itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Only the position goes out, read at tap time. The listener looks up the item in the
            // same list.
            if (position != RecyclerView.NO_POSITION) themeResult.onResultTheme(position);
        }
    }

    public interface ThemeResult {
        void onResultTheme(int pos);
    }
}
