/*
 * Loads a theme as a ThemeMessage on a background thread and hands it to a ThemeResult callback on
 * the UI thread. doInBackground first tries the file path given as its first argument, but only
 * when that path contains the app's package name; a file that parses to a non-null theme is
 * returned. Otherwise it reads and parses the bundled asset default/theme.txt. The caller must
 * pass at least one path string, and the callback can receive null.
 */
package com.pelbetra.imessage.message.os13.theme;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class GetTheme extends AsyncTask<String, Void, ThemeMessage> {

    private Context context;
    private ThemeResult themeResult;

    public GetTheme(Context context,ThemeResult themeResult) {
        this.context = context;
        this.themeResult = themeResult;
    }
    
    @Override
    protected ThemeMessage doInBackground(String... strings) {
        // Only paths that name this app's package are read from disk; any other path falls
        // straight through to the bundled default.
        if (strings[0].contains(context.getPackageName())){

            StringBuilder builder = new StringBuilder();

            try {
                BufferedReader in = new BufferedReader(new FileReader(strings[0]));
                String line;
                while ((line = in.readLine()) != null) builder.append(line);
                in.close();
            } catch (IOException ignored){ }
            Type type = new TypeToken<ThemeMessage>() {}.getType();
            // A failed read leaves the text empty, so Gson gives null and the bundled default
            // below is used. So does text that is not a theme.
            ThemeMessage themeMessage = null;
            try {
                themeMessage = new Gson().fromJson(builder.toString(), type);
            } catch (JsonParseException ignored) { }
            if (themeMessage!=null){
                return themeMessage;
            }
        }


        StringBuilder builder = new StringBuilder();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("default/theme.txt")));
            String line;
            while ((line = in.readLine()) != null) builder.append(line);
            in.close();

            Type type = new TypeToken<ThemeMessage>() {}.getType();
            return new Gson().fromJson(builder.toString(), type);
        } catch (IOException e) {
            return null;
        }
    }
    
    @Override
    protected void onPostExecute(ThemeMessage themeMessage) {
        super.onPostExecute(themeMessage);
        // Runs on the UI thread, so the callback can update views directly.
        themeResult.onThemeResult(themeMessage);
    }

    public interface ThemeResult{
        void onThemeResult(ThemeMessage themeMessage);
    }
}
