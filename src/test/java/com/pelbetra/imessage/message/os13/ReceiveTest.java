/*
 * Drives the app's incoming-message path under Robolectric. Each SMS test builds a GSM SMS-DELIVER
 * PDU and broadcasts it as the system would. It then checks the inbox provider, the Realm thread
 * and message rows, the notification, the wake lock, the vibration and the popup windows the
 * message service adds. The service handles a message only once startService replays the intent
 * the receiver started it with, so popup checks must follow that call. Other tests cover popup
 * suppression, dragging a popup into quick reply, MMS download and a contact rename reaching the
 * thread list.
 */
package com.pelbetra.imessage.message.os13;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbetra.imessage.message.os13.custom.ScrollViewExt;
import com.pelbetra.imessage.message.os13.item.ItemMessage;
import com.pelbetra.imessage.message.os13.item.ItemThreadMessage;
import com.pelbetra.imessage.message.os13.item.MessageHelper;
import com.pelbetra.imessage.message.os13.item.ThreadHelper;
import com.pelbetra.imessage.message.os13.service.ServiceMessage;
import com.pelbetra.imessage.message.os13.util.ShareM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.util.List;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {
    /**
     * Application from TestHost.setUp; broadcasts are sent and started services are read through
     * its shadow.
     */
    private Application app;
    /**
     * Default Realm, where the app keeps ItemThreadMessage and ItemMessage rows; tests query it
     * after each receive.
     */
    private Realm realm;
    /**
     * Created once per test; each call to startService feeds it the next started intent.
     */
    private ServiceController<ServiceMessage> service;

    @Before
    public void setUp() {
        // Host setup comes first so the Realm instance opened next is the one the app uses.
        app = TestHost.setUp();
        realm = Realm.getDefaultInstance();
        // Overlay permission is granted up front; without it no popup window could be added, and
        // the popup counts would be zero for another reason.
        ShadowSettings.setCanDrawOverlays(true);
        // The controller is only created here, so onStartCommand runs just when a test calls
        // startService.
        service = Robolectric.buildService(ServiceMessage.class).create();
    }

    /** A GSM SMS-DELIVER PDU from an international number, with 7-bit text. */
    static byte[] deliverPdu(String from, String text) {
        // Layout follows 3GPP SMS-DELIVER: SMSC length 0, first octet 0x04, sender address, PID,
        // DCS, seven-octet timestamp field, then user data length and packed text.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        // Address length counts digits, not octets, so the plus sign is removed first; "+15550101"
        // gives 8.
        String digits = from.replace("+", "");
        pdu.write(digits.length());
        // 0x91 marks an international number in ISDN numbering, matching the leading plus.
        pdu.write(0x91);
        // Odd digit counts get an F filler nibble; "123" becomes "123F" and then octets 0x21 and
        // 0xF3.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            // Each octet holds two digits with the second in the high nibble; the pair "15" is
            // written as 0x51.
            pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        // Protocol identifier 0 and data coding scheme 0, which selects the GSM 7-bit default
        // alphabet.
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.writeBytes(new byte[]{0x62, 0x21, 0x71, 0x21, 0x43, 0x50, 0x00});
        // For 7-bit text the length is the character count, not the number of packed bytes.
        pdu.write(text.length());
        int bits = 0, acc = 0;
        for (char c : text.toCharArray()) {
            // '@' is code 0 in the GSM default alphabet, so it is special-cased; other characters
            // keep their low seven bits, which matches GSM only for characters placed the same as
            // in ASCII.
            acc |= (c == '@' ? 0 : c & 0x7f) << bits;
            bits += 7;
            // Flushes whole octets, low bits first. For "Hi", 'H' 0x48 fills seven bits, then 'i'
            // 0x69 shifted by 7 makes 0x34C8, so 0xC8 is written and 0x34 stays with 6 bits.
            while (bits >= 8) {
                pdu.write(acc & 0xff);
                acc >>= 8;
                bits -= 8;
            }
        }
        // Writes the leftover bits of the last character; for "Hi" this is the final 0x34.
        if (bits > 0) pdu.write(acc & 0xff);
        return pdu.toByteArray();
    }

    private void receive(String from, String text) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        // The extras "pdus" and "format" are what SMS_DELIVER receivers read through
        // Telephony.Sms.Intents.getMessagesFromIntent.
        intent.putExtra("pdus", new Object[]{deliverPdu(from, text)});
        intent.putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        // Lets the receiver, and whatever it posts to the main looper, finish before the test
        // asserts.
        TestHost.idle();
    }

    /** Hands the service what the receiver started it with, as the system does. */
    private void startService() {
        // Fails with a null pointer if the receiver started no service; the assert makes sure it
        // was the message service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceMessage.class.getName(), started.getComponent().getClassName());
        // Start id 1 with flags 0; the intent must be the receiver's own, because the service
        // reads the message from it.
        service.withIntent(started).startCommand(0, 1);
        TestHost.idle();
    }

    private List<View> popupViews() {
        // Popups are added as windows, so they show up in the shadow window manager's view list,
        // not in any activity.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    private int popups() {
        return popupViews().size();
    }

    @Test
    public void anIncomingSmsIsStoredNotifiedAndShownInThePopup() {
        // A contact is registered first so the thread and notification get the name and not the
        // bare number.
        TestHost.contact("Anna Lee", "+15550101");
        ShareM.putEnableSound(app, R.raw.plucky);
        // The body ends in "@&1"; the asserts below expect it stored as "Hello" with typeMode 1,
        // so the suffix is taken off the text and kept as the mode.
        receive("+15550101", "Hello@&1");

        // The raw body, suffix included, is what lands in the system inbox.
        assertEquals(1, TestHost.count("content://sms/inbox", "body='Hello@&1'"));
        ItemThreadMessage thread = realm.where(ItemThreadMessage.class).findFirst();
        assertEquals("Anna Lee", thread.name);
        // read 0 marks the new thread unread.
        assertEquals(0, thread.read);
        ItemMessage message = MessageHelper.getAllMessageWithThreadId(realm, thread.threadId).get(0);
        assertEquals("Hello", message.body);
        assertEquals(1, message.typeMode);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the thread id narrowed to int.
        Notification notification = shadowOf(nm).getNotification((int) thread.threadId);
        assertEquals("Anna Lee", notification.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification must open this thread, so the saved intent carries its
        // thread_id extra.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(thread.threadId, open.getLongExtra("thread_id", -1));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        startService();
        // Exactly one popup window after the service handles the start intent.
        assertEquals(1, popups());
        // a tap on the card closes it
        View popup = layOut(popupViews().get(0));
        // The touch is at offset 50 inside the content view of a laid-out popup; without layOut
        // the view has no size and no touch would land.
        TestHost.touch((ViewGroup) popup, popup.findViewById(R.id.tvLayoutContent), 50);
        assertEquals(0, popups());

        // a newer thread's notification leaves this one's intent as it was
        receive("+15550199", "Later");
        // The first thread's notification is looked up again after the second message, so an
        // intent overwritten by it would open the wrong conversation here.
        MainActivity main = TestHost.startMain(shadowOf(shadowOf(nm).getNotification((int) thread.threadId).contentIntent).getSavedIntent());
        assertEquals("Anna Lee", ((TextView) TestHost.top(main).getView().findViewById(R.id.tv_name)).getText().toString());
    }

    /** Lays the popup out as the window shows it, resting at the bottom. */
    private View layOut(View popup) {
        // Width is fixed at 480 and height capped at 800, so the popup takes its natural height up
        // to that limit.
        popup.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        popup.layout(0, 0, 480, popup.getMeasuredHeight());
        // ScrollView clamps scrollTo to its content, so 10000 leaves the scroll at its bottom,
        // where the card rests on screen.
        popup.findViewById(R.id.scroll).scrollTo(0, 10000);
        return popup;
    }

    @Test
    public void noPopupWhileTheAppIsOpenForAHiddenThreadOrWithPopupsOff() {
        // First case: the flag that the app's activity is running.
        ShareM.putFlagActivityRun(app, true);
        receive("+15550101", "one");
        startService();
        assertEquals(0, popups());

        // Second case: the activity flag is cleared but popups are turned off in settings.
        ShareM.putFlagActivityRun(app, false);
        ShareM.putEnablePopup(app, false);
        receive("+15550101", "two");
        startService();
        assertEquals(0, popups());

        ShareM.putEnablePopup(app, true);
        // Third case: popups are back on, and the only thread is hidden through
        // ThreadHelper.hideAndShow.
        ThreadHelper.hideAndShow(realm, realm.where(ItemThreadMessage.class).findFirst());
        receive("+15550101", "three");
        startService();
        assertEquals(0, popups());
        // None of the three suppressions stops storage: every message still reaches the inbox.
        assertEquals(3, TestHost.count("content://sms/inbox", null));
    }

    @Test
    public void draggingThePopupUpOpensTheQuickReply() {
        // With vibration off, the vibrator shadow records no duration for the incoming message.
        ShareM.putEnableVibrate(app, false);
        receive("+15550101", "Reply to me");
        assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        startService();
        ScrollViewExt scroll = layOut(popupViews().get(0)).findViewById(R.id.scroll);
        // At rest the popup sits scrolled far down; a scroll above 100 shows there is room to drag
        // it up.
        assertTrue(scroll.getScrollY() > 100);
        // A touch down is sent first so the custom scroll view sees a gesture in progress before
        // the scroll to the top.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        scroll.scrollTo(0, 0);
        TestHost.idle();
        Intent reply = shadowOf(app).getNextStartedActivity();
        // Reaching the top starts the quick-reply screen.
        assertEquals(ActivitySentFast.class.getName(), reply.getComponent().getClassName());

        ActivitySentFast activity = Robolectric.buildActivity(ActivitySentFast.class, reply).setup().get();
        // The screen fills its views after setup, so the test polls for the list before reading
        // it.
        TestHost.waitFor(() -> activity.findViewById(R.id.rv_message) != null);
        // No contact exists for this number, so the name field shows the number itself.
        assertEquals("+15550101", ((android.widget.TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.rv_message)).getAdapter().getItemCount());
        ((android.widget.EditText) activity.findViewById(R.id.edt_input)).setText("On my way");
        activity.findViewById(R.id.tv_send).performClick();
        // Sending is asynchronous; the test waits for the reply row to appear in the SMS provider.
        TestHost.waitFor(() -> TestHost.count("content://sms", "body='On my way'") == 1);
        assertEquals(1, TestHost.count("content://sms", "body='On my way'"));
    }

    @Test
    public void anIncomingMmsIsDownloadedStoredAndNotified() throws Exception {
        TestHost.contact("Ben Carter", "+15550102");
        byte[] png;
        try (java.io.InputStream in = getClass().getClassLoader().getResourceAsStream("start/sample_mms.png")) {
            // Reads the whole test image; the same bytes must come back from Realm after download.
            png = in.readAllBytes();
        }
        // Announces a waiting MMS at a content location; the app has to fetch it itself.
        TestHost.mmsWaiting("+15550102", "http://mmsc.example/m1");
        // Waits until the app has requested the download, so the answer below goes to that
        // request.
        TestHost.waitFor(() -> TestHost.mmsDownload() != null);
        TestHost.answerMmsDownload("+15550102", "A photo", png);
        // Processing ends by writing the thread to Realm, which is the signal to start checking.
        TestHost.waitFor(() -> realm.where(ItemThreadMessage.class).findFirst() != null);

        assertEquals(1, TestHost.count("content://mms/inbox", null));
        ItemThreadMessage thread = realm.where(ItemThreadMessage.class).findFirst();
        assertEquals("Ben Carter", thread.name);
        // An MMS with text gives the thread its preview body.
        assertEquals("A photo", thread.body);
        assertEquals(0, thread.read);
        ItemMessage mms = MessageHelper.getAllMessageWithThreadId(realm, thread.threadId).get(0);
        assertEquals(1, mms.typeMMS);
        assertEquals("A photo", mms.body);
        // The image part is stored in the message row byte for byte.
        assertArrayEquals(png, mms.dataMMS);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Ben Carter", shadowOf(nm).getNotification((int) thread.threadId).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aRenamedContactRenamesItsThreadInTheList() {
        TestHost.contact("Ben", "+15550102");
        receive("+15550102", "Hi");
        MainActivity main = TestHost.startMain(null);
        ContentValues v = new ContentValues();
        v.put("display_name", "Ben Carter");
        // Renames the contact through the provider, matched by the number in column data1.
        app.getContentResolver().update(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v, "data1=?", new String[]{"+15550102"});
        // Gives the list time to react to the contact change before its first row is read.
        TestHost.idleFor(300);
        RecyclerView threads = main.findViewById(R.id.rv_thread);
        // The thread's row in the list shows the new name.
        assertEquals("Ben Carter", ((TextView) threads.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText().toString());
    }
}
