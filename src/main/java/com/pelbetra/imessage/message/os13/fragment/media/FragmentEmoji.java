/*
 * Builds the emoji tab: a list of emoji sets, each with a name and an icon image, shown as tabs
 * over a ViewPager whose pages come from PagerEmoji. Four sets point at bundled asset images.
 * Further sets are found by scanning one folder per set under the app's hidden .emoji directory on
 * external storage. The add button only forwards to the media listener's onAddEmoji.
 */
package com.pelbetra.imessage.message.os13.fragment.media;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.adapter.PagerEmoji;
import com.pelbetra.imessage.message.os13.item.ItemEmoji;
import com.pelbetra.imessage.message.os13.util.OtherUtils;

import java.io.File;
import java.util.ArrayList;

public class FragmentEmoji extends BaseFragment implements View.OnClickListener {
    private String path;
    private ArrayList<ItemEmoji> arr;

    public FragmentEmoji() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_emoji, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets found under this folder come after the four bundled ones, so their tab positions
        // start at index 4.
        path = Environment.getExternalStorageDirectory() + "/Android/data/" + view.getContext().getPackageName() + "/.emoji";
        arr = new ArrayList<>();
        arr.add(new ItemEmoji("emoji1", "file:///android_asset/emoji1/101-nerd-8.png"));
        arr.add(new ItemEmoji("emoji2", "file:///android_asset/emoji2/001-happy-18.png"));
        arr.add(new ItemEmoji("emoji3", "file:///android_asset/emoji3/1.png"));
        arr.add(new ItemEmoji("buble", "file:///android_asset/buble/adult_emo_217.png"));
        File fP = new File(path);
        if (fP.exists()) {
            File[] folders = fP.listFiles();
            // listFiles returns null when the path is not a readable directory, so both levels
            // check for null.
            if (folders != null && folders.length > 0) {
                for (File file : folders) {
                    File[] f = file.listFiles();
                    // A set folder is taken only with at least two entries; its icon is the first
                    // entry when that is a file, otherwise the second entry.
                    if (f != null && f.length > 1) {
                        String path;
                        if (f[0].isFile()) {
                            path = f[0].getPath();
                        } else {
                            path = f[1].getPath();
                        }
                        arr.add(new ItemEmoji(file.getName(), path));
                    }
                }
            }
        }
        ImageView imAdd = view.findViewById(R.id.im_add);
        imAdd.setOnClickListener(this);
        OtherUtils.setImage("ic_add_emoji.png", imAdd);
        PagerSlidingTabStrip tabs = view.findViewById(R.id.tabs);
        tabs.setIndicatorColor(Color.TRANSPARENT);
        ViewPager vp = view.findViewById(R.id.vp);
        // Here path is the field, the .emoji root, because the loop's local path is out of scope.
        vp.setAdapter(new PagerEmoji(getChildFragmentManager(), arr, path, itfMedia));
        tabs.setViewPager(vp);
    }

    @Override
    public void onClick(View view) {
        itfMedia.onAddEmoji();
    }
}
