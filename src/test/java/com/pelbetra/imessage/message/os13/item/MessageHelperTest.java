/*
 * Checks MessageHelper against the default Realm. setUp stores four thread-7 messages and one
 * thread-8 message, and each test reads them back through the helper. The tests expect type 3 to
 * be kept out of thread lists and returned as the draft. They also expect lists in ascending date
 * order, and lists that follow later puts and deletes.
 */
package com.pelbetra.imessage.message.os13.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;
import io.realm.RealmResults;

@RunWith(RobolectricTestRunner.class)
public class MessageHelperTest {
    private Realm realm;

    private static ItemMessage message(long id, long threadId, int type, long date, String body) {
        ItemMessage m = new ItemMessage();
        m.id = id;
        m.threadId = threadId;
        m.type = type;
        m.date = date;
        m.body = body;
        return m;
    }

    @Before
    public void setUp() {
        realm = Realm.getDefaultInstance();
        // Thread 7 dates are 3000, 1000, 2000 and 2000; the two at 2000 differ only in type, 3
        // versus 1.
        MessageHelper.putMessage(realm, message(1, 7, 1, 3000, "third"));
        MessageHelper.putMessage(realm, message(2, 7, 2, 1000, "first"));
        MessageHelper.putMessage(realm, message(3, 7, 3, 2000, "draft"));
        MessageHelper.putMessage(realm, message(4, 7, 1, 2000, "second"));
        MessageHelper.putMessage(realm, message(5, 8, 1, 500, "other thread"));
    }

    @Test
    public void threadListLeavesOutDraftsSortedByDateAndFollowsCommits() {
        RealmResults<ItemMessage> list = MessageHelper.getAllMessageWithThreadId(realm, 7);
        assertEquals(3, list.size());
        assertEquals("first", list.get(0).body);
        assertEquals("second", list.get(1).body);
        assertEquals("third", list.get(2).body);
        assertEquals("draft", MessageHelper.getMessageDraft(realm, 7).body);
        assertNull(MessageHelper.getMessageDraft(realm, 8));

        // The list is not queried again: it must grow to 4, and deleting id 2 ("first") must move
        // "second" to index 0.
        MessageHelper.putMessage(realm, message(6, 7, 1, 4000, "fourth"));
        assertEquals(4, list.size());
        MessageHelper.delMessage(realm, MessageHelper.getMessage(realm, 7, 2));
        assertEquals("second", list.get(0).body);
    }

    @Test
    public void messagesToDayStartAtTheGivenDate() {
        // 2000 is an inclusive lower bound: "second" at 2000 and "third" stay, "first" at 1000
        // goes, and the draft at 2000 is still left out.
        RealmResults<ItemMessage> list = MessageHelper.getAllMessageToDay(realm, 7, 2000);
        assertEquals(2, list.size());
        assertEquals("second", list.get(0).body);
        assertEquals("third", list.get(1).body);
    }

    @Test
    public void updateContentMessageChangesTheType() {
        MessageHelper.updateContentMessage(realm, 4, 5);
        assertEquals(5, MessageHelper.getMessage(realm, 7, 4).type);
        // An id that matches no message must not throw.
        MessageHelper.updateContentMessage(realm, 99, 5);
    }

    @Test
    public void putMessageInsideAnOpenTransactionIsDropped() {
        realm.beginTransaction();
        MessageHelper.putMessage(realm, message(9, 7, 1, 9000, "dropped"));
        realm.commitTransaction();
        assertNull(MessageHelper.getMessage(realm, 7, 9));
    }
}
