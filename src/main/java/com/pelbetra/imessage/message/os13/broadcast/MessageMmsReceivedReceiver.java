package com.pelbetra.imessage.message.os13.broadcast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.klinker.android.send_message.MmsReceivedReceiver;

/**
 * Klinker's receiver for a downloaded MMS, which the library leaves abstract: it stores the MMS in
 * the phone's inbox, then hands on to the app's MMS_RECEIVER path (BroadcastMms).
 */
public class MessageMmsReceivedReceiver extends MmsReceivedReceiver {
    @Override
    public void onMessageReceived(Context context, Uri uri) {
        context.sendBroadcast(new Intent("MMS_RECEIVER"));
    }

    @Override
    public void onError(Context context, String error) {
    }
}
