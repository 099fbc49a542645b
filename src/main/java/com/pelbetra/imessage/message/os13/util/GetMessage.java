/*
 * Reads the phone's contacts and its SMS and MMS providers, and copies messages into Realm through
 * MessageHelper and ThreadHelper. getAllMessage opens one Realm and passes every SMS row, then
 * every MMS row, to saveSms or saveMms. Each of these builds an ItemMessage from its row and hands
 * it to save. save stores the message or updates its type, then refreshes the thread entry when
 * the message is at least as new as the thread's current one.
 */
package com.pelbetra.imessage.message.os13.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;

import com.google.android.mms.pdu_alt.PduHeaders;
import com.pelbetra.imessage.message.os13.item.ItemContact;
import com.pelbetra.imessage.message.os13.item.ItemMessage;
import com.pelbetra.imessage.message.os13.item.ItemThreadMessage;
import com.pelbetra.imessage.message.os13.item.MessageHelper;
import com.pelbetra.imessage.message.os13.item.ThreadHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import io.realm.Realm;

/**
 * Reads the phone's contacts and its SMS/MMS store, and copies messages into the app's store.
 * An MMS keeps its provider id negated, so it never meets an SMS of the same id.
 */
public class GetMessage {
    private static final Uri MMS_PART = Uri.parse("content://mms/part");

