/*
 * Static Realm queries and writes for ItemMessage rows. The thread queries leave out drafts and
 * sort by ascending date, apart from the draft lookup itself. Each write opens and commits its own
 * transaction, so none may be called while another transaction is open.
 */
package com.pelbetra.imessage.message.os13.item;

import android.provider.Telephony;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class MessageHelper {
    public static RealmResults<ItemMessage> getAllMessageWithThreadId(Realm realm, long threadid) {
        if (realm == null) {
            return null;
        }

        return realm.where(ItemMessage.class)
                .equalTo("threadId", threadid).notEqualTo("type", Telephony.Sms.MESSAGE_TYPE_DRAFT).sort("date", Sort.ASCENDING)
                .findAll();
    }
    /**
     * Keeps rows dated from prevDay onward, because between is inclusive: with prevDay 1000, a
     * message dated 1000 is included. Unlike the call above, this one does not check for a null
     * realm.
     */
    public static RealmResults<ItemMessage> getAllMessageToDay(Realm realm, long threadid,long prevDay) {
        return realm.where(ItemMessage.class)
                .equalTo("threadId", threadid).between("date",prevDay,Long.MAX_VALUE)
                .notEqualTo("type", Telephony.Sms.MESSAGE_TYPE_DRAFT).sort("date", Sort.ASCENDING)
                .findAll();
    }

    /**
     * Returns null when the thread has no draft; if there are several, only the first one found is
     * returned.
     */
    public static ItemMessage getMessageDraft(Realm realm, long threadid) {
        return realm.where(ItemMessage.class)
                .equalTo("threadId", threadid).equalTo("type", Telephony.Sms.MESSAGE_TYPE_DRAFT)
                .findFirst();
    }

    public static ItemMessage getMessage(Realm realm, long threadid, long id) {
        return realm.where(ItemMessage.class)
                .equalTo("threadId", threadid).equalTo("id", id)
                .findFirst();
    }

    public static void delMessage(Realm realm, ItemMessage message) {
        realm.beginTransaction();
        message.deleteFromRealm();
        realm.commitTransaction();
    }
    /**
     * An IllegalStateException is swallowed and the caller is not told the message was not stored.
     * A transaction this call opened is cancelled then, so later saves still work.
     */
    public static void putMessage(Realm realm, ItemMessage message) {
        // If the begin fails, this call opened no transaction, so it returns without cancelling.
        try {
            realm.beginTransaction();
        } catch (IllegalStateException ignored) {
            return;
        }
        try {
            realm.copyToRealm(message);
            realm.commitTransaction();
        } catch (IllegalStateException ignored) {
            realm.cancelTransaction();
        }
    }
    public static void updateContentMessage(Realm realm, long id, int type) {
        // Matches on id alone, not threadId; an unknown id changes nothing.
        ItemMessage item = realm.where(ItemMessage.class)
                .equalTo("id", id)
                .findFirst();
        if (item == null) {
            return;
        }
        realm.beginTransaction();
        item.type = type;
        realm.commitTransaction();
    }
}
