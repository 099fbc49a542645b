/*
 * Updates all threads' contact names and photos in Realm when the observed content changes. The
 * handler binds callbacks to the main looper, and each change opens and closes its own Realm
 * instance.
 */
package com.pelbetra.imessage.message.os13.broadcast;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.pelbetra.imessage.message.os13.item.ThreadHelper;

import io.realm.Realm;

/**
 * Refreshes the threads' names and photos when the contacts change.
 */
public class ContentObserverMessage extends ContentObserver {
    private Context context;

    public ContentObserverMessage(Context context) {
        // With the main looper's handler, onChange runs on the UI thread.
        super(new Handler(Looper.getMainLooper()));
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        Realm realm = Realm.getDefaultInstance();
        ThreadHelper.updateAllContact(realm, context);
        realm.close();
    }
}
