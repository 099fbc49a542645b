/*
 * Shows the images of one emoji set in a five-column grid and sends the tapped image's path to the
 * media listener. The set arrives from newInstance as a single string: either a storage folder
 * path or an asset folder name. onViewCreated starts a worker thread that lists the images and
 * posts them to a main-thread Handler. The handler appends them to the list the adapter already
 * holds, and taps read from that same list, so an index maps to the path shown in that cell.
 */
package com.pelbetra.imessage.message.os13.fragment.media;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.adapter.AdapterEmojiList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FragmentEmojiList extends BaseFragment implements AdapterEmojiList.EmojiListResult {

    /**
     * Key under which newInstance stores the folder path or asset folder name.
     */
    private static final String ARG_POSITION = "position";
    private String path;
    private ArrayList<String> arrPhoto;
    private AdapterEmojiList adapterEmojiList;


    public FragmentEmojiList() {
        // Required empty public constructor
    }

    /**
     * The listener is set on the instance, not stored in the Bundle; only the path travels in the
     * arguments.
     */
    public static FragmentEmojiList newInstance(String path, ItfMedia itfMedia) {
        FragmentEmojiList fragment = new FragmentEmojiList();
        fragment.setItfMedia(itfMedia);
        Bundle args = new Bundle();
        args.putString(ARG_POSITION, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance; a fragment built by the empty constructor
        // alone has none.
        path = getArguments().getString(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_emoji_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        arrPhoto = new ArrayList<>();
        RecyclerView rvEmoji = view.findViewById(R.id.rv_emoji);
        rvEmoji.setAdapter(adapterEmojiList = new AdapterEmojiList(arrPhoto, this));
        rvEmoji.setLayoutManager(new GridLayoutManager(view.getContext(), 5, RecyclerView.VERTICAL, false));
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message message) {
                arrPhoto.addAll((ArrayList<String>) message.obj);
                adapterEmojiList.notifyDataSetChanged();
                return true;
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Leaves without posting when the fragment is no longer attached, so the grid
                // stays empty.
                if (getContext() == null) return;
                // Filled here and handed to the handler, which adds it to the adapter's list.
                final ArrayList<String> found = new ArrayList<>();
                // A path with a slash is a folder on storage, otherwise an asset folder
                if (path.lastIndexOf("/") > 0) {
                    File dir = new File(path);
                    File[] list = dir.listFiles();
                    // A storage folder is listed only when it holds at least two entries, and only
                    // plain files are kept, so subfolders are skipped.
                    if (list != null && list.length > 1) {
                        for (File file : list) {
                            if (file.isFile()) {
                                found.add(file.getPath());
                            }
                        }
                    }
                } else {
                    try {
                        String[] assets = getContext().getAssets().list(path);
                        if (assets != null) {
                            for (String photo : assets) {
                                found.add("file:///android_asset/" + path + "/" + photo);
                            }
                        }
                    } catch (IOException e) {
                        // A failed asset listing still posts the list, empty, so the handler runs
                        // either way.
                        e.printStackTrace();
                    }
                }
                handler.obtainMessage(1, found).sendToTarget();
            }
        }).start();
    }

    @Override
    public void onItemEmojiClick(int pos) {
        // pos is the adapter position, which indexes arrPhoto directly because the adapter was
        // built on this list.
        itfMedia.onPathResult(arrPhoto.get(pos));
    }
}
