/*
 * Tests the new-message composer. setUp seeds two contacts and one earlier SMS with the first
 * contact, opens FragmentNew and waits until its contact list holds both contacts. Recipients can
 * be typed, picked from suggestions or returned from SearchContactActivity, and they collect in
 * getArrSent. With one recipient who has history, that thread's messages are shown. The last test
 * sends to a new number and checks the SMS provider.
 */
package com.pelbetra.imessage.message.os13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbetra.imessage.message.os13.custom.EdtContact;
import com.pelbetra.imessage.message.os13.fragment.FragmentNew;
import com.pelbetra.imessage.message.os13.item.ItemContact;
import com.pelbetra.imessage.message.os13.util.GetMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NewMessageTest {
    private MainActivity main;
    private FragmentNew fragment;
    private View screen;

    @Before
    public void setUp() {
        TestHost.setUp();
        TestHost.contact("Anna Lee", "+15550101");
        TestHost.contact("Ben Carter", "+15550102");
        // The earlier SMS with Anna means that picking her shows one message.
        TestHost.sms("+15550101", "Earlier with Anna", 1000, 1, 1);
        GetMessage.getAllMessage(RuntimeEnvironment.getApplication());
        main = TestHost.startMain(null);
        main.findViewById(R.id.im_new).performClick();
        // The fragment and its contact list both appear after the tap, so the wait checks both.
        TestHost.waitFor(() -> TestHost.top(main) instanceof FragmentNew
                && ((RecyclerView) TestHost.top(main).getView().findViewById(R.id.rv_contact)).getAdapter().getItemCount() == 2);
        fragment = (FragmentNew) TestHost.top(main);
        screen = fragment.getView();
    }

    private RecyclerView list(int id) {
        return screen.findViewById(id);
    }

    @Test
    public void aTypedNameSuggestsContactsAndOneRecipientShowsItsThread() {
        EdtContact edtContact = screen.findViewById(R.id.edt_contact);
        // Typing part of a name swaps the message list for matching suggestions, and only Anna
        // matches.
        edtContact.setText("ann");
        TestHost.idle();
        assertEquals(View.VISIBLE, list(R.id.rv_contact).getVisibility());
        assertEquals(View.GONE, list(R.id.rv_message).getVisibility());
        assertEquals(1, list(R.id.rv_contact).getAdapter().getItemCount());

        // Picking a suggestion writes her name followed by a comma, stores her number as the first
        // recipient and shows her one earlier message.
        list(R.id.rv_contact).findViewHolderForAdapterPosition(0).itemView.performClick();
        TestHost.idle();
        assertEquals("Anna Lee, ", edtContact.getText().toString());
        assertEquals(View.VISIBLE, list(R.id.rv_message).getVisibility());
        assertEquals("+15550101", fragment.getArrSent().get(0));
        assertEquals(1, list(R.id.rv_message).getAdapter().getItemCount());

        // a typed number, then deleting back into it removes it
        edtContact.append("5550177");
        edtContact.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        TestHost.idle();
        assertEquals(2, fragment.getArrSent().size());
        assertEquals(0, list(R.id.rv_message).getAdapter().getItemCount());
        // One delete key at the end of the text removes the last recipient and leaves Anna alone.
        edtContact.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        TestHost.idle();
        assertEquals(1, fragment.getArrSent().size());
        assertEquals("Anna Lee, ", edtContact.getText().toString());
    }

    @Test
    public void aContactPickedInTheSearchScreenBecomesARecipient() {
        screen.findViewById(R.id.im_add).performClick();
        Intent search = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SearchContactActivity.class.getName(), search.getComponent().getClassName());

        ActivityController<SearchContactActivity> controller = Robolectric.buildActivity(SearchContactActivity.class, search).setup();
        SearchContactActivity activity = controller.get();
        RecyclerView rv = activity.findViewById(R.id.rv_contact);
        TestHost.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        ((EditText) activity.findViewById(R.id.layout_search)).setText("0102");
        TestHost.idle();
        assertEquals(1, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A pick finishes the activity and returns the contact serialized under "data".
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Ben Carter", ((ItemContact) result.getSerializableExtra("data")).getName());

        // Passing the result to main delivers it to the fragment, which stores Ben's number as the
        // first recipient.
        shadowOf(main).receiveResult(search, Activity.RESULT_OK, result);
        TestHost.idle();
        assertEquals("+15550102", fragment.getArrSent().get(0));
    }

    @Test
    public void sendingClosesTheComposer() {
        ((EdtContact) screen.findViewById(R.id.edt_contact)).setTextContact("+15550103");
        ((EditText) screen.findViewById(R.id.edt_input)).setText("Hi new friend");
        screen.findViewById(R.id.im_sent).performClick();
        // Sending closes the composer, after which the provider should hold exactly one SMS to
        // that address.
        TestHost.waitFor(() -> !(TestHost.top(main) instanceof FragmentNew));
        assertFalse(TestHost.top(main) instanceof FragmentNew);
        assertEquals(1, TestHost.count("content://sms", "address='+15550103'"));
    }
}
