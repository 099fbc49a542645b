/*
 * Loads the color palettes bundled as the asset palettes.json and delivers them as a list of
 * ItemColorPicker. Reading and parsing happen in doInBackground, and onPostExecute passes the list
 * to the ResultAllColor callback on the UI thread.
 */
package com.pelbetra.imessage.message.os13.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelbetra.imessage.message.os13.item.ItemColorPicker;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class GetAllColor extends AsyncTask<Void, Void, ArrayList<ItemColorPicker>> {

    private Context context;

    private ResultAllColor resultAllColor;

    public GetAllColor(Context context, ResultAllColor resultAllColor) {
        this.context = context;
        this.resultAllColor = resultAllColor;
    }

    @Override
    protected ArrayList<ItemColorPicker> doInBackground(Void... voids) {
        String loadData = loadData(context);

        // loadData returns an empty string when the asset cannot be opened or read, and this
        // branch then gives an empty list rather than null.
        if (!loadData.isEmpty()) {
            Type type = new TypeToken<ArrayList<ItemColorPicker>>() {
            }.getType();
            return new Gson().fromJson(loadData, type);
        }

        return new ArrayList<>();
    }

    @Override
    protected void onPostExecute(ArrayList<ItemColorPicker> itemColorPickers) {
        super.onPostExecute(itemColorPickers);

        // Runs on the UI thread once parsing has finished.
        resultAllColor.onResultColor(itemColorPickers);
    }

    private String loadData(Context context) {
        String json = "";
        try {
            InputStream is = context.getAssets().open("palettes.json");

            // The asset is read in a single call into a buffer sized by available(), then decoded
            // with the platform default charset.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer);
        } catch (IOException ignored) {
        }
        return json;
    }

    public interface ResultAllColor {
        void onResultColor(ArrayList<ItemColorPicker> itemColorPickers);
    }
}
