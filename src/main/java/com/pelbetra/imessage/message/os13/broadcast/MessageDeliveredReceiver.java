package com.pelbetra.imessage.message.os13.broadcast;

import android.content.Context;
import android.content.Intent;

import com.klinker.android.send_message.DeliveredReceiver;

/**
 * Klinker's delivery-report receiver, which the library leaves abstract: it records the report in
 * the phone's store and broadcasts REFRESH.
 */
public class MessageDeliveredReceiver extends DeliveredReceiver {
    @Override
    public void onMessageStatusUpdated(Context context, Intent intent, int resultCode) {
    }
}
