/*
 * Drives the conversation screen under Robolectric. setUp seeds four messages from one address
 * across two days (three SMS and one MMS), imports them into Realm, starts MainActivity and opens
 * the first thread, leaving rv on that thread's message list. Each test acts on rows of rv or on
 * views of the fragment on top of main. It then checks the result through Realm, started intents,
 * dialogs, notifications or view state. thread is a Realm object read after the screen acts, so
 * its fields are checked once the UI has written them.
 */
package com.pelbetra.imessage.message.os13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbetra.imessage.message.os13.custom.effect.Page;
import com.pelbetra.imessage.message.os13.fragment.FragmentInfo;
import com.pelbetra.imessage.message.os13.fragment.FragmentMessage;
import com.pelbetra.imessage.message.os13.item.ItemMessage;
import com.pelbetra.imessage.message.os13.item.ItemThreadMessage;
import com.pelbetra.imessage.message.os13.item.MessageHelper;
import com.pelbetra.imessage.message.os13.util.GetMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
    private MainActivity main;
    private Realm realm;
    /**
     * The first thread in Realm. All seeded messages share one address, so this is expected to be
     * the thread that open() taps at position 0.
     */
    private ItemThreadMessage thread;
    private RecyclerView rv;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        // One message dated a day earlier, so the list spans two days and needs two day headers.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        long now = System.currentTimeMillis();
        TestHost.sms("+15550101", "Yesterday's hello", yesterday.getTimeInMillis(), 1, 0);
        TestHost.sms("+15550101", "Morning!@&6", now - 3000, 2, 1);
        // An MMS with empty text and a three-byte image part; by date it becomes row 2.
        TestHost.mms("+15550101", "", new byte[]{1, 2, 3}, "image/png", now - 2000);
        TestHost.sms("+15550101", "Last one", now - 1000, 1, 0);
        // The import runs before the activity starts, so the thread list already has the thread
        // when it is first drawn.
        GetMessage.getAllMessage(RuntimeEnvironment.getApplication());
        realm = Realm.getDefaultInstance();
        thread = realm.where(ItemThreadMessage.class).findFirst();
        main = TestHost.startMain(null);
        rv = open();
    }

    /**
     * Taps the front view of the first thread row and lets the fragment transition run for 400 ms.
     * It returns the message list of whichever fragment is then on top, so it must be called while
     * the thread list is showing.
     */
    private RecyclerView open() {
        RecyclerView threads = main.findViewById(R.id.rv_thread);
        threads.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_front).performClick();
        TestHost.idleFor(400);
        return TestHost.top(main).getView().findViewById(R.id.rv_message);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so this only
     * works for rows on screen.
     */
    private ViewGroup row(int position) {
        return (ViewGroup) rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void openingShowsTheMessagesWithDayHeadersAndMarksTheThreadRead() {
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Four messages give four rows; the day header is the first child of each row, not a row
        // of its own.
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals(1, thread.read);
        // a header on the first message of each day only
        assertEquals(View.VISIBLE, row(0).getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, row(1).getChildAt(0).getVisibility());
        // Row 1 is the first message of today and shows a header; row 2 falls on the same day, so
        // its header is hidden.
        assertEquals(View.GONE, row(2).getChildAt(0).getVisibility());
        // The text of a bubble sits in the view with id 2. Only "Morning!" is shown, although the
        // stored body carries more after it.
        assertEquals("Morning!", ((TextView) ((ViewGroup) row(1).findViewById(2)).getChildAt(0)).getText().toString());
        // The view with id 1 holds the attachment, which is visible on the MMS row.
        assertEquals(View.VISIBLE, row(2).findViewById(1).getVisibility());
        // the phone's carrier is in klinker's APN list: no "Auto-select APNs has failed"
        assertEquals(0, ShadowToast.shownToastCount());

        // A notification posted under the thread id, then leaving and reopening, shows that
        // opening the thread cancels that thread's notification.
        nm.notify((int) thread.threadId, new Notification());
        main.onBackPressed();
        TestHost.idle();
        open();
        assertNull(shadowOf(nm).getNotification((int) thread.threadId));
    }

    @Test
    public void anUnsentDraftIsKeptAndRestored() {
        ((EditText) TestHost.top(main).getView().findViewById(R.id.edt_input)).setText("half written");
        // Leaving with text in the input stores a draft in Realm without adding to the thread's
        // four messages.
        main.onBackPressed();
        TestHost.idle();
        assertEquals("half written", MessageHelper.getMessageDraft(realm, thread.threadId).body);
        assertEquals(4, MessageHelper.getAllMessageWithThreadId(realm, thread.threadId).size());

        // Reopening puts the draft back into the input and deletes the draft record.
        open();
        assertEquals("half written", ((EditText) TestHost.top(main).getView().findViewById(R.id.edt_input)).getText().toString());
        assertNull(MessageHelper.getMessageDraft(realm, thread.threadId));
    }

    @Test
    public void avatarOpensCallAndInfo() {
        View view = TestHost.top(main).getView();
        // Tapping the name area opens the more panel, which holds the call and info actions.
        view.findViewById(R.id.im_name).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_more).getVisibility());
        // The permission is granted before the tap because the test expects ACTION_CALL itself to
        // be started.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        view.findViewById(R.id.ll_call).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The expected data is the address with its plus sign percent-encoded.
        assertEquals("tel:%2B15550101", call.getData().toString());

        view.findViewById(R.id.ll_info).performClick();
        TestHost.idle();
        assertTrue(TestHost.top(main) instanceof FragmentInfo);
    }

    @Test
    public void tapOnAnMmsOpensItAndALongPressOffersCopy() {
        // A 50 ms touch on the attachment counts as a tap. It starts ActivityShowMms with the
        // message id in "data" and the thread id in "data1".
        TestHost.touch(rv, row(2).findViewById(1), 50);
        Intent show = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityShowMms.class.getName(), show.getComponent().getClassName());
        ItemMessage mms = MessageHelper.getAllMessageWithThreadId(realm, thread.threadId).get(2);
        assertEquals(mms.id, show.getLongExtra("data", 0));
        assertEquals(thread.threadId, show.getLongExtra("data1", 0));

        // A 700 ms touch on the last bubble counts as a long press: it shows a copy dialog and
        // starts no activity.
        TestHost.touch(rv, row(3).findViewById(2), 700);
        Dialog copy = ShadowDialog.getLatestDialog();
        assertTrue(copy.isShowing());
        assertEquals("Copy", ((TextView) copy.findViewById(R.id.tv_copy)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSidewaysDragShowsTheTimesAndTryAgainReplaysTheEffect() {
        // The parent of the bubble is the view that slides, so its translation is compared with
        // its resting value.
        View sentBubbleRow = (View) row(1).findViewById(2).getParent();
        float rest = sentBubbleRow.getTranslationX();
        long t = SystemClock.uptimeMillis();
        // a drag that is mostly up or down leaves the rows where they are
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 250, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 294, 100, 0));
        assertEquals(rest, sentBubbleRow.getTranslationX(), 0.5f);
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 294, 100, 0));
        // The idle lets the row finish settling, so the second gesture starts from rest.
        TestHost.idleFor(200);
        // A drag of 150 px left with almost no vertical motion moves the row left; releasing it
        // animates the row back within 200 ms.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 302, 0));
        assertTrue(sentBubbleRow.getTranslationX() < rest);
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150, 302, 0));
        TestHost.idleFor(200);
        assertEquals(rest, sentBubbleRow.getTranslationX(), 0.5f);

        // "Morning!" was sent with screen effect 6, the headlight, which plays on the page
        TextView tvTry = row(1).findViewById(3);
        // The try-again label shows on the message sent with an effect; row 3, sent without one,
        // is checked at the end.
        assertEquals(View.VISIBLE, tvTry.getVisibility());
        Page page = TestHost.top(main).getView().findViewById(R.id.page_view);
        assertEquals(0, page.getChildCount());
        // A tap adds the effect to the page overlay as a single child view.
        tvTry.performClick();
        assertEquals(1, page.getChildCount());
        // outside its circle the headlight's shade is the one dark layer
        Bitmap shade = Bitmap.createBitmap(main.getResources().getDisplayMetrics().widthPixels,
                main.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes the drawn shade readable pixel by pixel. The bitmap has the
        // size of the screen, so its corners fall outside the light's circle.
        page.getChildAt(0).draw(new Canvas(shade));
        // The larger alpha of two opposite corners is taken, so the check holds even if the circle
        // reaches one of them.
        assertEquals(0xad, Math.max(Color.alpha(shade.getPixel(0, 0)), Color.alpha(shade.getPixel(shade.getWidth() - 1, shade.getHeight() - 1))));
        // The message fragment keeps its view after the effect has played.
        assertNotNull(((FragmentMessage) TestHost.top(main)).getView());
        assertNotEquals(View.VISIBLE, row(3).findViewById(3).getVisibility());
    }
}
