/*
 * Loads a theme through GetTheme twice, once from a path with no file and once from a truncated
 * JSON file. Each time it walks the resulting ThemeMessage to check that every public field is set
 * and every colour string parses.
 */
package com.pelbetra.imessage.message.os13.theme;

import static org.junit.Assert.assertNotNull;

import android.graphics.Color;

import com.pelbetra.imessage.message.os13.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GetThemeTest {

    /** Every colour of the theme and its screens is present and parses. */
    private static void checkColours(Object part) throws Exception {
        // Recurses through public fields: strings named font* or imgBg are only null-checked,
        // while other strings must pass Color.parseColor, which throws on a bad colour and so
        // fails the test.
        for (Field f : part.getClass().getFields()) {
            Object value = f.get(part);
            assertNotNull(part.getClass().getSimpleName() + "." + f.getName(), value);
            if (f.getType() == String.class) {
                if (f.getName().startsWith("font") || f.getName().equals("imgBg")) continue;
                Color.parseColor((String) value);
            } else if (!f.getType().isPrimitive()) {
                checkColours(value);
            }
        }
    }

    @Test
    public void theBundledThemeHoldsEveryColourTheScreensRead() throws Exception {
        // A one-element array lets the callback lambda hand its result out, and waitFor polls
        // until it is set.
        ThemeMessage[] result = new ThemeMessage[1];
        new GetTheme(RuntimeEnvironment.getApplication(), themeMessage -> result[0] = themeMessage).execute("/nowhere/theme.txt");
        TestHost.waitFor(() -> result[0] != null);
        checkColours(result[0]);

        // so does a theme file that is not a theme
        File broken = new File(RuntimeEnvironment.getApplication().getFilesDir(), RuntimeEnvironment.getApplication().getPackageName() + "/theme.txt");
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), "{\"colorBg\": [".getBytes());
        // Cleared so that the wait below sees the second callback rather than the first result.
        result[0] = null;
        new GetTheme(RuntimeEnvironment.getApplication(), themeMessage -> result[0] = themeMessage).execute(broken.getPath());
        TestHost.waitFor(() -> result[0] != null);
        checkColours(result[0]);
    }
}
