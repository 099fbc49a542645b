/*
 * Tests the settings screens, reached from the thread list through the More dialog. openSettings
 * stores the activity and the settings view; open clicks a settings row and returns the screen it
 * puts on top, and ok confirms the latest dialog. Tests change options through the views, then
 * check what ShareM, Realm or the files hold, and where a change needs a restart they follow the
 * splash screen back to a new MainActivity. Two tests use native graphics so real pixel colours
 * can be read back from drawn bubbles.
 */
package com.pelbetra.imessage.message.os13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kha.crop.ActivityAds;
import com.pelbetra.imessage.message.os13.dialog.DialogDelete;
import com.pelbetra.imessage.message.os13.item.ItemBg;
import com.pelbetra.imessage.message.os13.util.GetMessage;
import com.pelbetra.imessage.message.os13.util.OtherUtils;
import com.pelbetra.imessage.message.os13.util.ShareM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private MainActivity main;
    /**
     * Root view of the settings fragment; open and the switch tests click rows inside it.
     */
    private View settings;

    @Before
    public void setUp() {
        app = TestHost.setUp();
        // Every test starts on the settings screen of a fresh thread list.
        openSettings(TestHost.startMain(null));
    }

    /** More, then Settings, on the thread list of the given screen. */
    private void openSettings(MainActivity activity) {
        main = activity;
        main.findViewById(R.id.im_more).performClick();
        TestHost.idle();
        // The More button shows a dialog whose Settings row pushes the settings fragment.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_setting).performClick();
        TestHost.idle();
        settings = TestHost.top(main).getView();
    }

    private View open(int row) {
        settings.findViewById(row).performClick();
        TestHost.idle();
        return TestHost.top(main).getView();
    }

    private void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        TestHost.idle();
    }

    @Test
    public void anOnlineThemeIsDownloadedAppliedAndReadAfterTheRestart() throws Exception {
        View theme = open(R.id.ll_theme);
        RecyclerView rv = theme.findViewById(R.id.rv);
        // The theme list loads asynchronously; two entries are expected, with the online theme at
        // position 1.
        TestHost.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        TextView name = rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_name);
        assertEquals("Night", name.getText().toString());
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogDelete);
        // The theme's folder is built by putting its name between the two slashes that pathTheme
        // leaves after .theme.
        File folder = new File(ActivitySplash.pathTheme(app).replace("/.theme//", "/.theme/Night/"));
        assertTrue(new File(folder, "theme.txt").isFile());
        assertTrue(new File(folder, "thumb.jpg").isFile());
        // Confirming the dialog applies the theme, saves its name and restarts through the splash
        // screen.
        ok();
        assertEquals("Night", ShareM.getTheme(app));
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySplash.class.getName(), restart.getComponent().getClassName());
        assertTrue(main.isFinishing());

        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, restart).setup().get();
        // The splash screen moves on asynchronously, so the test waits for its next activity.
        TestHost.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        TestHost.waitFor(() -> restarted.findViewById(R.id.rv_thread) != null);
        // The restarted list reads the downloaded theme and colours its title from it.
        assertEquals(Color.parseColor("#e8f2ff"), ((TextView) restarted.findViewById(R.id.tv_message)).getCurrentTextColor());

        // installed now, it is listed once, from its folder
        openSettings(restarted);
        RecyclerView again = open(R.id.ll_theme).findViewById(R.id.rv);
        TestHost.waitFor(() -> again.getAdapter().getItemCount() == 2);
        // Still two entries: the installed theme is not listed a second time.
        assertEquals(2, again.getAdapter().getItemCount());
    }

    @Test
    public void bubbleColoursAreSavedOnlyBySave() {
        View bubble = open(R.id.ll_bubble);
        View bar = bubble.findViewById(R.id.sb_color_bubble);
        // The seek bar needs a size before a touch can map to a colour; x=120 is a third of its
        // 360 width.
        bar.layout(0, 0, 360, 20);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 120, 10, 0));
        bubble.findViewById(R.id.tv_back).performClick();
        TestHost.idle();
        // Leaving with back does not save, so the value stays at -2, the one the bubble colour
        // holds before any save.
        assertEquals(-2, ShareM.getBubbleYou(app));

        bubble = open(R.id.ll_bubble);
        // Switches the editor to the sent bubble before choosing a gradient and a text colour.
        bubble.findViewById(R.id.tv_sent).performClick();
        RecyclerView gradients = bubble.findViewById(R.id.rv_bg);
        gradients.findViewHolderForAdapterPosition(1).itemView.performClick();
        bubble.findViewById(R.id.v_pick_text).performClick();
        // The palette dialog fills its rows asynchronously, so the test waits until it has
        // children.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ll_palette) != null
                && ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_palette)).getChildCount() > 0);
        android.view.ViewGroup palette = ShadowDialog.getLatestDialog().findViewById(R.id.ll_palette);
        ((android.view.ViewGroup) palette.getChildAt(1)).getChildAt(3).performClick();
        bubble.findViewById(R.id.tv_save).performClick();
        TestHost.idle();
        // Save stores all three: the gradient's two colours for the sent bubble and the picked
        // text colour.
        assertEquals(Color.parseColor("#fcfa67"), ShareM.getBubbleMe(app));
        assertEquals(Color.parseColor("#54d169"), ShareM.getBubbleMe1(app));
        assertEquals(Color.parseColor("#ff3b30"), ShareM.getColorTextMe(app));
    }

    /** Opens the first thread and gives the middle pixel of its sent bubble, then goes back. */
    private int middleOfTheSentBubble() {
        RecyclerView threads = main.findViewById(R.id.rv_thread);
        threads.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_front).performClick();
        TestHost.idleFor(400);
        RecyclerView rv = TestHost.top(main).getView().findViewById(R.id.rv_message);
        // The last row is the sent message; its bubble is the first nine-patch background in the
        // row.
        Drawable bubble = bubble(rv.findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 1).itemView);
        Bitmap drawn = Bitmap.createBitmap(240, 120, Bitmap.Config.ARGB_8888);
        bubble.setBounds(0, 0, 240, 120);
        bubble.draw(new Canvas(drawn));
        main.onBackPressed();
        TestHost.idleFor(400);
        // The centre pixel of a 240 by 120 drawing avoids the bubble's curved edges and tail.
        return drawn.getPixel(120, 60);
    }

    private static Drawable bubble(View view) {
        // Depth-first: a view's own nine-patch background wins over its children's, and children
        // are tried in order.
        if (view.getBackground() instanceof NinePatchDrawable) return view.getBackground();
        // The instanceof check in the condition skips the loop for plain views, which then return
        // null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Drawable found = bubble(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSavedBubbleColourFillsTheSentBubble() {
        // Seeds a message dated now so its thread sorts first and its bubble is the last row in
        // that thread.
        TestHost.sms("+15550101", "On my way", System.currentTimeMillis(), 2, 1);
        GetMessage.getAllMessage(app);
        // Goes back to the list so it shows the seeded thread before middleOfTheSentBubble opens
        // row 0.
        main.onBackPressed();
        TestHost.idleFor(400);
        // With no colour saved, the sent bubble draws in the default blue.
        assertEquals(Color.parseColor("#0D8FEC"), middleOfTheSentBubble());

        openSettings(main);
        View bubble = open(R.id.ll_bubble);
        bubble.findViewById(R.id.tv_sent).performClick();
        bubble.findViewById(R.id.v_pick_bubble).performClick();
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ll_palette) != null
                && ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_palette)).getChildCount() > 0);
        ViewGroup palette = ShadowDialog.getLatestDialog().findViewById(R.id.ll_palette);
        ((ViewGroup) palette.getChildAt(1)).getChildAt(2).performClick();
        bubble.findViewById(R.id.tv_save).performClick();
        TestHost.idle();
        main.onBackPressed();
        TestHost.idleFor(400);
        int saved = ShareM.getBubbleMe(app), middle = middleOfTheSentBubble();
        // the tint adds at most 1 to blue
        assertEquals(saved & 0xffffff00, middle & 0xffffff00);
        assertTrue(Math.abs(Color.blue(saved) - Color.blue(middle)) <= 1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGradientOrACroppedPhotoBecomesTheBackground() throws Exception {
        View background = open(R.id.ll_background);
        RecyclerView rv = background.findViewById(R.id.rv_bg);
        // Gradient at position 2 in the background list.
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        TestHost.idle();
        Realm realm = Realm.getDefaultInstance();
        ItemBg bg = realm.where(ItemBg.class).findFirst();
        assertEquals(OtherUtils.getArrBg().get(2).cS, bg.cS);
        // The chosen gradient is stored as the single ItemBg row.
        assertEquals(1, realm.where(ItemBg.class).findAll().size());

        // a picked photo, cropped by the crop screen
        openSettings(TestHost.startMain(null));
        open(R.id.ll_background).findViewById(R.id.ll_pick).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // The pick row asks the system to choose an image source, not a fixed app.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the saved PNG as the chooser's result, which makes the app start the crop
        // screen.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The crop screen is not run; the test writes the output itself at the path the app asked
        // for.
        try (FileOutputStream out = new FileOutputStream(cropped.getPath())) {
            Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        TestHost.idle();
        // Still one row: the cropped photo replaces the gradient instead of adding a second
        // background.
        assertEquals(1, realm.where(ItemBg.class).findAll().size());
        assertTrue(realm.where(ItemBg.class).findFirst().data.length > 0);

        // stored bytes that are no picture keep the waiting colour under the navigation bar
        realm.beginTransaction();
        // Replaces the stored photo with bytes that decode to no image.
        realm.where(ItemBg.class).findFirst().data = new byte[]{1, 2, 3};
        realm.commitTransaction();
        MainActivity restarted = TestHost.startMain(null);
        // Restarting the list has to cope with the bad bytes and leave the navigation bar colour
        // as it was.
        TestHost.waitFor(() -> restarted.getWindow().getNavigationBarColor() == Color.parseColor("#50898989"));
        assertEquals(Color.parseColor("#50898989"), restarted.getWindow().getNavigationBarColor());
    }

    @Test
    public void fontSwitchesAndSound() {
        View font = open(R.id.ll_font);
        font.findViewById(R.id.tv_large).performClick();
        // The large font option sets text size 21.
        assertEquals(21, ShareM.getTextSize(app));
        main.onBackPressed();
        TestHost.idle();

        settings.findViewById(R.id.im_next_vibration).performClick();
        // The vibration switch turns vibration off from its enabled state.
        assertFalse(ShareM.getEnableVibrate(app));
        ShadowSettings.setCanDrawOverlays(false);
        settings.findViewById(R.id.im_next_popup).performClick();
        // Without overlay permission the popup option stays enabled and the app opens the overlay
        // permission screen.
        assertTrue(ShareM.getEnablePopup(app));
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        settings.findViewById(R.id.im_next_popup).performClick();
        // With permission granted, the same click turns popups off.
        assertFalse(ShareM.getEnablePopup(app));

        View sound = open(R.id.ll_sound);
        RecyclerView rv = sound.findViewById(R.id.rv_sound);
        // The sound list has 19 rows; row 4 maps to the bullfrog sound.
        assertEquals(19, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals(R.raw.bullfrog, ShareM.getEnableSound(app));
        // The check marks refresh after the click is handled, so the test idles before reading
        // them.
        TestHost.idle();
        assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.im_check).getVisibility());
        assertEquals(View.INVISIBLE, rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.im_check).getVisibility());
    }

    @Test
    public void linksProStaysUnpaidAndResetRestoresTheDefaults() {
        settings.findViewById(R.id.ll_policy).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        settings.findViewById(R.id.ll_rate).performClick();
        // Rating opens a market link.
        assertEquals("market", shadowOf(main).getNextStartedActivity().getData().getScheme());
        settings.findViewById(R.id.ll_app).performClick();
        assertEquals(ActivityAds.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.ll_pro).performClick();
        // No purchase is made: the app shows a toast, the paid flag stays false and the premium
        // row stays visible.
        assertTrue(ShadowToast.showedToast("Purchases are not available"));
        assertFalse(new com.kha.crop.until.ShareSave(app).getPay());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_pro).getVisibility());

        // Non-default values go in first so the reset has something to undo.
        ShareM.putTextSize(app, 8);
        ShareM.putBubbleMe(app, Color.RED);
        settings.findViewById(R.id.ll_reset).performClick();
        ok();
        // After confirming, the text size returns to 14 and the bubble colour to -1, and the app
        // restarts through the splash screen.
        assertEquals(14, ShareM.getTextSize(app));
        assertEquals(-1, ShareM.getBubbleMe(app));
        assertEquals(ActivitySplash.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPaidUserDoesNotSeeThePremiumRow() {
        // Sets the paid flag in the preferences file that ShareSave.getPay is read from above;
        // commit writes it before the screen is rebuilt.
        app.getSharedPreferences("share_save", 0).edit().putBoolean("pay", true).commit();
        main.onBackPressed();
        TestHost.idle();
        // Settings are reopened so the premium row is built after the flag is set.
        openSettings(main);
        assertEquals(View.GONE, settings.findViewById(R.id.ll_pro).getVisibility());
    }
}
