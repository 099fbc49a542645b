/*
 * A single test walks through the info screen of a contact's thread. It seeds a contact and three
 * MMS (two images and one audio clip), imports them, opens the thread and then the info fragment
 * from the name menu. In order, it checks the name and photo, the hide switch, the photo and file
 * tabs, the contact edit action and closing. All steps share one activity and one fragment view,
 * so the order matters: the edit check must run before the contact's number is changed.
 */
package com.pelbetra.imessage.message.os13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbetra.imessage.message.os13.fragment.FragmentInfo;
import com.pelbetra.imessage.message.os13.item.ItemThreadMessage;
import com.pelbetra.imessage.message.os13.util.GetMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    @Test
    public void infoShowsTheContactItsHideSwitchAndItsPhotosAndFiles() throws Exception {
        TestHost.setUp();
        TestHost.contact("Anna Lee", "+15550101");
        long now = System.currentTimeMillis();
        TestHost.mms("+15550101", "pic", new byte[]{1}, "image/png", now - 3000);
        TestHost.mms("+15550101", "pic 2", new byte[]{2}, "image/png", now - 2000);
        TestHost.mms("+15550101", "voice", new byte[]{3}, "audio/wav", now - 1000);
        GetMessage.getAllMessage(RuntimeEnvironment.getApplication());
        Realm realm = Realm.getDefaultInstance();
        ItemThreadMessage thread = realm.where(ItemThreadMessage.class).findFirst();
        MainActivity main = TestHost.startMain(null);
        ((RecyclerView) main.findViewById(R.id.rv_thread)).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.ll_front).performClick();
        TestHost.idleFor(400);
        View message = TestHost.top(main).getView();
        message.findViewById(R.id.im_name).performClick();
        message.findViewById(R.id.ll_info).performClick();
        TestHost.idle();
        assertTrue(TestHost.top(main) instanceof FragmentInfo);
        View info = TestHost.top(main).getView();

        assertEquals("Anna Lee", ((TextView) info.findViewById(R.id.tv_name_info)).getText().toString());
        assertTrue(((ImageView) info.findViewById(R.id.im_info)).getDrawable() instanceof BitmapDrawable);

        // hide switch
        ImageView imSilent = info.findViewById(R.id.im_silent);
        // The state of the switch is read from the resource its drawable was created from. A tap
        // sets hide on the Realm thread and swaps the drawable to switch_on.
        assertEquals(R.drawable.switch_off, shadowOf(imSilent.getDrawable()).getCreatedFromResId());
        imSilent.performClick();
        assertTrue(thread.hide);
        assertEquals(R.drawable.switch_on, shadowOf(imSilent.getDrawable()).getCreatedFromResId());

        // photos, then files; a cell opens the attachment
        RecyclerView rv = info.findViewById(R.id.rv);
        // The photo tab lists the two image MMS; after the switch to files, only the audio one is
        // listed.
        assertEquals(2, rv.getAdapter().getItemCount());
        info.findViewById(R.id.tv_file).performClick();
        TestHost.idle();
        assertEquals(1, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent show = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityShowMms.class.getName(), show.getComponent().getClassName());
        // Building ActivityShowMms from the captured intent checks that its extras are enough for
        // it to stay open.
        ActivityShowMms showMms = Robolectric.buildActivity(ActivityShowMms.class, show).setup().get();
        assertTrue(!showMms.isFinishing());

        // call, and the contact for editing
        info.findViewById(R.id.ll_contact).performClick();
        // While the contact's number matches the thread's address, the contact row starts an edit
        // of that contact.
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_ITEM_TYPE, edit.getType());
        // once the contact has another number, nothing is opened
        ContentValues number = new ContentValues();
        number.put("data1", "+15550199");
        // The update with a null selection rewrites every phone row to another number, so no
        // contact matches the address any more and the tap starts nothing.
        main.getContentResolver().update(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, number, null, null);
        info.findViewById(R.id.ll_contact).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // Done leaves the info screen, so another fragment is on top afterwards.
        info.findViewById(R.id.tv_done).performClick();
        TestHost.idle();
        assertTrue(!(TestHost.top(main) instanceof FragmentInfo));
    }
}
