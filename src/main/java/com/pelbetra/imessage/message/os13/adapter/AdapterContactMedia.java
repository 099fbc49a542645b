/*
 * Shows each contact as an AvatarMessage built from its photo and name, plus a name label. The
 * label color comes from the theme on every bind. A tap hands the ItemContact itself to
 * ContactResult.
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
import com.pelbetra.imessage.message.os13.custom.AvatarMessage;
import com.pelbetra.imessage.message.os13.item.ItemContact;

import java.util.ArrayList;

/**
 * The contacts tab's grid: avatar and name of each contact.
 */
public class AdapterContactMedia extends RecyclerView.Adapter<AdapterContactMedia.Holder> {
    /**
     * Held by reference; the caller must notify after changing it.
     */
    private ArrayList<ItemContact> arr;
    private ContactResult contactResult;

    public AdapterContactMedia(ArrayList<ItemContact> arr, ContactResult contactResult) {
        this.arr = arr;
        this.contactResult = contactResult;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_media, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ItemContact item = arr.get(position);
        holder.imAvatar.setImage(item.getPhoto(), item.getName());
        holder.tvName.setText(item.getName());
        // MainActivity.themeMessage must be loaded before the grid binds, since its color is read
        // here.
        holder.tvName.setTextColor(Color.parseColor(MainActivity.themeMessage.mediaTab.fragContact.colorTvName));
    }

    @Override
    public int getItemCount() {
        return arr.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AvatarMessage imAvatar;
        TextView tvName;

        Holder(View itemView) {
            super(itemView);
            imAvatar = itemView.findViewById(R.id.im_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Skipped at NO_POSITION, so a tap during a change cannot pick a wrong index.
            if (position != RecyclerView.NO_POSITION) contactResult.onItemContactClick(arr.get(position));
        }
    }

    public interface ContactResult {
        void onItemContactClick(ItemContact itemContact);
    }
}
