/*
 * Handles incoming message broadcasts in three ways. A WAP push goes to klinker's PushReceiver. An
 * SMS is first written to the system inbox. An MMS is read back from the system MMS inbox. The
 * resulting row is saved into Realm through GetMessage. A notification, screen wake-up, sound and
 * optional vibration follow, and ServiceMessage is started with the message and thread ids.
 */
package com.pelbetra.imessage.message.os13.broadcast;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.android.mms.transaction.PushReceiver;
import com.pelbetra.imessage.message.os13.item.ItemMessage;
import com.pelbetra.imessage.message.os13.item.ItemThreadMessage;
import com.pelbetra.imessage.message.os13.item.ThreadHelper;
import com.pelbetra.imessage.message.os13.service.ServiceMessage;
import com.pelbetra.imessage.message.os13.util.GetMessage;
import com.pelbetra.imessage.message.os13.util.ImageAndSound;
import com.pelbetra.imessage.message.os13.util.OtherUtils;
import com.pelbetra.imessage.message.os13.util.ShareM;

import io.realm.Realm;

/**
 * Receives incoming messages: an SMS (SMS_DELIVER), or an MMS once it is downloaded into the
 * phone's store (MMS_RECEIVER). WAP pushes are handed to klinker's receiver, which downloads them.
 */
public class BroadcastMms extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION.equals(action)) {
            // The push is fully handled by the library, so nothing below runs for it.
            new PushReceiver().onReceive(context, intent);
            return;
        }
        Uri uri;
        if (Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(action)) {
            // Returns the inserted row's URI, or null when the intent has no PDUs or the insert
            // fails.
            uri = writeSms(context, intent);
        } else if ("MMS_RECEIVER".equals(action)) {
            // No single row is known for an MMS, so the whole inbox is queried and the date DESC
            // order makes the first row the latest.
            uri = Telephony.Mms.Inbox.CONTENT_URI;
        } else {
            return;
        }
        if (uri == null) return;

        Realm realm = Realm.getDefaultInstance();
        ItemMessage message = null;
        // try-with-resources closes the cursor even if the save throws.
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, "date DESC")) {
            if (c != null && c.moveToFirst()) {
                // The authority picks the parser: the SMS inbox insert returns an "sms" URI, and
                // the MMS inbox URI does not.
                message = uri.getAuthority().equals("sms") ? GetMessage.saveSms(context, realm, c)
                        : GetMessage.saveMms(context, realm, c);
            }
        }
        if (message != null) {
            // Stored unread, as its row is, so its thread shows unread too.
            ItemThreadMessage thread = ThreadHelper.getThreadMessage(realm, message.threadId);
            OtherUtils.initNotification(context, message, thread);
            OtherUtils.turnOnScreen(context);
            // The sound setting is passed as a sound id. This is the same id kind that the sound
            // list reports.
            ImageAndSound.playSound(context, ShareM.getEnableSound(context));
            if (ShareM.getEnableVibrate(context)) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrates for 400 milliseconds.
                if (vibrator != null) vibrator.vibrate(400);
            }
            Intent service = new Intent(context, ServiceMessage.class);
            service.putExtra("key_sms_id", message.id);
            service.putExtra("thread_id", message.threadId);
            // The service receives the Realm message id and thread id.
            context.startService(service);
        }
        // The Realm instance from getDefaultInstance is closed here once the work above is done.
        realm.close();
    }

    /**
     * Writes the SMS to the phone's inbox, as the default SMS app must, and gives its row.
     */
    private Uri writeSms(Context context, Intent intent) {
        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        // A missing first part ends processing, because the address and timestamp come from it.
        if (parts == null || parts.length == 0 || parts[0] == null) return null;
        StringBuilder body = new StringBuilder();
        // A long SMS arrives as several parts, and their bodies are joined in the order given.
        for (SmsMessage part : parts) body.append(part.getMessageBody());
        ContentValues values = new ContentValues();
        values.put("address", parts[0].getOriginatingAddress());
        values.put("body", body.toString());
        // date is when this device received the message. date_sent is the sender-side timestamp
        // from the first part.
        values.put("date", System.currentTimeMillis());
        values.put("date_sent", parts[0].getTimestampMillis());
        values.put("read", 0);
        values.put("type", Telephony.Sms.MESSAGE_TYPE_INBOX);
        return context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
    }
}
