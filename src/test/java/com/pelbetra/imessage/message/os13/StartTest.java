/*
 * Checks the app's entry points end to end against the host's stores. The first test fills the
 * SMS, MMS and contacts stores and lets the splash import them into Realm and start MainActivity.
 * It then checks the threads and messages Realm holds. The second test covers a splash whose app
 * is not the default SMS app: it asks for the role, stays when refused, and moves on once the role
 * is held. The third starts MainActivity directly with a thread id extra or with an smsto intent,
 * and checks which fragment ends up on top.
 */
package com.pelbetra.imessage.message.os13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.role.RoleManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbetra.imessage.message.os13.fragment.FragmentMessage;
import com.pelbetra.imessage.message.os13.fragment.FragmentNew;
import com.pelbetra.imessage.message.os13.item.ItemThreadMessage;
import com.pelbetra.imessage.message.os13.item.MessageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephony;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashImportsThePhonesMessagesAndOpensTheThreadList() throws Exception {
        Application app = TestHost.setUp();
        TestHost.contact("Anna Lee", "+15550101");
        // Anna's two SMS share an address and so form one thread; the MMS comes from a second
        // number, which makes the two threads asserted below. Type 1 is received and unread, type
        // 2 is sent and read.
        TestHost.sms("+15550101", "Lunch?@&2", 1000, 1, 0);
        TestHost.sms("+15550101", "Yes", 2000, 2, 1);
        TestHost.mms("+15550102", "Look", new byte[]{1, 2, 3}, "image/png", 3000);

        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it
        // with getNextStartedActivity.
        TestHost.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The theme path is built from the app's external data folder, and the doubled slash is
        // part of the expected value.
        assertTrue(MainActivity.pathTheme.endsWith("/Android/data/" + app.getPackageName() + "/.theme//"));

        Realm realm = Realm.getDefaultInstance();
        assertEquals(2, realm.where(ItemThreadMessage.class).findAll().size());
        ItemThreadMessage anna = realm.where(ItemThreadMessage.class).equalTo("number", "+15550101").findFirst();
        assertEquals("Anna Lee", anna.name);
        // The thread keeps the body of its latest message: "Yes" at 2000 is newer than "Lunch?" at
        // 1000.
        assertEquals("Yes", anna.body);
        // the effect code leaves the body and becomes the message's mode
        assertEquals("Lunch?", MessageHelper.getAllMessageWithThreadId(realm, anna.threadId).get(0).body);
        assertEquals(2, MessageHelper.getAllMessageWithThreadId(realm, anna.threadId).get(0).typeMode);
        ItemThreadMessage mms = realm.where(ItemThreadMessage.class).equalTo("number", "+15550102").findFirst();
        // typeMMS 1 marks the message that was imported from the MMS store.
        assertEquals(1, MessageHelper.getAllMessageWithThreadId(realm, mms.threadId).get(0).typeMMS);

        // startMain sets MainActivity.pathTheme as the splash would, so the activity can be built
        // on its own here.
        MainActivity main = TestHost.startMain(null);
        RecyclerView rv = main.findViewById(R.id.rv_thread);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertNotNull(MainActivity.themeMessage.screenSetting.colorTvBack);
    }

    @Test
    public void splashWaitsForTheDefaultSmsRole() {
        Application app = TestHost.setUp();
        // With another package as the default SMS app, the splash starts the role request instead
        // of MainActivity.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("other.app");
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        Intent asked = shadowOf(splash).getNextStartedActivity();
        // Only the action is compared, taken from the intent that RoleManager itself builds.
        assertEquals(app.getSystemService(RoleManager.class).createRequestRoleIntent(RoleManager.ROLE_SMS).getAction(), asked.getAction());

        // refused: it stays, with a button to ask again
        shadowOf(splash).receiveResult(asked, 0, null);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.tv_start).getVisibility());

        // The role is granted before the click, so the splash's check passes this time and it goes
        // on to MainActivity.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        splash.findViewById(R.id.tv_start).performClick();
        TestHost.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationThreadIdOpensTheThreadAndSmstoOpensANewMessage() {
        TestHost.setUp();
        TestHost.sms("+15550101", "Hi", 1000, 1, 0);
        // Imports straight into Realm without the splash, so the thread id can be read before
        // MainActivity starts.
        com.pelbetra.imessage.message.os13.util.GetMessage.getAllMessage(org.robolectric.RuntimeEnvironment.getApplication());
        Realm realm = Realm.getDefaultInstance();
        long threadId = realm.where(ItemThreadMessage.class).findFirst().threadId;

        MainActivity main = TestHost.startMain(new Intent().putExtra("thread_id", threadId));
        assertTrue(TestHost.top(main) instanceof FragmentMessage);

        // %2B in the smsto URI is an encoded plus, and the composer gets the decoded number as its
        // first recipient.
        MainActivity second = TestHost.startMain(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:%2B15550177")));
        assertTrue(TestHost.top(second) instanceof FragmentNew);
        assertEquals("+15550177", ((FragmentNew) TestHost.top(second)).getArrSent().get(0));
    }
}
