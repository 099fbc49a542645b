/*
 * Lists chat themes in a three-column grid and applies the one the user picks. The list starts
 * with the built-in "Light" entry, then gets theme folders already installed under the app's
 * external-storage ".theme" directory, then entries from an online JSON list whose names aren't
 * already present, all gathered on a worker thread and handed to the main-thread handler. Tapping
 * an entry that still has a download link first fetches its thumbnail bitmap, then starts the
 * DownloadManager, whose completion callback saves that bitmap into the new folder and shows the
 * apply dialog. The fields arr, pos, bm and isDown carry one download's state between the tap, the
 * worker threads, the handler and the download callback. Applying a theme writes preferences
 * through ShareM, deletes every ItemBg row in Realm and calls resetApp on MainActivity.
 */
package com.pelbetra.imessage.message.os13.fragment;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.download.dowloadcomple.DialogLoad;
import com.download.dowloadcomple.DownloadManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kha.crop.until.RateUntil;
import com.pelbetra.imessage.message.os13.MainActivity;
import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.adapter.AdapterTheme;
import com.pelbetra.imessage.message.os13.dialog.DialogDelete;
import com.pelbetra.imessage.message.os13.item.ItemBg;
import com.pelbetra.imessage.message.os13.item.ItemEmojiOnline;
import com.pelbetra.imessage.message.os13.theme.ScreenSetting;
import com.pelbetra.imessage.message.os13.util.OtherUtils;
import com.pelbetra.imessage.message.os13.util.ShareM;

import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;

/**
 * Receives taps from AdapterTheme through onResultTheme.
 */
public class FragmentTheme extends Fragment implements AdapterTheme.ThemeResult {

