/*
 * The caller builds the task with a context and a callback and then executes it. doInBackground
 * fills the list from MediaStore, and onPostExecute passes it on to the callback.
 */
package com.pelbetra.imessage.message.os13.util;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * Lists the device's images as file paths, newest first, off the main thread, and hands the list
 * to ReadGalleryComplete on the main thread.
 */
public class LoadImageFromGallery extends AsyncTask<Void, Void, ArrayList<String>> {
    private Context context;
    private ReadGalleryComplete readGalleryComplete;

    public LoadImageFromGallery(Context context, ReadGalleryComplete readGalleryComplete) {
        // The application context keeps the task from holding on to an activity while it runs.
        this.context = context.getApplicationContext();
        this.readGalleryComplete = readGalleryComplete;
    }

    @Override
    protected ArrayList<String> doInBackground(Void... voids) {
        ArrayList<String> arr = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA};
        // Without the storage permission the query throws SecurityException and the list stays
        // empty; rows with no path are skipped.
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                if (c.getString(0) != null) arr.add(c.getString(0));
            }
        } catch (SecurityException ignored) {
        }
        return arr;
    }

    @Override
    protected void onPostExecute(ArrayList<String> arr) {
        // An empty list is delivered as well, so the callback always runs.
        readGalleryComplete.loadComplete(arr);
    }

    public interface ReadGalleryComplete {
        void loadComplete(ArrayList<String> arr);
    }
}
