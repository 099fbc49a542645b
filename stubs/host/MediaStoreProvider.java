/*
 * Stand-in for the phone's media store (the system's Media provider, authority "media"), which
 * Robolectric lacks. A small ContentProvider over SQLite with what the app queries: the pictures of
 * MediaStore.Images.Media.EXTERNAL_CONTENT_URI, each with _data (its file's path) and date_added.
 * Pictures are added by inserting those two into that URI. Registered by the tests and the start
 * example with Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
 */
package host;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class MediaStoreProvider extends SQLiteStoreProvider {

    public MediaStoreProvider() {
        super("media.db", "CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, date_added INTEGER)");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues();
        v.put("_data", values.getAsString("_data"));
        v.put("date_added", values.getAsLong("date_added"));
        return ContentUris.withAppendedId(uri, db.insert("images", null, v));
    }
}