    /**
     * Backs the grid; index 0 stays the built-in theme because each rebuilt list starts from a
     * copy of this one.
     */
    private ArrayList<ItemEmojiOnline> arr;
    private AdapterTheme adapterTheme;
    /**
     * Each installed theme is a subfolder here holding a thumb.jpg; DownloadManager also writes
     * new themes into this directory.
     */
    private String pathTheme;
    private DialogLoad mLoad;
    private Handler handler;
    private DownloadManager downloadManager;
    /**
     * True from the start of a thumbnail fetch until the download finishes or the fetch fails;
     * taps are ignored while it is set.
     */
    private boolean isDown;
    /**
     * Index of the theme being fetched or applied, read later by the worker thread, the handler
     * and the download callback.
     */
    private int pos;
    /**
     * Thumbnail decoded by the worker thread, kept until the download completes so it can be saved
     * into the theme folder.
     */
    private Bitmap bm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built before the view so that the adapter's first bind already shows the
        // built-in entry.
        arr = new ArrayList<>();
        arr.add(new ItemEmojiOnline("Light", "file:///android_asset/thumb.jpg", null));
        return inflater.inflate(R.layout.fragment_theme, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built from the external-storage root, so with package name p it reads
        // ".../Android/data/p/.theme/".
        pathTheme = Environment.getExternalStorageDirectory() +
                "/Android/data/" + view.getContext().getPackageName()
                + "/.theme/";
        ScreenSetting screenSetting = MainActivity.themeMessage.screenSetting;
        ImageView imBack = view.findViewById(R.id.im_back);
        TextView tvBack = view.findViewById(R.id.tv_back);
        TextView tvSetting = view.findViewById(R.id.tv_setting);

        OtherUtils.setImage("ic_back.png", imBack);
        // Color.parseColor throws IllegalArgumentException if the theme's color string is
        // malformed.
        tvBack.setTextColor(Color.parseColor(screenSetting.colorTvBack));
        tvSetting.setTextColor(Color.parseColor(screenSetting.colorTvSetting));

        view.findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });

        adapterTheme = new AdapterTheme(arr,this);
        RecyclerView rv = view.findViewById(R.id.rv);
        rv.setAdapter(adapterTheme);
        rv.setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));

        mLoad = new DialogLoad(view.getContext(), "Download...");

        // 1: theme list loaded, 3: thumbnail failed, otherwise start the theme download
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Every message closes the loading dialog, so a finished list load, a failed
                // thumbnail and a started download all dismiss it.
                if (mLoad.isShowing()) mLoad.cancel();

                if (message.what == 1) {
                    arr.clear();
                    // The contents are replaced rather than the reference, so the adapter keeps
                    // pointing at the same list.
                    arr.addAll((ArrayList<ItemEmojiOnline>) message.obj);
                    adapterTheme.notifyDataSetChanged();
                } else if (message.what == 3) {
                    isDown = false;
                    // The screen may have been left while the thumbnail was fetched.
                    if (isAdded())
                        Toast.makeText(getContext(),getString(R.string.not_connected),Toast.LENGTH_SHORT).show();
                } else {
                    // Reached with message 2, once the thumbnail decoded; the download is named
                    // after the theme, so it lands in a folder matching the name used when the
                    // grid is rebuilt.
                    downloadManager.downloadFileid(arr.get(pos).getLink_file_data()
                            ,arr.get(pos).getName_emoji());
                }
                return true;
            }
        });

        // File listing and the network fetch run off the main thread into a copy of arr. The
        // handler puts the copy in arr and refreshes the grid.
        final ArrayList<ItemEmojiOnline> list = new ArrayList<>(arr);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(pathTheme);
                if (dir.exists()) {
                    File[] files = dir.listFiles();
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            // A local entry gets a null link, which later marks it as installed
                            // and applicable offline.
                            list.add(new ItemEmojiOnline(file.getName(),
                                    pathTheme + file.getName() + "/thumb.jpg",null));
                        }
                    }
                }

                try {
                    StringBuilder stringBuilder = new StringBuilder();
                    URL url = new URL("https://download.example/LinkTheme.txt");
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {
                        String line;
                        while ((line = reader.readLine()) != null)
                            stringBuilder.append(line);
                    }
                    // An empty response skips parsing, leaving only the built-in and local
                    // entries.
                    if (stringBuilder.length() > 0) {
                        Type type = new TypeToken<ArrayList<ItemEmojiOnline>>(){}.getType();
                        ArrayList<ItemEmojiOnline> arrOnline = new Gson().fromJson(stringBuilder.toString(),type);
                        if (arrOnline != null && arrOnline.size() > 0) {
                            for (ItemEmojiOnline item : arrOnline) {
                                // An online item is kept only if no entry has the same name; with
                                // a local folder "Blue" and an online "Blue", only the local one
                                // stays, with its null link.
                                boolean isContanst = true;
                                for (ItemEmojiOnline itemEmojiOnline : list) {
                                    if (itemEmojiOnline.getName_emoji().equals(item.getName_emoji())) {
                                        isContanst = false;
                                        break;
                                    }
                                }
                                if (isContanst) list.add(item);
                            }
                        }
                    }
                } catch (Exception ignored) {}

                // The handler was created on the main thread in this method, so the list reaches
                // arr there.
                handler.obtainMessage(1, list).sendToTarget();
            }
        }).start();

        // The download callback turns the fetched theme into an installed one.
        downloadManager = new DownloadManager(getContext(), pathTheme, new DownloadManager.CheckDataDownload() {
            @Override
            public void checkData(String path) {
                // Saving the bitmap as thumb.jpg gives the new folder the same layout the
                // directory scan reads.
                OtherUtils.saveImageJpg(getContext(),path,"thumb.jpg",bm);
                // With the link cleared, a later tap on this entry skips downloading and goes
                // straight to the apply dialog.
                arr.get(pos).setLink_file_data(null);
                isDown = false;
                showApplyTheme();
            }
        });
    }

    @Override
    public void onResultTheme(int pos) {
        if (OtherUtils.checkPer(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) &&
                OtherUtils.checkPer(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Only a theme still to download needs the network; the built-in and installed ones
            // apply offline.
            if (getContext() != null && arr.get(pos).getLink_file_data() != null
                    && !RateUntil.isNetworkAvailable(getContext())) {
                Toast.makeText(getContext(),getString(R.string.not_connected),Toast.LENGTH_SHORT).show();
                return;
            }
            // A tap during a running fetch or download is dropped.
            if (isDown) return;

            this.pos = pos;
            if (arr.get(pos).getLink_file_data() != null) {
                isDown = true;
                mLoad.onShowDialog();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // FragmentTheme.this.pos is read when the worker runs, so it refers to
                            // the field set just above.
                            URL url = new URL(arr.get(FragmentTheme.this.pos).getImage_thumb_theme());
                            try (InputStream in = url.openConnection().getInputStream()) {
                                bm = BitmapFactory.decodeStream(in);
                            }
                            // decodeStream returns null for data it cannot decode, which is
                            // treated like a network failure.
                            if (bm != null)
                                handler.sendEmptyMessage(2);
                            else
                                handler.sendEmptyMessage(3);
                        } catch (IOException e) {
                            handler.sendEmptyMessage(3);
                        }
                    }
                }).start();
            } else {
                showApplyTheme();
            }

        } else if (getActivity() != null) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    private void showApplyTheme() {
        if (getContext() == null) return;

        // The confirm dialog is DialogDelete; its onDel callback applies the theme and onCancel
        // does nothing.
        new DialogDelete(getContext(), new DialogDelete.DialogDelResult() {
            @Override
            public void onDel() {
                // Position 0, the built-in theme, also resets text size to 14, sound, popup,
                // vibrate and stores an empty theme name; other positions store only the theme's
                // name.
                if (pos != 0) {
                    ShareM.putTheme(getContext(), arr.get(pos).getName_emoji());
                } else {
                    ShareM.putTextSize(getContext(),14);
                    ShareM.putEnableSound(getContext(),-1);
                    ShareM.putEnablePopup(getContext(),true);
                    ShareM.putEnableVibrate(getContext(),true);
                    ShareM.putTheme(getContext(),"");
                }

                // Bubble and text colors are reset to -1, -2 and 0 whichever theme is chosen.
                ShareM.putBubbleMe(getContext(), -1);
                ShareM.putBubbleYou(getContext(), -2);
                ShareM.putBubbleMe1(getContext(), -1);
                ShareM.putBubbleYou1(getContext(), -2);
                ShareM.putColorTextMe(getContext(),0);
                ShareM.putColorTextYou(getContext(),0);

                RealmResults<ItemBg> results = MainActivity.realm.where(ItemBg.class).findAll();
                if (results != null) {
                    // Realm only allows deleteAllFromRealm inside a write transaction, so the
                    // delete is wrapped in begin and commit.
                    MainActivity.realm.beginTransaction();
                    results.deleteAllFromRealm();
                    MainActivity.realm.commitTransaction();
                }

                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    // Runs last, after preferences and Realm are updated, so the restarted app
                    // sees the new settings.
                    activity.resetApp();
                }
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }
}
