/*
 * Keeps the full list arr and the displayed list shown. filter either points shown back at arr or
 * rebuilds it from the matches, then redraws. Binding, counting and clicks all read shown, so
 * positions always refer to what is on screen.
 */
package com.pelbetra.imessage.message.os13.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.item.ItemContact;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Contact rows, name and number. filter shows those whose name or number contains the text,
 * ignoring case; the empty text shows the whole list, which may still be filling.
 */
public class AdapterContact extends RecyclerView.Adapter<AdapterContact.Holder> {
    private ArrayList<ItemContact> arr;
    /**
     * Same object as arr until a non-empty filter runs; a filtered copy does not see later
     * additions to arr until filter is called again.
     */
    private ArrayList<ItemContact> shown;
    private ContactResult contactResult;

    public AdapterContact(ArrayList<ItemContact> arr, ContactResult contactResult) {
        this.arr = arr;
        this.shown = arr;
        this.contactResult = contactResult;
    }

    public void filter(String text) {
        if (text.isEmpty()) {
            shown = arr;
        } else {
            // Both sides are lowercased in the default locale, e.g. "ann" matches "Anna", and "55"
            // matches a number containing 55.
            String query = text.toLowerCase(Locale.getDefault());
            shown = new ArrayList<>();
            for (ItemContact item : arr) {
                // A null name or number is skipped instead of throwing.
                if ((item.getName() != null && item.getName().toLowerCase(Locale.getDefault()).contains(query))
                        || (item.getNumber() != null && item.getNumber().toLowerCase(Locale.getDefault()).contains(query))) {
                    shown.add(item);
                }
            }
        }
        // A full refresh, since the size and every position may change.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ItemContact item = shown.get(position);
        holder.tvName.setText(item.getName());
        holder.tvNumber.setText(item.getNumber());
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvName, tvNumber;

        Holder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvNumber = itemView.findViewById(R.id.tv_number);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // The item comes from shown, so it matches the filtered row that was tapped.
            if (position != RecyclerView.NO_POSITION) contactResult.onItemContactClick(shown.get(position));
        }
    }

    public interface ContactResult {
        void onItemContactClick(ItemContact itemContact);
    }
}
