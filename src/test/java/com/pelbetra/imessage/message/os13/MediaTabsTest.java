/*
 * Covers the media panel of the new-message composer. setUp opens a composer from the thread list
 * and shows the bottom media bar. Each test opens tabs through tab() and checks that what a tab
 * produces reaches the composer, either as the attachment held by imageSend or as text added to
 * edtInput. Results from other activities are passed back by calling onActivityResult directly, or
 * by building that activity from the captured intent.
 */
package com.pelbetra.imessage.message.os13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelbetra.imessage.message.os13.custom.ImageSend;
import com.pelbetra.imessage.message.os13.custom.paint.PaintMms;
import com.pelbetra.imessage.message.os13.custom.paint.PaintView;
import com.pelbetra.imessage.message.os13.fragment.media.FragmentEmojiList;
import com.pelbetra.imessage.message.os13.util.ShareM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaTabsTest {
    private MainActivity main;
    private View screen;
    /**
     * The attachment preview. Tests clear it with onHide between sources so each check sees the
     * bitmap of the latest source.
     */
    private ImageSend imageSend;
    private EditText edtInput;

    @Before
    public void setUp() {
        TestHost.setUp();
        TestHost.contact("Anna Lee", "+15550101");
        main = TestHost.startMain(null);
        main.findViewById(R.id.im_new).performClick();
        TestHost.idle();
        screen = TestHost.top(main).getView();
        imageSend = screen.findViewById(R.id.im_image_sent);
        edtInput = screen.findViewById(R.id.edt_input);
        // The media bar must be open before any tab button is used.
        screen.findViewById(R.id.im_media).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_media_bot).getVisibility());
    }

    /** Opens a tab and gives back its fragment once its view is there. */
    private Fragment tab(int id) {
        // After 200 ms for the fragment transaction, the tab is read from the child manager of the
        // top fragment, not from the activity's manager.
        screen.findViewById(id).performClick();
        TestHost.idleFor(200);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frame_media).getVisibility());
        return TestHost.top(main).getChildFragmentManager().findFragmentById(R.id.frame_media);
    }

    @Test
    public void cameraAndGalleryPicturesBecomeTheAttachment() throws Exception {
        screen.findViewById(R.id.im_camera).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The result goes straight to the top fragment with request code 2 and a bitmap in the
        // "data" extra, which is how an image-capture app returns its thumbnail.
        TestHost.top(main).onActivityResult(2, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertEquals(View.VISIBLE, imageSend.getVisibility());
        assertNotNull(imageSend.getBitmap());
        imageSend.onHide();

        // Two pictures with different dates. The strip lists the newer one first, so position 1 is
        // the red, older picture.
        TestHost.picture("older", Color.RED, 1000);
        TestHost.picture("newer", Color.BLUE, 2000);
        Fragment gallery = tab(R.id.im_image);
        RecyclerView strip = gallery.getView().findViewById(R.id.rv_gallery);
        // The strip's items can arrive after its view exists, so the test waits until both are
        // listed.
        TestHost.waitFor(() -> strip.getAdapter().getItemCount() == 2);
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Color.RED, imageSend.getBitmap().getPixel(0, 0));
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Color.BLUE, imageSend.getBitmap().getPixel(0, 0));
        imageSend.onHide();

        // More starts a chooser whose first initial intent picks from the media store's images.
        gallery.getView().findViewById(R.id.tv_more_gallery).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pick = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // A real 20x10 PNG is returned as the pick; a width of 20 shows that this file was decoded
        // into the attachment.
        File png = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        gallery.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        TestHost.waitFor(() -> imageSend.getBitmap() != null);
        assertEquals(20, imageSend.getBitmap().getWidth());
    }

    @Test
    public void anEmojiBecomesTheAttachmentAndPlusOpensTheDownloads() {
        Fragment emoji = tab(R.id.im_sticker);
        ViewPager vp = emoji.getView().findViewById(R.id.vp);
        // Four built-in pages exist before any download.
        assertEquals(4, vp.getAdapter().getCount());
        FragmentEmojiList first = (FragmentEmojiList) emoji.getChildFragmentManager().getFragments().get(0);
        RecyclerView rv = first.getView().findViewById(R.id.rv_emoji);
        // The first page's three emoji load after the view is shown, hence the wait.
        TestHost.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestHost.waitFor(() -> imageSend.getBitmap() != null);
        assertNotNull(imageSend.getBitmap());

        // Plus starts ActivityDownloadEmoji for a result and hides the media frame.
        emoji.getView().findViewById(R.id.im_add).performClick();
        Intent downloads = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActivityDownloadEmoji.class.getName(), downloads.getComponent().getClassName());
        assertEquals(View.GONE, screen.findViewById(R.id.frame_media).getVisibility());

        // the download server lists one set; a tap downloads it and the tab shows it as a page
        ActivityDownloadEmoji download = Robolectric.buildActivity(ActivityDownloadEmoji.class, downloads).setup().get();
        RecyclerView sets = download.findViewById(R.id.rv);
        TestHost.waitFor(() -> sets.getAdapter().getItemCount() == 1);
        sets.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The downloaded set is expected under a hidden .emoji folder in the app's external data
        // directory, with three files in it.
        File set = new File(android.os.Environment.getExternalStorageDirectory(), "Android/data/" + main.getPackageName() + "/.emoji/Shapes");
        TestHost.waitFor(() -> set.list() != null && set.list().length == 3);
        assertEquals(3, set.list().length);
        View emojiTab = tab(R.id.im_sticker).getView();
        ViewPager pages = emojiTab.findViewById(R.id.vp);
        // Reopening the tab shows the new set as a fifth page.
        assertEquals(5, pages.getAdapter().getCount());
        // each set's tab shows its icon at the strip's height, side by side within the strip
        ViewGroup strip = emojiTab.findViewById(R.id.tabs);
        ViewGroup icons = (ViewGroup) strip.getChildAt(0);
        // The fifth icon is waited for because it is the downloaded set's icon; layout is then
        // checked for every icon.
        TestHost.waitFor(() -> ((ImageView) icons.getChildAt(4)).getDrawable() != null);
        TestHost.idle();
        for (int i = 0; i < icons.getChildCount(); i++) {
            ImageView icon = (ImageView) icons.getChildAt(i);
            assertTrue(icon.getRight() <= strip.getWidth());
            assertTrue(icon.getDrawable().getIntrinsicHeight() <= strip.getHeight());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void paintSwatchesPickerAndDrawingGoToTheAttachment() {
        Fragment paint = tab(R.id.im_paint);
        View view = paint.getView();
        // the first stroke, with the default swatch, shows on the black canvas
        PaintMms canvas = ((PaintView) view.findViewById(R.id.paint_layout)).getMyPaint();
        float y = canvas.getHeight() / 2f;
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, canvas.getWidth() - 5, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, canvas.getWidth() - 5, y, 0));
        // Sending copies the canvas into imageSend; the checked centre pixel lies on the stroke.
        view.findViewById(R.id.im_paint_sent).performClick();
        Bitmap drawn = imageSend.getBitmap();
        assertEquals(Color.WHITE, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
        imageSend.onHide();

        // c3 is the third swatch, index 2 in the stored list. A tap saves it as chosen through
        // ShareM.
        view.findViewById(R.id.c3).performClick();
        assertEquals(Color.parseColor("#ff3b30"), ShareM.getArrColor(main).get(2).getColor());
        assertTrue(ShareM.getArrColor(main).get(2).isChoose());

        // A long press on c5 opens the picker and dims the other swatches to 0.3 alpha; done hides
        // the picker and leaves index 4 chosen.
        view.findViewById(R.id.c5).performLongClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.colorPickerView).getVisibility());
        assertEquals(0.3f, view.findViewById(R.id.c1).getAlpha(), 0);
        view.findViewById(R.id.tv_done).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.colorPickerView).getVisibility());
        assertTrue(ShareM.getArrColor(main).get(4).isChoose());

        ((SeekBar) view.findViewById(R.id.sb_size)).setProgress(20);
        view.findViewById(R.id.im_paint_sent).performClick();
        assertNotNull(imageSend.getBitmap());
        imageSend.onHide();

        // rl_open starts ActivityPaint. Its done result is passed back to the paint fragment with
        // request code 1 and becomes the attachment.
        view.findViewById(R.id.rl_open).performClick();
        Intent full = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityPaint activityPaint = Robolectric.buildActivity(ActivityPaint.class, full).setup().get();
        activityPaint.findViewById(R.id.tv_done).performClick();
        Intent result = shadowOf(activityPaint).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activityPaint).getResultCode());
        paint.onActivityResult(1, Activity.RESULT_OK, result);
        assertNotNull(imageSend.getBitmap());
    }

    @Test
    public void contactsAndKaomojiGoIntoTheText() {
        // the kaomoji tab left before its list is read
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is held, so the kao tab is left while its load is still pending. The held
        // work then runs while the contacts tab is showing.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        tab(R.id.im_kao);
        ShadowPausedAsyncTask.overrideExecutor(null);
        Fragment contacts = tab(R.id.im_contact);
        held.forEach(Runnable::run);
        TestHost.idle();

        RecyclerView rv = contacts.getView().findViewById(R.id.rv_contact);
        // The one seeded contact is inserted as its name and number on two lines.
        TestHost.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Anna Lee\n+15550101", edtInput.getText().toString());

        Fragment kao = tab(R.id.im_kao);
        ViewPager vp = kao.getView().findViewById(R.id.vp);
        TestHost.waitFor(() -> vp.getAdapter() != null);
        // On reopening, the kao tab loads four categories, the first titled Joy, with one tab view
        // per page.
        assertEquals(4, vp.getAdapter().getCount());
        assertEquals("Joy", vp.getAdapter().getPageTitle(0));
        LinearLayout tabs = (LinearLayout) ((ViewGroup) kao.getView().findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(4, tabs.getChildCount());
        TestHost.idle();
        RecyclerView kaoList = kao.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv_emoji);
        kaoList.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A kaomoji is added on a new line after the text already in the input.
        assertEquals("Anna Lee\n+15550101\n(^_^)", edtInput.getText().toString());
    }

    @Test
    public void aVoiceRecordingBecomesTheSoundAttachment() {
        tab(R.id.im_kao);
        Fragment voice = tab(R.id.im_sound);
        // only the open tab is lit
        assertTrue(screen.findViewById(R.id.im_kao).getBackground() instanceof ColorDrawable);
        assertFalse(screen.findViewById(R.id.im_sound).getBackground() instanceof ColorDrawable);
        View recording = voice.getView().findViewById(R.id.recording);
        // The first tap starts recording (waited for through isWorking), and the second tap stops
        // it.
        recording.performClick();
        TestHost.waitFor(() -> ((com.haozhang.lib.AnimatedRecordingView) recording).isWorking());
        recording.performClick();
        TestHost.waitFor(() -> imageSend.getBytes() != null);
        byte[] wav = imageSend.getBytes();
        // The bytes form a WAV file: "RIFF" at offset 0 and "WAVE" at offset 8, as the RIFF header
        // lays them out.
        assertEquals("RIFF", new String(wav, 0, 4));
        assertEquals("WAVE", new String(wav, 8, 4));
        assertEquals(View.VISIBLE, imageSend.getVisibility());
    }
}
