/*
 * Tests sending from an open conversation under Robolectric. setUp seeds one received SMS and
 * imports it into Realm, starts the message service, and opens that thread from the list; screen
 * is the conversation fragment's view, so its list starts with one row. Tests type into the input,
 * press send and read back what reached the shadow SmsManager, the Realm rows, the MMS provider
 * and the bubble views. Failure paths are driven by firing the sent PendingIntent with an error
 * result code.
 */
package com.pelbetra.imessage.message.os13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbetra.imessage.message.os13.custom.ImageSend;
import com.pelbetra.imessage.message.os13.item.ItemMessage;
import com.pelbetra.imessage.message.os13.item.ItemThreadMessage;
import com.pelbetra.imessage.message.os13.item.MessageHelper;
import com.pelbetra.imessage.message.os13.service.ServiceMessage;
import com.pelbetra.imessage.message.os13.util.GetMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class SendTest {
    /**
     * Thread list activity; the conversation and composer are fragments on top of it.
     */
    private MainActivity main;
    private Realm realm;
    /**
     * The only thread, made from the seeded SMS; its messages are listed by threadId.
     */
    private ItemThreadMessage thread;
    /**
     * Root view of the open conversation, taken from the top fragment after the thread is opened.
     */
    private View screen;

    @Before
    public void setUp() {
        TestHost.setUp();
        TestHost.sms("+15550101", "Hi", 1000, 1, 1);
        // Copies the seeded provider row into Realm; without it the thread list would be empty and
        // the row click below would fail.
        GetMessage.getAllMessage(RuntimeEnvironment.getApplication());
        realm = Realm.getDefaultInstance();
        thread = realm.where(ItemThreadMessage.class).findFirst();
        // the service the app starts, which registers the sent-message receiver
        Robolectric.buildService(ServiceMessage.class).create();
        main = TestHost.startMain(null);
        ((RecyclerView) main.findViewById(R.id.rv_thread)).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.ll_front).performClick();
        // Waits out the fragment transition before the top fragment's view is taken.
        TestHost.idleFor(400);
        screen = TestHost.top(main).getView();
    }

    private ShadowSmsManager.TextMultipartParams sent() {
        // Null until a multipart text has been sent; tests read destination and parts from the
        // same object.
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    private int rows() {
        // One row comes from the seeded SMS, so a sent message makes it 2.
        return ((RecyclerView) screen.findViewById(R.id.rv_message)).getAdapter().getItemCount();
    }

    @Test
    public void aTextGoesOutThroughKlinkerAndShowsInTheList() {
        ((EditText) screen.findViewById(R.id.edt_input)).setText("Hello there");
        screen.findViewById(R.id.im_sent).performClick();
        TestHost.waitFor(() -> rows() == 2);
        assertEquals("+15550101", sent().getDestinationAddress());
        // The text may be split into parts, so they are joined before comparing.
        assertEquals("Hello there", String.join("", sent().getParts()));
        // A successful send clears the input field.
        assertEquals("", ((EditText) screen.findViewById(R.id.edt_input)).getText().toString());
        // Index 1 is the message just sent, after the seeded one at index 0.
        ItemMessage message = MessageHelper.getAllMessageWithThreadId(realm, thread.threadId).get(1);
        assertEquals("Hello there", message.body);
        // Type 1 is the inbox type in Telephony, so the sent row must not carry it.
        assertTrue(message.type != 1);
    }

    @Test
    public void aFailedSendShowsTheErrorIcon() throws Exception {
        ((EditText) screen.findViewById(R.id.edt_input)).setText("Will fail");
        screen.findViewById(R.id.im_sent).performClick();
        TestHost.waitFor(() -> rows() == 2);
        PendingIntent sentIntent = sent().getSentIntents().get(0);
        // Reports a generic radio failure through the intent the app gave SmsManager.
        sentIntent.send(main, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        // The update arrives asynchronously; type 5 is the failed type in Telephony.Sms.
        TestHost.waitFor(() -> MessageHelper.getAllMessageWithThreadId(realm, thread.threadId).get(1).type == 5);
        assertEquals(5, MessageHelper.getAllMessageWithThreadId(realm, thread.threadId).get(1).type);
        TestHost.idle();
        RecyclerView rv = screen.findViewById(R.id.rv_message);
        // The row's view with id 2 sits in the same parent as the error icon, which is that
        // parent's second child.
        View bubbleRow = (View) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(2).getParent();
        assertEquals(View.VISIBLE, ((android.view.ViewGroup) bubbleRow).getChildAt(1).getVisibility());
    }

    @Test
    public void anAttachmentNeedsMobileDataAndNoRecipientIsRefused() {
        // Kept to show that no text send happens, since the shadow returns the same object until
        // another send.
        ShadowSmsManager.TextMultipartParams before = sent();
        ImageSend imageSend = screen.findViewById(R.id.im_image_sent);
        // Any bitmap on the image field turns the message into an MMS, which needs mobile data.
        imageSend.setImage(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888));
        screen.findViewById(R.id.im_sent).performClick();
        // Mobile data is off by default in the shadow telephony manager, so the app refuses with a
        // toast.
        TestHost.waitFor(() -> ShadowToast.showedToast(main.getString(R.string.not_mobile_data)));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.not_mobile_data)));
        assertSame(before, sent());

        main.onBackPressed();
        TestHost.idle();
        // Leaves the thread and opens a fresh composer, which has no recipient.
        main.findViewById(R.id.im_new).performClick();
        TestHost.idle();
        View composer = TestHost.top(main).getView();
        ((EditText) composer.findViewById(R.id.edt_input)).setText("To nobody");
        composer.findViewById(R.id.im_sent).performClick();
        // Checked at once with no wait, so the recipient check runs inside the click.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.error_contact)));
    }

    @Test
    public void aLongPressOnSendPicksAnEffectThatGoesOutWithTheText() {
        ((EditText) screen.findViewById(R.id.edt_input)).setText("Boom");
        screen.findViewById(R.id.im_sent).performLongClick();
        // A long press on send shows the effect panel.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_action).getVisibility());
        screen.findViewById(R.id.im_sent_1).performClick();
        // Two clicks on the same effect button; the sent row is awaited only after the second.
        screen.findViewById(R.id.im_sent_1).performClick();
        TestHost.waitFor(() -> rows() == 2);
        // The effect goes out as a suffix on the text, while the stored body has none and typeMode
        // 1 keeps the effect.
        assertEquals("Boom@&1", String.join("", sent().getParts()));
        ItemMessage message = MessageHelper.getAllMessageWithThreadId(realm, thread.threadId).get(1);
        assertEquals("Boom", message.body);
        assertEquals(1, message.typeMode);

        ((EditText) screen.findViewById(R.id.edt_input)).setText("Party");
        screen.findViewById(R.id.im_sent).performLongClick();
        // Switches the effect panel to its second page, whose button sends with suffix "@&5".
        screen.findViewById(R.id.tv_page_action).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_page).getVisibility());
        screen.findViewById(R.id.im_sent_page).performClick();
        TestHost.waitFor(() -> rows() == 3);
        assertNotNull(sent());
        assertEquals("Party@&5", String.join("", sent().getParts()));
    }

    /** Sends an image MMS with mobile data on and gives what klinker handed the radio. */
    private ShadowSmsManager.SendMultimediaMessageParams sendMms(String text) {
        // Mobile data is turned on, so the attachment is not refused as in the test above.
        shadowOf(main.getSystemService(TelephonyManager.class)).setDataEnabled(true);
        // Clears any earlier MMS so the wait below sees only this send.
        shadowOf(SmsManager.getDefault()).clearLastSentMultimediaMessageParams();
        ImageSend imageSend = screen.findViewById(R.id.im_image_sent);
        imageSend.setImage(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        ((EditText) screen.findViewById(R.id.edt_input)).setText(text);
        screen.findViewById(R.id.im_sent).performClick();
        TestHost.waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams() != null);
        return shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams();
    }

    private ItemMessage failed() {
        // Looks the row up by body, so index changes in the list do not matter; null until the row
        // exists.
        for (ItemMessage m : MessageHelper.getAllMessageWithThreadId(realm, thread.threadId)) if ("Again".equals(m.body)) return m;
        return null;
    }

    @Test
    public void anImageMmsIsMarkedSentOrFailedAsTheRadioReports() throws Exception {
        // Radio success for the first MMS.
        sendMms("Look").getSentIntent().send(main, Activity.RESULT_OK, null);
        // Box 2 is the sent box in Telephony.Mms; the outbox count of box 4 must then be zero.
        TestHost.waitFor(() -> TestHost.count("content://mms", "msg_box=2") == 1);
        assertEquals(1, TestHost.count("content://mms", "msg_box=2"));
        assertEquals(0, TestHost.count("content://mms", "msg_box=4"));
        ItemMessage sent = MessageHelper.getAllMessageWithThreadId(realm, thread.threadId).get(1);
        assertEquals(1, sent.typeMMS);
        // The Realm row is marked as MMS with type 2, the sent type.
        assertEquals(2, sent.type);

        sendMms("Again").getSentIntent().send(main, SmsManager.MMS_ERROR_UNSPECIFIED, null);
        // All three must hold: a failed-box row in the provider, and the Realm row present and at
        // type 5.
        TestHost.waitFor(() -> TestHost.count("content://mms", "msg_box=5") == 1 && failed() != null && failed().type == 5);
        assertEquals(5, failed().type);
        TestHost.idle();
        RecyclerView rv = screen.findViewById(R.id.rv_message);
        int row = MessageHelper.getAllMessageWithThreadId(realm, thread.threadId).indexOf(failed());
        // After two sends the failed row may be off screen, and findViewHolderForAdapterPosition
        // finds only bound rows.
        rv.scrollToPosition(row);
        TestHost.idle();
        View bubbleRow = (View) rv.findViewHolderForAdapterPosition(row).itemView.findViewById(2).getParent();
        assertEquals(View.VISIBLE, ((android.view.ViewGroup) bubbleRow).getChildAt(1).getVisibility());
    }
}
