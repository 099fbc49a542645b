package com.pelbetra.imessage.message.os13;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import androidx.fragment.app.Fragment;

import com.pelbetra.imessage.message.os13.broadcast.BroadcastMms;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephony;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.ContactsProvider;
import host.DownloadServer;
import host.MediaStoreProvider;
import host.TelephonyProvider;

/**
 * The host's part for tests and the start example: the phone's SMS/MMS, contacts and media stores,
 * the app's download server, the permissions, the default SMS app role and an SMS subscription, and
 * rows put into the stores.
 */
public class TestHost {

    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(TelephonyProvider.class, "sms;mms;mms-sms");
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        DownloadServer.install(new File("stubs/host/download"));
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.RECEIVE_MMS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        // a SIM on a network that klinker's APN list knows (Free, 208-15), its data on subscription 1
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        shadowOf(phone).setSimOperator("20815");
        shadowOf(phone).setNetworkOperator("20815");
        shadowOf(phone).setTelephonyManagerForSubscriptionId(1, phone);
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        // every sound plays for half a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        return app;
    }

    public static void contact(String name, String number) {
        ContentValues v = new ContentValues();
        v.put("display_name", name);
        v.put("data1", number);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
    }

    /** An SMS row; type 1 received, 2 sent. */
    public static Uri sms(String address, String body, long date, int type, int read) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", date);
        v.put("type", type);
        v.put("read", read);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms"), v);
    }

    /** A received MMS with a text part and one attachment part of the given content type. */
    public static long mms(String address, String text, byte[] attachment, String contentType, long date) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("date", date / 1000);
        v.put("msg_box", 1);
        v.put("read", 0);
        Uri uri = app.getContentResolver().insert(Uri.parse("content://mms"), v);
        long id = Long.parseLong(uri.getLastPathSegment());
        ContentValues a = new ContentValues();
        a.put("address", address);
        a.put("type", 137);
        app.getContentResolver().insert(Uri.parse("content://mms/" + id + "/addr"), a);
        ContentValues t = new ContentValues();
        t.put("ct", "text/plain");
        t.put("text", text);
        app.getContentResolver().insert(Uri.parse("content://mms/" + id + "/part"), t);
        ContentValues p = new ContentValues();
        p.put("ct", contentType);
        Uri part = app.getContentResolver().insert(Uri.parse("content://mms/" + id + "/part"), p);
        try (OutputStream out = app.getContentResolver().openOutputStream(part)) {
            out.write(attachment);
        }
        return id;
    }

    /** A picture of one colour in the phone's pictures folder and media store; gives its path. */
    public static String picture(String name, int color, long dateAdded) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getExternalFilesDir("Pictures"), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, file.getPath());
        v.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return file.getPath();
    }

    /** The phone delivers a WAP push from the carrier: an MMS from a sender waits at location. */
    public static void mmsWaiting(String from, String location) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.writeBytes(new byte[]{(byte) 0x8C, (byte) 0x82});                 // M-Notification.ind
        text(pdu, 0x98, "T" + Math.abs(location.hashCode()));                   // transaction id
        pdu.writeBytes(new byte[]{(byte) 0x8D, (byte) 0x92});                 // version 1.2
        from(pdu, from);
        pdu.writeBytes(new byte[]{(byte) 0x8A, (byte) 0x80});                 // class personal
        pdu.writeBytes(new byte[]{(byte) 0x8E, 0x02, 0x10, 0x00});            // size 4096
        pdu.writeBytes(new byte[]{(byte) 0x88, 0x05, (byte) 0x81, 0x03, 0x09, 0x3A, (byte) 0x80}); // expires in a week
        text(pdu, 0x83, location);                                              // content location
        // the phone hands it to the default SMS app's receiver for it
        Intent push = new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION);
        push.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), BroadcastMms.class));
        push.setType("application/vnd.wap.mms-message");
        push.putExtra("data", pdu.toByteArray());
        push.putExtra("pduType", 0x06);
        push.putExtra("transactionId", 1);
        push.putExtra("subscription", 1);
        RuntimeEnvironment.getApplication().sendBroadcast(push);
    }

    /**
     * The carrier's MMS server answers the download the phone asked for: it writes an
     * M-Retrieve.conf with a text and a PNG part to the content URI it was given and reports it done.
     */
    public static void answerMmsDownload(String from, String text, byte[] png) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSmsManager.DownloadMultimediaMessageParams asked = mmsDownload();
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.writeBytes(new byte[]{(byte) 0x8C, (byte) 0x84});                 // M-Retrieve.conf
        pdu.writeBytes(new byte[]{(byte) 0x8D, (byte) 0x92});                 // version 1.2
        long date = System.currentTimeMillis() / 1000;
        pdu.writeBytes(new byte[]{(byte) 0x85, 0x04, (byte) (date >> 24), (byte) (date >> 16), (byte) (date >> 8), (byte) date});
        from(pdu, from);
        pdu.writeBytes(new byte[]{(byte) 0x84, (byte) 0xA3});                 // multipart/mixed, then the parts
        pdu.write(2);
        part(pdu, new byte[]{0x03, (byte) 0x83, (byte) 0x81, (byte) 0xEA}, text.getBytes("UTF-8")); // text/plain; utf-8
        part(pdu, new byte[]{(byte) 0xA0}, png);                               // image/png
        try (OutputStream out = app.getContentResolver().openOutputStream(asked.getContentUri())) {
            out.write(pdu.toByteArray());
        }
        asked.getDownloadedIntent().send(app, Activity.RESULT_OK, null);
    }

    /** The download the phone's subscription was last asked for, or null. */
    public static ShadowSmsManager.DownloadMultimediaMessageParams mmsDownload() {
        return shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastDownloadedMultimediaMessageParams();
    }

    private static void text(ByteArrayOutputStream pdu, int header, String value) {
        pdu.write(header);
        pdu.writeBytes((value + "\0").getBytes());
    }

    private static void from(ByteArrayOutputStream pdu, String from) {
        byte[] address = (from + "/TYPE=PLMN\0").getBytes();
        pdu.write(0x89);
        pdu.write(address.length + 1);
        pdu.write(0x80);                                                        // address present
        pdu.writeBytes(address);
    }

    private static void part(ByteArrayOutputStream pdu, byte[] contentType, byte[] data) {
        uintvar(pdu, contentType.length);
        uintvar(pdu, data.length);
        pdu.writeBytes(contentType);
        pdu.writeBytes(data);
    }

    private static void uintvar(ByteArrayOutputStream pdu, int value) {
        int shift = 28;
        while (shift > 0 && (value >> shift) == 0) shift -= 7;
        for (; shift > 0; shift -= 7) pdu.write(0x80 | ((value >> shift) & 0x7F));
        pdu.write(value & 0x7F);
    }

    public static int count(String uri, String selection) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(uri), null, selection, null, null)) {
            return c.getCount();
        }
    }

    /** Touches a list at the middle of one of its descendants: down, then up after holdMs. */
    public static void touch(ViewGroup list, View target, long holdMs) {
        int[] l = new int[2], t = new int[2];
        list.getLocationInWindow(l);
        target.getLocationInWindow(t);
        float x = t[0] - l[0] + target.getWidth() / 2f, y = t[1] - l[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        idleFor(holdMs);
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + holdMs, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, and lets background work (AsyncTask, threads) finish, until done. */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }

    /** Advances the main looper's clock, running what falls due. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts MainActivity, as the splash does, and waits for its thread list. */
    public static MainActivity startMain(Intent intent) {
        MainActivity.pathTheme = ActivitySplash.pathTheme(RuntimeEnvironment.getApplication());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> main.findViewById(R.id.rv_thread) != null);
        idleFor(300);
        return main;
    }

    /** The screen on top of MainActivity's stack (Glide adds fragments of its own). */
    public static Fragment top(MainActivity main) {
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i > 0; i--) {
            if (fragments.get(i).getClass().getSimpleName().equals(fragments.get(i).getTag())) return fragments.get(i);
        }
        return fragments.get(0);
    }
}
