/*
 * Fetches a JSON list of online emoji sets on a background thread and shows them in a three-column
 * grid. Before a set is added, its link is cleared if its folder already exists under the app's
 * .emoji directory. The worker hands its outcome to the main thread as a Handler message. A tap in
 * onResultTheme starts one download at a time through DownloadManager into that same folder while
 * the loading dialog shows. The download callback closes the dialog and clears the link of the
 * item at the remembered position, so the set cannot be fetched again.
 */
package com.pelbetra.imessage.message.os13;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.download.dowloadcomple.DialogLoad;
import com.download.dowloadcomple.DownloadManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kha.crop.until.RateUntil;
import com.pelbetra.imessage.message.os13.adapter.AdapterTheme;
import com.pelbetra.imessage.message.os13.item.ItemEmojiOnline;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;

/**
 * The online emoji sets. A tapped set is downloaded into the .emoji folder that the emoji tab
 * reads; a set already there has no link.
 */
public class ActivityDownloadEmoji extends AppCompatActivity implements AdapterTheme.ThemeResult {
    /**
     * Backing list shared with the adapter; an item whose link is null counts as already
     * downloaded.
     */
    private ArrayList<ItemEmojiOnline> arr;
    private AdapterTheme adapter;
    private DialogLoad mLoad;
    private DownloadManager downloadManager;
    /**
     * Position of the set being downloaded, written in onResultTheme and read by the download
     * callback; one field is enough because taps are refused while the dialog is showing.
     */
    private int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_emoji);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The existence check and DownloadManager both use this folder, so a finished set is found
        // here on the next visit.
        final String pathEmoji = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/.emoji/";
        arr = new ArrayList<>();
        adapter = new AdapterTheme(arr, this);
        RecyclerView rv = findViewById(R.id.rv);
        rv.setAdapter(adapter);
        rv.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        mLoad = new DialogLoad(this, "Download...");

        // 1: the list is loaded, 2: it could not be fetched
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Runs on the main thread, where the adapter may be notified.
                if (message.what == 1) adapter.notifyDataSetChanged();
                else Toast.makeText(ActivityDownloadEmoji.this, getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder builder = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(new URL("https://download.example/LinkEmoji.txt").openStream()));
                    String line;
                    while ((line = reader.readLine()) != null) builder.append(line);
                    reader.close();
                    Type type = new TypeToken<ArrayList<ItemEmojiOnline>>() {
                    }.getType();
                    ArrayList<ItemEmojiOnline> online = new Gson().fromJson(builder.toString(), type);
                    // Gson yields null for empty input; the list then stays empty, but message 1
                    // is still sent.
                    if (online != null) {
                        for (ItemEmojiOnline item : online) {
                            // The check is by name alone: a set whose name matches an existing
                            // entry under pathEmoji keeps its place in the list but loses its
                            // link.
                            if (new File(pathEmoji + item.getName_emoji()).exists()) item.setLink_file_data(null);
                            arr.add(item);
                        }
                    }
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();

        downloadManager = new DownloadManager(this, pathEmoji, new DownloadManager.CheckDataDownload() {
            @Override
            public void checkData(String path) {
                // The dialog may already be closed, so cancel only when it is showing.
                if (mLoad.isShowing()) mLoad.cancel();
                arr.get(pos).setLink_file_data(null);
                adapter.notifyItemChanged(pos);
            }
        });
    }

    @Override
    public void onResultTheme(int pos) {
        ItemEmojiOnline item = arr.get(pos);
        // Taps on downloaded sets, and any tap during a download, are ignored.
        if (item.getLink_file_data() == null || mLoad.isShowing()) return;
        if (!RateUntil.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored before the download starts, because the callback reads it to find the finished
        // item.
        this.pos = pos;
        mLoad.onShowDialog();
        downloadManager.downloadFileid(item.getLink_file_data(), item.getName_emoji());
    }
}
