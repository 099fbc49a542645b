/*
 * Static Realm writes and lookups for ItemThreadMessage rows, each write in its own transaction.
 * Threads are matched by threadId: updateThreadMessage inserts or refreshes one, the delete
 * methods remove them, and updateAllContact refreshes names and photos through GetMessage.
 */
package com.pelbetra.imessage.message.os13.item;

import android.content.Context;

import com.pelbetra.imessage.message.os13.util.GetMessage;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class ThreadHelper {
    public static void hideAndShow(Realm realm,ItemThreadMessage item){
        // The transaction opens and commits even when item is null, leaving the data unchanged;
        // delThread and readThread work the same way.
        realm.beginTransaction();
        if(item!=null) {
            item.hide = !item.hide;
        }
        realm.commitTransaction();
    }

    public static void delThread(Realm realm, ItemThreadMessage item) {
        realm.beginTransaction();
        if (item != null) {
                item.deleteFromRealm();
        }
        realm.commitTransaction();
    }

    public static void delThread(Realm realm, RealmResults<ItemThreadMessage> allThread, ArrayList<Long> threadIds) {
        realm.beginTransaction();
        // For each id, only the first matching thread is deleted, since the inner loop breaks on a
        // match; ids with no match are skipped.
        for (Long threadId:threadIds){
            for (ItemThreadMessage item : allThread) {
                // threadId from the list is a Long and is unboxed here, so ids compare by value.
                if (item.threadId==threadId) {
                    item.deleteFromRealm();
                    break;
                }
            }
        }

        realm.commitTransaction();
    }

    public static void readThread(Realm realm, ItemThreadMessage item) {
        realm.beginTransaction();
        if(item!=null) {
            item.read = 1;
        }
        realm.commitTransaction();
    }

    public static void updateThreadMessage(Realm realm, ItemThreadMessage threadMessage) {
        ItemThreadMessage message =  realm.where(ItemThreadMessage.class)
                .equalTo("threadId", threadMessage.threadId)
                .findFirst();
        if(message==null){
            putThreadMessage(realm,threadMessage);
        }else{
            // Only body, date, read and hasAttach are copied onto an existing row; number, name,
            // photo, hide and id keep their stored values.
            realm.beginTransaction();
            message.body = threadMessage.body;
            message.date = threadMessage.date;
            message.read = threadMessage.read;
            message.hasAttach = threadMessage.hasAttach;
            realm.commitTransaction();
        }
    }
    /**
     * Called only when no row with this threadId exists yet.
     */
    private static void putThreadMessage(Realm realm, ItemThreadMessage threadMessage) {
        realm.beginTransaction();
        realm.copyToRealm(threadMessage);
        realm.commitTransaction();
    }

    public static void updateAllContact(Realm realm, Context context) {
        RealmResults<ItemThreadMessage> results = realm.where(ItemThreadMessage.class).findAll();
        realm.beginTransaction();
        // The contact lookups run while the transaction is open; s[0] becomes the name and s[1]
        // the photo URI.
        for (ItemThreadMessage item : results) {
            String[] s = GetMessage.getNamePhoto(context, item.number);
            item.name = s[0];
            item.uriPhoto = s[1];
        }
        realm.commitTransaction();
    }

    public static ItemThreadMessage getThreadMessage(Realm realm, long threadId) {
        return realm.where(ItemThreadMessage.class)
                .equalTo("threadId", threadId)
                .findFirst();
    }
}
