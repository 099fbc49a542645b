package com.pelbetra.imessage.message.os13.broadcast;

import android.content.Context;
import android.content.Intent;

import com.klinker.android.send_message.SentReceiver;

/**
 * Klinker's sent-status receiver, which the library leaves abstract: it marks the sent SMS as sent
 * or failed in the phone's store and broadcasts REFRESH, which ReceiverSent follows.
 */
public class MessageSentReceiver extends SentReceiver {
    @Override
    public void onMessageStatusUpdated(Context context, Intent intent, int resultCode) {
    }
}
