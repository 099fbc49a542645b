package com.pelbetra.imessage.message.os13;

import android.app.Application;

import io.realm.Realm;

/**
 * Opens the Realm store once per process, before any screen or service calls
 * Realm.getDefaultInstance().
 */
public class MessageApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
    }
}
