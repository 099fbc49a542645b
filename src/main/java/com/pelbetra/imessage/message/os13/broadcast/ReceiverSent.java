package com.pelbetra.imessage.message.os13.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.klinker.android.send_message.MmsSentReceiver;
import com.pelbetra.imessage.message.os13.util.GetMessage;

import io.realm.Realm;

/**
 * After a send (START_SMS, START_MMS) and each of klinker's status changes (REFRESH, MMS_SENT),
 * brings the newest outgoing messages of the phone's store into the app's store, so a sent one
 * shows and a failed one turns to type 5. An MMS_SENT goes first to klinker's MmsSentReceiver,
 * which moves the MMS out of the outbox; one that the radio reports failed is then marked failed.
 */
public class ReceiverSent extends BroadcastReceiver {
    private static final String OUTGOING = "type IN (2, 4, 5, 6)";
    private static final String OUTGOING_MMS = "msg_box IN (2, 4, 5)";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MmsSentReceiver.MMS_SENT.equals(intent.getAction())) {
            new MmsSentReceiver().updateInInternalDatabase(context, intent, getResultCode());
            if (getResultCode() != Activity.RESULT_OK) {
                ContentValues failed = new ContentValues();
                failed.put(Telephony.Mms.MESSAGE_BOX, Telephony.Mms.MESSAGE_BOX_FAILED);
                context.getContentResolver().update(Uri.parse(intent.getStringExtra(MmsSentReceiver.EXTRA_CONTENT_URI)),
                        failed, null, null);
            }
        }
        Realm realm = Realm.getDefaultInstance();
        // The newest ten, oldest first, so their thread ends on the newest.
        try (Cursor c = context.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, OUTGOING, null, "date DESC LIMIT 10")) {
            if (c != null && c.moveToLast()) {
                do GetMessage.saveSms(context, realm, c); while (c.moveToPrevious());
            }
        }
        try (Cursor c = context.getContentResolver().query(Telephony.Mms.CONTENT_URI, null, OUTGOING_MMS, null, "date DESC LIMIT 10")) {
            if (c != null && c.moveToLast()) {
                do GetMessage.saveMms(context, realm, c); while (c.moveToPrevious());
            }
        }
        realm.close();
    }
}
