/*
 * Shows the device's contacts in a two-column grid and, when one is tapped, passes its name and
 * number to the media listener as one text. onViewCreated builds the list and adapter empty. A
 * worker thread then loads all contacts, and a Handler made on the main thread receives them,
 * appends them to that same list and refreshes the adapter. The background color comes from the
 * static theme on MainActivity, so that theme must be loaded before the view is created.
 */
package com.pelbetra.imessage.message.os13.fragment.media;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbetra.imessage.message.os13.MainActivity;
import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.adapter.AdapterContactMedia;
import com.pelbetra.imessage.message.os13.item.ItemContact;
import com.pelbetra.imessage.message.os13.util.GetMessage;

import java.util.ArrayList;

public class FragmentContact extends BaseFragment implements AdapterContactMedia.ContactResult {

    private AdapterContactMedia adapterContactMedia;
    /**
     * Shared by the adapter and the handler and filled only by appending, so the adapter sees new
     * rows without being replaced.
     */
    private ArrayList<ItemContact> contacts;

    public FragmentContact() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((View) view.findViewById(R.id.rl_contact)).setBackgroundColor(Color.parseColor(MainActivity.themeMessage.mediaTab.fragContact.colorBg));
        contacts = new ArrayList<>();
        RecyclerView rvContact = view.findViewById(R.id.rv_contact);
        rvContact.setAdapter(adapterContactMedia = new AdapterContactMedia(contacts, this));
        rvContact.setLayoutManager(new GridLayoutManager(view.getContext(), 2, RecyclerView.VERTICAL, false));
        // Built without a Looper argument, so it binds to the calling main thread and its callback
        // runs there, where touching the adapter is allowed.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message message) {
                contacts.addAll((ArrayList<ItemContact>) message.obj);
                adapterContactMedia.notifyDataSetChanged();
                return true;
            }
        });
        final Context context = view.getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The load runs off the main thread, and the handler adds the rows to the list the
                // adapter already holds before notifyDataSetChanged.
                handler.obtainMessage(1, GetMessage.getAllContact(context)).sendToTarget();
            }
        }).start();
    }

    @Override
    public void onItemContactClick(ItemContact entity) {
        // Joins the two fields with a newline, e.g. name "Home" and number "123" become
        // "Home\n123".
        itfMedia.onContactResult(entity.getName() + "\n" + entity.getNumber());
    }
}
