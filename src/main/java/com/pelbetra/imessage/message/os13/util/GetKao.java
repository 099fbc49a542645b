/*
 * Reads the bundled asset kaomoji.json off the UI thread, parses it with Gson into a list of
 * ItemKao, and passes that list to the KaoResult callback in onPostExecute. Each run opens the
 * asset again, and no result is cached between tasks.
 */
package com.pelbetra.imessage.message.os13.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelbetra.imessage.message.os13.item.ItemKao;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class GetKao extends AsyncTask<Void, Void, ArrayList<ItemKao>> {

    private Context context;
    private KaoResult kaoResult;

    public GetKao(Context context, KaoResult kaoResult) {
        this.context = context;
        this.kaoResult = kaoResult;
    }

    @Override
    protected ArrayList<ItemKao> doInBackground(Void... voids) {
        // loadData swallows IOException and returns an empty string, so a missing or unreadable
        // asset ends in the empty-list return below.
        String loadData = loadData(context);

        if (!loadData.isEmpty()) {
            Type type = new TypeToken<ArrayList<ItemKao>>() {
            }.getType();
            return new Gson().fromJson(loadData, type);
        }

        return new ArrayList<>();
    }

    private String loadData(Context context) {
        String json = "";
        try {
            InputStream is = context.getAssets().open("kaomoji.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer);
        } catch (IOException ignored) {
        }
        return json;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemKao> itemKaos) {
        super.onPostExecute(itemKaos);
        // The callback runs on the UI thread, so it may update adapters or views directly.
        kaoResult.onKaoResult(itemKaos);
    }

    public interface KaoResult {
        void onKaoResult(ArrayList<ItemKao> itemKaos);
    }
}
