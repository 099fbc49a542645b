/*
 * Tests the thread list in MainActivity: its order, unread marks, search, swipe actions, choose
 * mode and top-bar buttons. Every test starts from the same three threads, which are imported into
 * Realm before MainActivity is built. Each test checks the list together with Realm or the SMS
 * store. Deletions finish asynchronously, so tests wait for the SMS store's count to drop before
 * checking. Clicks and animations are settled by running the main looper.
 */
package com.pelbetra.imessage.message.os13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbetra.imessage.message.os13.fragment.FragmentNew;
import com.pelbetra.imessage.message.os13.fragment.FragmentSetting;
import com.pelbetra.imessage.message.os13.item.ItemThreadMessage;
import com.pelbetra.imessage.message.os13.util.GetMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ThreadListTest {
    /**
     * Set anew by setUp for each test; realm is the default instance, and its queries read the
     * threads the app changes.
     */
    private MainActivity main;
    private RecyclerView rv;
    private Realm realm;

    /**
     * Three threads of one message each, dated 1000, 3000 and 2000, so the list order differs from
     * the insert order. Only +15550101 has a contact, so the other rows show their numbers.
     */
    @Before
    public void setUp() {
        TestHost.setUp();
        TestHost.contact("Anna Lee", "+15550101");
        TestHost.sms("+15550101", "Old news", 1000, 1, 1);
        TestHost.sms("+15550102", "Newest", 3000, 1, 0);
        // This message is sent (type 2) and read, which leaves +15550102's as the only unread one.
        TestHost.sms("+15550103", "Middle pizza", 2000, 2, 1);
        GetMessage.getAllMessage(RuntimeEnvironment.getApplication());
        realm = Realm.getDefaultInstance();
        main = TestHost.startMain(null);
        rv = main.findViewById(R.id.rv_thread);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so this works
     * only for rows on screen; all three fit here.
     */
    private String name(int row) {
        return ((TextView) rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void listIsNewestFirstAndSearchFiltersByNameBodyOrNumber() {
        // Newest first: 3000, then 2000, then 1000, the last shown by its contact name.
        assertEquals("+15550102", name(0));
        assertEquals("+15550103", name(1));
        assertEquals("Anna Lee", name(2));
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.v_unread).getVisibility());
        // The read row's mark is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.v_unread).getVisibility());

        EditText search = main.findViewById(R.id.edt_search);
        // Matching ignores case, so "PIZZA" finds "Middle pizza". Each change needs a looper turn
        // before the adapter count is read.
        search.setText("PIZZA");
        TestHost.idle();
        assertEquals(1, rv.getAdapter().getItemCount());
        // "anna" matches the contact name, which appears in neither a body nor a number.
        search.setText("anna");
        TestHost.idle();
        assertEquals(1, rv.getAdapter().getItemCount());
        // Part of a number is enough to match.
        search.setText("0102");
        TestHost.idle();
        assertEquals("+15550102", name(0));
        search.setText("");
        TestHost.idle();
        assertEquals(3, rv.getAdapter().getItemCount());
    }

    /**
     * Dispatches straight to the row's front view: down at x 250, a move by dx with a small
     * vertical drift, then up at the same point, all within 20 ms of event time.
     */
    private void drag(View front, float dx) {
        long t = SystemClock.uptimeMillis();
        front.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 20, 0));
        front.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250 + dx, 22, 0));
        front.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 250 + dx, 22, 0));
    }

    @Test
    public void swipeActionsHideAndDeleteAfterConfirming() {
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        View front = row.findViewById(R.id.ll_front);
        View actions = row.findViewById(R.id.ll_action);
        // a short drag springs back, a long one leaves the actions open until the next tap
        drag(front, -30);
        assertEquals(0, front.getTranslationX(), 0);
        drag(front, -200);
        // When open, the front sits exactly one actions width to the left.
        assertEquals(-actions.getWidth(), front.getTranslationX(), 0);
        assertEquals(View.VISIBLE, actions.getVisibility());
        front.performClick();
        assertEquals(0, front.getTranslationX(), 0);
        // The tap only closed the actions and opened no thread, so the list's fragment is still on
        // top.
        assertTrue(TestHost.top(main) instanceof com.pelbetra.imessage.message.os13.fragment.FragmentThread);

        drag(front, -200);
        row.findViewById(R.id.tv_hide).performClick();
        // idleFor runs the delayed work of the next 300 ms before Realm is read.
        TestHost.idleFor(300);
        assertTrue(realm.where(ItemThreadMessage.class).equalTo("number", "+15550102").findFirst().hide);

        // Row 0 still holds +15550102 after hiding, as its deletion below shows. Delete first asks
        // for confirmation in a dialog.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_delete).performClick();
        TestHost.idleFor(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_ok).performClick();
        // Three SMS minus the deleted thread's one leaves two, which signals that the delete has
        // finished.
        TestHost.waitFor(() -> TestHost.count("content://sms", null) == 2);
        assertNull(realm.where(ItemThreadMessage.class).equalTo("number", "+15550102").findFirst());
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(2, TestHost.count("content://sms", null));

        // a message that moves the rows while the dialog is open: the swiped thread still goes
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_delete).performClick();
        // Row 0 is now +15550103, dated 2000.
        TestHost.idleFor(300);
        // Dated 4000, this message makes Anna's thread the newest and moves the rows while the
        // dialog waits.
        TestHost.sms("+15550101", "Back again", 4000, 1, 0);
        GetMessage.getAllMessage(RuntimeEnvironment.getApplication());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // Back to two: two left, plus the new one, minus +15550103's one. Anna keeps both of hers,
        // as checked below.
        TestHost.waitFor(() -> TestHost.count("content://sms", null) == 2);
        assertNull(realm.where(ItemThreadMessage.class).equalTo("number", "+15550103").findFirst());
        assertEquals(2, TestHost.count("content://sms", "address='+15550101'"));
    }

    @Test
    public void chooseModeReadsAllOrDeletesTheChosen() {
        main.findViewById(R.id.im_more).performClick();
        TestHost.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_choose).performClick();
        TestHost.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_mode_choose).getVisibility());

        // Read all marks every thread in Realm and every SMS as read, then leaves choose mode.
        main.findViewById(R.id.tv_read_all).performClick();
        TestHost.idle();
        for (ItemThreadMessage t : realm.where(ItemThreadMessage.class).findAll()) assertEquals(1, t.read);
        assertEquals(0, TestHost.count("content://sms", "read=0"));
        assertEquals(View.GONE, main.findViewById(R.id.rl_mode_choose).getVisibility());

        main.findViewById(R.id.im_more).performClick();
        TestHost.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_choose).performClick();
        TestHost.idle();
        // Row 2 is the oldest thread, Anna's, and tapping its front in choose mode selects it.
        rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ll_front).performClick();
        TestHost.idle();
        // Full alpha on the delete button shows that a thread is chosen.
        assertEquals(1f, main.findViewById(R.id.tv_del).getAlpha(), 0);
        main.findViewById(R.id.tv_del).performClick();
        // Anna's thread has one SMS, so its deletion leaves two.
        TestHost.waitFor(() -> TestHost.count("content://sms", null) == 2);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertNull(realm.where(ItemThreadMessage.class).equalTo("number", "+15550101").findFirst());
    }

    @Test
    public void newOpensTheComposerMoreOpensSettingsAndBackAsksForARating() {
        main.findViewById(R.id.im_new).performClick();
        TestHost.idle();
        assertTrue(TestHost.top(main) instanceof FragmentNew);
        // Back from the composer returns to the list, so the next button can be reached.
        main.onBackPressed();
        TestHost.idle();

        main.findViewById(R.id.im_more).performClick();
        TestHost.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_setting).performClick();
        TestHost.idle();
        assertTrue(TestHost.top(main) instanceof FragmentSetting);
        main.onBackPressed();
        TestHost.idle();

        // A third back, with only the list left, shows the rating dialog instead of finishing.
        main.onBackPressed();
        TestHost.idle();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertFalse(main.isFinishing());
        // The positive button finishes the activity.
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertTrue(main.isFinishing());
    }
}