    /**
     * One entry per phone row, so a contact with two numbers appears twice, ordered by display
     * name. The list is empty when context is null or the contacts permission is missing.
     */
    public static ArrayList<ItemContact> getAllContact(Context context) {
        ArrayList<ItemContact> arr = new ArrayList<>();
        if (context == null) return arr;
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_URI};
        try (Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")) {
            while (c != null && c.moveToNext()) {
                arr.add(new ItemContact(c.getString(0), c.getString(1), c.getString(2)));
            }
        } catch (SecurityException ignored) {
        }
        return arr;
    }

    /**
     * {name, photo uri} of the contact with this number; empty strings when none.
     */
    public static String[] getNamePhoto(Context context, String number) {
        String[] result = {"", ""};
        if (number == null || number.isEmpty()) return result;
        // Uri.encode keeps characters such as '+' or '#' inside the one path segment that the
        // lookup filters on.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI};
        try (Cursor c = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                // A null column leaves its empty string in place, so callers can use both strings
                // without null checks.
                if (c.getString(0) != null) result[0] = c.getString(0);
                if (c.getString(1) != null) result[1] = c.getString(1);
            }
        } catch (SecurityException | IllegalArgumentException ignored) {
        }
        return result;
    }

    /**
     * Only rows with read=0 are touched, in both the SMS and the MMS tables of the thread.
     */
    public static void readAllThreadMessage(Context context, long threadId) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        String[] args = {String.valueOf(threadId)};
        context.getContentResolver().update(Telephony.Sms.CONTENT_URI, values, "thread_id=? AND read=0", args);
        context.getContentResolver().update(Telephony.Mms.CONTENT_URI, values, "thread_id=? AND read=0", args);
    }

    /**
     * The first-start import: every SMS and MMS of the phone's store, oldest first, into the
     * app's store, with their threads.
     */
    public static void getAllMessage(Context context) {
        // One Realm instance serves every row of both passes. Going oldest first lets each message
        // pass save's date check and update its thread in turn.
        Realm realm = Realm.getDefaultInstance();
        try (Cursor c = context.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, null, null, "date ASC")) {
            while (c != null && c.moveToNext()) saveSms(context, realm, c);
        }
        try (Cursor c = context.getContentResolver().query(Telephony.Mms.CONTENT_URI, null, null, null, "date ASC")) {
            while (c != null && c.moveToNext()) saveMms(context, realm, c);
        }
        realm.close();
    }

    /**
     * Stores the SMS row the cursor is on, or gives the stored copy its new type, and brings its
     * thread up to date.
     */
    public static ItemMessage saveSms(Context context, Realm realm, Cursor c) {
        ItemMessage m = new ItemMessage();
        // The provider _id together with thread_id is the key that save looks the stored copy up
        // by.
        m.id = c.getLong(c.getColumnIndexOrThrow("_id"));
        m.threadId = c.getLong(c.getColumnIndexOrThrow("thread_id"));
        // The SMS box type, with inbox 1; save uses it to decide between sender and reciever.
        m.type = c.getInt(c.getColumnIndexOrThrow("type"));
        m.date = c.getLong(c.getColumnIndexOrThrow("date"));
        setBody(m, c.getString(c.getColumnIndexOrThrow("body")));
        String address = c.getString(c.getColumnIndexOrThrow("address"));
        return save(context, realm, m, address, c.getInt(c.getColumnIndexOrThrow("read")));
    }

    /**
     * As saveSms, for the MMS row the cursor is on: its text, and its first image (typeMMS 1) or
     * audio (typeMMS 2) part.
     */
    public static ItemMessage saveMms(Context context, Realm realm, Cursor c) {
        // The positive id is still needed for the part and addr queries; only the stored id is
        // negated.
        long mmsId = c.getLong(c.getColumnIndexOrThrow("_id"));
        ItemMessage m = new ItemMessage();
        m.id = -mmsId;
        m.threadId = c.getLong(c.getColumnIndexOrThrow("thread_id"));
        // msg_box uses the same inbox value, 1, as the SMS type, so save's inbox test works for
        // both.
        m.type = c.getInt(c.getColumnIndexOrThrow("msg_box"));
        // The MMS table stores seconds and the SMS table milliseconds; multiplying makes 5 s
        // become 5000 ms, so save's date comparison works across both.
        m.date = c.getLong(c.getColumnIndexOrThrow("date")) * 1000;
        String text = null;
        // Columns come back in the order _id, ct, text, which the getString and getLong indexes
        // below depend on.
        try (Cursor p = context.getContentResolver().query(MMS_PART, new String[]{"_id", "ct", "text"},
                "mid=?", new String[]{String.valueOf(mmsId)}, null)) {
            while (p != null && p.moveToNext()) {
                String ct = p.getString(1);
                if (ct == null) continue;
                if (ct.equals("text/plain")) {
                    // With several text parts, the last one read wins.
                    text = p.getString(2);
                } else if (m.typeMMS == 0 && (ct.startsWith("image/") || ct.startsWith("audio/"))) {
                    m.dataMMS = readPart(context, p.getLong(0));
                    if (m.dataMMS != null) m.typeMMS = ct.startsWith("image/") ? 1 : 2;
                }
            }
        }
        setBody(m, text);
        // The sender of a received MMS, the recipient of a sent one.
        String address = null;
        // PduHeaders.FROM picks the sender row of the addr table and PduHeaders.TO the recipient
        // row; only the first matching row is used.
        try (Cursor a = context.getContentResolver().query(Uri.parse("content://mms/" + mmsId + "/addr"),
                new String[]{"address"}, "type=?", new String[]{String.valueOf(m.type == Telephony.Mms.MESSAGE_BOX_INBOX ? PduHeaders.FROM : PduHeaders.TO)}, null)) {
            if (a != null && a.moveToFirst()) address = a.getString(0);
        }
        return save(context, realm, m, address, c.getInt(c.getColumnIndexOrThrow("read")));
    }

    /**
     * A body that ends in an effect code is kept without it, the code going to typeMode.
     */
    private static void setBody(ItemMessage m, String body) {
        // (?s) lets the dot match newlines, so multi-line bodies also match. For "Hi@&3" the last
        // three characters "@&3" go to OtherUtils.getTypeMode and the body becomes "Hi".
        if (body != null && body.matches("(?s).*@&[1-9a-d]$")) {
            m.typeMode = OtherUtils.getTypeMode(body.substring(body.length() - 3));
            body = body.substring(0, body.length() - 3);
        }
        m.body = body;
    }

    /**
     * Only inbox messages fill sender; every other type fills reciever with the same address.
     */
    private static ItemMessage save(Context context, Realm realm, ItemMessage m, String address, int read) {
        if (m.type == Telephony.Sms.MESSAGE_TYPE_INBOX) m.sender = address;
        else m.reciever = address;
        // A new message is stored and then read back, so the caller always gets the stored object.
        // An existing one only has its type updated, as when a message moves from one box to
        // another.
        ItemMessage stored = MessageHelper.getMessage(realm, m.threadId, m.id);
        if (stored == null) {
            MessageHelper.putMessage(realm, m);
            stored = MessageHelper.getMessage(realm, m.threadId, m.id);
        } else if (stored.type != m.type) {
            MessageHelper.updateContentMessage(realm, m.id, m.type);
        }
        ItemThreadMessage thread = ThreadHelper.getThreadMessage(realm, m.threadId);
        // A thread shows its newest message: an older one leaves it as it is.
        if (thread == null || thread.date <= m.date) {
            // Only a new thread pays for a contact lookup; an existing one keeps the name and
            // photo it already has.
            String[] namePhoto = thread == null ? getNamePhoto(context, address) : new String[]{thread.name, thread.uriPhoto};
            // A message with no text, such as a picture alone, shows "MMS" as its thread snippet.
            String snippet = m.body == null || m.body.isEmpty() ? "MMS" : m.body;
            // The media flag is 1 whenever typeMMS marks an image or audio part.
            ThreadHelper.updateThreadMessage(realm, new ItemThreadMessage(address, snippet, namePhoto[1], namePhoto[0],
                    m.date, m.threadId, m.id, read, m.typeMMS == 0 ? 0 : 1, false));
        }
        return stored;
    }

    /**
     * Copies the whole part into memory; null when the stream can't be opened or reading fails.
     */
    private static byte[] readPart(Context context, long partId) {
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse("content://mms/part/" + partId))) {
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
