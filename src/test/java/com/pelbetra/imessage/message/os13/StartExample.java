/*
 * Drives a full app start for viewing rather than for assertions. It sets up the host and loads
 * the contacts, SMS, pictures and MMS of start/sample.json into the host's stores. It then
 * launches the splash and builds MainActivity from the intent the splash started. Once the thread
 * list has rows, it prints each row's visible texts and draws the window into a PNG. Both waits
 * poll the main looper with short sleeps, because the import and the list loading finish outside
 * the test thread.
 */
package com.pelbetra.imessage.message.os13;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Starts the app as the launcher would, on a phone that holds the messages of
 * start/sample.json: prints the thread list as shown and writes a screenshot to target/start.png.
 * Run with mvn -q test -Pstart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        // setUp must come before fillPhone, because it registers the providers that every insert
        // goes through.
        TestHost.setUp();
        fillPhone();

        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        Intent next = null;
        // Polls up to 200 times, about four seconds of sleeping, for the splash's next activity.
        // getNextStartedActivity consumes the intent, so the loop stops on the first one.
        for (int i = 0; i < 200 && next == null; i++) {
            TestHost.idle();
            next = shadowOf(splash).getNextStartedActivity();
            if (next == null) Thread.sleep(20);
        }
        // Building MainActivity from the splash's own intent keeps any extras the splash put on
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView rv = null;
        // Waits, again within 200 rounds, until the list exists and has laid out at least one row.
        for (int i = 0; i < 200 && (rv == null || rv.getChildCount() == 0); i++) {
            Thread.sleep(20);
            TestHost.idle();
            rv = main.findViewById(R.id.rv_thread);
        }

        // Only rows laid out as children are printed, so threads below the visible area are not
        // listed.
        for (int i = 0; i < rv.getChildCount(); i++) {
            System.out.println("THREAD " + texts(rv.getChildAt(i), new StringBuilder()).toString().trim());
        }

        View decor = main.getWindow().getDecorView();
        // The decor's size follows the configured qualifiers: at xhdpi, twice the dp density, a
        // 360 by 640 dp screen is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // FileOutputStream creates no directories, so target must already exist.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREENSHOT " + png.getAbsolutePath());
    }

    /** The phone's contacts, messages and pictures, from the sample file. */
    private void fillPhone() throws Exception {
        JsonObject sample;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("start/sample.json")) {
            sample = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        }
        // One timestamp anchors every sample age, so contacts, SMS, pictures and MMS keep their
        // relative order from minutesAgo.
        long now = System.currentTimeMillis();
        for (JsonElement e : sample.getAsJsonArray("contacts")) {
            TestHost.contact(e.getAsJsonObject().get("name").getAsString(), e.getAsJsonObject().get("number").getAsString());
        }
        for (JsonElement e : sample.getAsJsonArray("sms")) {
            JsonObject o = e.getAsJsonObject();
            // SMS dates are in milliseconds: minutesAgo 90 gives now minus 5,400,000.
            TestHost.sms(o.get("address").getAsString(), o.get("body").getAsString(),
                    now - o.get("minutesAgo").getAsLong() * 60000, o.get("type").getAsInt(), o.get("read").getAsInt());
        }
        for (JsonElement e : sample.getAsJsonArray("pictures")) {
            JsonObject o = e.getAsJsonObject();
            // Media store dates are in seconds, rounded down to a whole minute. now/60000
            // truncates to minutes, the age is subtracted, and times 60 gives seconds, so
            // minutesAgo 5 lands five minutes before the current minute began.
            TestHost.picture(o.get("name").getAsString(), Color.parseColor(o.get("color").getAsString()),
                    (now / 60000 - o.get("minutesAgo").getAsLong()) * 60);
        }
        for (JsonElement e : sample.getAsJsonArray("mms")) {
            JsonObject o = e.getAsJsonObject();
            byte[] image;
            // The sample's image value is itself a classpath resource path, and the file is read
            // whole into memory.
            try (InputStream in = getClass().getClassLoader().getResourceAsStream(o.get("image").getAsString())) {
                image = in.readAllBytes();
            }
            // The date is passed in milliseconds; TestHost.mms divides it by 1000 for the store.
            TestHost.mms(o.get("address").getAsString(), o.get("text").getAsString(), image, "image/png",
                    now - o.get("minutesAgo").getAsLong() * 60000);
        }
    }

    /** The shown texts of a row, in order. */
    private static StringBuilder texts(View view, StringBuilder out) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return out;
        // A TextView with empty text adds nothing, and only ViewGroups are descended into. Each
        // text is followed by " | ", so after the caller's trim the line ends in "|".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
