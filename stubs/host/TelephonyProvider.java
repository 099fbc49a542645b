/*
 * Stand-in for the phone's SMS/MMS store (the system's Telephony provider, authorities "sms", "mms"
 * and "mms-sms"), which Robolectric lacks. A small ContentProvider over SQLite with what this app
 * and klinker (its Transaction, PushReceiver and PDU persister) call on it: SMS rows by box, MMS rows
 * with the columns of their PDU headers, their addresses and parts, thread ids by recipient and
 * deleting a conversation. Registered by the tests and the start
 * example with Robolectric.setupContentProvider(TelephonyProvider.class, "sms;mms;mms-sms").
 */
package host;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TelephonyProvider extends SQLiteStoreProvider {
    private static final String[] BOXES = {"", "inbox", "sent", "draft", "outbox", "failed", "queued"};

    public TelephonyProvider() {
        super("telephony.db",
                "CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, recipients TEXT UNIQUE)",
                "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                        + " body TEXT, date INTEGER, date_sent INTEGER DEFAULT 0, type INTEGER DEFAULT 1, read INTEGER DEFAULT 0,"
                        + " seen INTEGER DEFAULT 0, status INTEGER DEFAULT -1, error_code INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1)",
                "CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER,"
                        + " date_sent INTEGER DEFAULT 0, msg_box INTEGER DEFAULT 1, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
                        + " sub TEXT, sub_cs INTEGER, m_type INTEGER, m_id TEXT, m_cls TEXT, m_size INTEGER, ct_t TEXT,"
                        + " ct_l TEXT, ct_cls INTEGER, tr_id TEXT, v INTEGER, exp INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER,"
                        + " d_rpt INTEGER, d_tm INTEGER, st INTEGER, resp_st INTEGER, resp_txt TEXT, retr_st INTEGER,"
                        + " retr_txt TEXT, retr_txt_cs INTEGER, read_status INTEGER, text_only INTEGER DEFAULT 0, locked INTEGER DEFAULT 0,"
                        + " sub_id INTEGER DEFAULT -1)",
                "CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, address TEXT, type INTEGER, charset INTEGER)",
                "CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER DEFAULT 0, ct TEXT,"
                        + " name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER, ctt_t TEXT, text TEXT, _data TEXT)");
    }

    /** The table, the row id (or -1) and the fixed box of a URI. */
    private static class Target {
        String table;
        long id = -1;
        long parentId = -1;
        int box;
    }

    private Target target(Uri uri) {
        Target t = new Target();
        List<String> s = uri.getPathSegments();
        String authority = uri.getAuthority();
        if ("sms".equals(authority)) {
            t.table = "sms";
            for (String seg : s) {
                int box = indexOf(seg);
                if (box > 0) t.box = box;
                else if (seg.matches("\\d+")) t.id = Long.parseLong(seg);
            }
        } else if ("mms".equals(authority)) {
            t.table = "pdu";
            for (int i = 0; i < s.size(); i++) {
                String seg = s.get(i);
                int box = indexOf(seg);
                if (box > 0) t.box = box;
                else if (seg.equals("part") || seg.equals("addr")) {
                    t.table = seg;
                    t.parentId = t.id;
                    t.id = -1;
                } else if (seg.matches("\\d+")) t.id = Long.parseLong(seg);
            }
        } else {
            // mms-sms: threadID?recipient=... and conversations[/<thread id>]
            t.table = s.isEmpty() ? "" : s.get(0);
            if (!t.table.equals("threadID") && !t.table.equals("conversations"))
                throw new IllegalArgumentException("Unknown URI " + uri);
            if (s.size() > 1 && s.get(1).matches("\\d+")) t.id = Long.parseLong(s.get(1));
        }
        return t;
    }

    private static int indexOf(String box) {
        for (int i = 1; i < BOXES.length; i++) if (BOXES[i].equals(box)) return i;
        return -1;
    }

    private String where(Target t, String selection, List<String> args) {
        StringBuilder w = new StringBuilder(selection == null || selection.isEmpty() ? "1" : "(" + selection + ")");
        if (t.id != -1) {
            w.append(" AND _id=?");
            args.add(String.valueOf(t.id));
        }
        if (t.parentId != -1) {
            w.append(t.table.equals("part") ? " AND mid=?" : " AND msg_id=?");
            args.add(String.valueOf(t.parentId));
        }
        // a box with a row id names the row wherever it is now, as in the system's store
        if (t.box > 0 && t.id == -1) {
            w.append(t.table.equals("sms") ? " AND type=?" : " AND msg_box=?");
            args.add(String.valueOf(t.box));
        }
        return w.toString();
    }

    private static List<String> args(String[] selectionArgs) {
        List<String> list = new ArrayList<>();
        if (selectionArgs != null) Collections.addAll(list, selectionArgs);
        return list;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = target(uri);
        if (t.table.equals("threadID")) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id"});
            c.addRow(new Object[]{threadId(uri.getQueryParameters("recipient"))});
            return c;
        }
        if (t.table.equals("conversations")) t.table = "threads";
        List<String> args = args(selectionArgs);
        String where = where(t, selection, args);
        if (sortOrder == null && (t.table.equals("sms") || t.table.equals("pdu"))) sortOrder = "date DESC";
        Cursor c = db.query(t.table, projection, where, args.toArray(new String[0]), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = target(uri);
        if (values == null) values = new ContentValues();
        ContentValues v = known(t.table, values);
        if (t.table.equals("sms")) {
            if (t.box > 0 && !v.containsKey("type")) v.put("type", t.box);
            if (!v.containsKey("date")) v.put("date", System.currentTimeMillis());
        } else if (t.table.equals("pdu")) {
            if (t.box > 0 && !v.containsKey("msg_box")) v.put("msg_box", t.box);
            if (!v.containsKey("date")) v.put("date", System.currentTimeMillis() / 1000);
        } else if (t.table.equals("part")) {
            v.put("mid", t.parentId);
        } else if (t.table.equals("addr")) {
            v.put("msg_id", t.parentId);
        }
        if ((t.table.equals("sms") || t.table.equals("pdu")) && (v.getAsLong("thread_id") == null || v.getAsLong("thread_id") <= 0)) {
            String address = values.getAsString("address");
            if (address != null) v.put("thread_id", threadId(Collections.singletonList(address)));
        }
        long id = db.insert(t.table, null, v);
        if (id == -1) return null;
        Uri row;
        if (t.table.equals("part")) row = Uri.parse("content://mms/part/" + id);
        else if (t.table.equals("addr")) row = Uri.withAppendedPath(uri, String.valueOf(id));
        else row = Uri.parse("content://" + uri.getAuthority() + "/" + id);
        notifyChange();
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri);
        List<String> args = args(selectionArgs);
        int n = db.update(t.table, known(t.table, values), where(t, selection, args), args.toArray(new String[0]));
        notifyChange();
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri);
        int n;
        if (t.table.equals("conversations")) {
            String[] id = {String.valueOf(t.id)};
            n = db.delete("sms", "thread_id=?", id);
            n += db.delete("pdu", "thread_id=?", id);
            db.delete("threads", "_id=?", id);
        } else {
            List<String> args = args(selectionArgs);
            n = db.delete(t.table, where(t, selection, args), args.toArray(new String[0]));
        }
        notifyChange();
        return n;
    }

    /** An MMS part's bytes live in a file beside the database. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Target t = target(uri);
        if (!t.table.equals("part") || t.id == -1) throw new FileNotFoundException(uri.toString());
        File file = new File(getContext().getDir("mms_parts", Context.MODE_PRIVATE), String.valueOf(t.id));
        ContentValues v = new ContentValues();
        v.put("_data", file.getPath());
        db.update("part", v, "_id=?", new String[]{String.valueOf(t.id)});
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** The thread of a set of recipients, made when it does not exist yet. */
    private long threadId(List<String> recipients) {
        List<String> sorted = new ArrayList<>();
        // Recipients are matched by their exact text, after dropping characters other than digits,
        // +, @, . and letters, and sorting. The system store compares phone numbers loosely, so
        // two spellings of one number can get two threads here but one there.
        for (String r : recipients) sorted.add(r.replaceAll("[^0-9+@.a-zA-Z]", ""));
        Collections.sort(sorted);
        String key = String.join(" ", sorted);
        try (Cursor c = db.query("threads", new String[]{"_id"}, "recipients=?", new String[]{key}, null, null, null)) {
            if (c.moveToFirst()) return c.getLong(0);
        }
        ContentValues v = new ContentValues();
        v.put("recipients", key);
        return db.insert("threads", null, v);
    }

    /** Keeps only the columns the table has; the system store takes many more. */
    private ContentValues known(String table, ContentValues values) {
        Set<String> columns = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) columns.add(c.getString(1));
        }
        ContentValues v = new ContentValues();
        for (String key : values.keySet()) {
            if (columns.contains(key)) {
                Object o = values.get(key);
                if (o instanceof Boolean) v.put(key, (Boolean) o ? 1 : 0);
                else if (o == null) v.putNull(key);
                else v.put(key, o.toString());
            }
        }
        return v;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(Uri.parse("content://mms-sms/"), null);
    }
}
