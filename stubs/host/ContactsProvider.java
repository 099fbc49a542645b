/*
 * Stand-in for the phone's contacts store (the system's Contacts provider, authority
 * "com.android.contacts"), which Robolectric lacks. A small ContentProvider over SQLite: one row a
 * phone, listed through CommonDataKinds.Phone.CONTENT_URI and found by number through
 * PhoneLookup.CONTENT_FILTER_URI. Rows are added by inserting display_name, data1 (the number) and
 * photo_uri into Phone.CONTENT_URI and changed by updating them there. Registered by the tests and
 * the start example with Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts").
 */
package host;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

public class ContactsProvider extends SQLiteStoreProvider {

    public ContactsProvider() {
        super("contacts.db", "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, data1 TEXT, photo_uri TEXT)");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{"_id", "contact_id", "lookup", "display_name", "data1", "number", "photo_uri"};
        MatrixCursor result = new MatrixCursor(columns);
        String number = uri.getPathSegments().get(0).equals("phone_lookup") ? uri.getLastPathSegment() : null;
        // Selection, selectionArgs and sortOrder are ignored in this stub: rows are filtered only
        // by a phone_lookup number and ordered by display_name without case, while the real
        // Contacts provider applies them.
        try (Cursor c = db.query("data", null, null, null, null, null, "display_name COLLATE NOCASE")) {
            while (c.moveToNext()) {
                String data1 = c.getString(2);
                if (number != null && !PhoneNumberUtils.compare(number, data1)) continue;
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    switch (columns[i]) {
                        case "_id":
                        // Both ids are the row id and lookup is built from it here, whereas the
                        // real provider gives data rows, contacts and lookup keys their own
                        // values.
                        case "contact_id":
                            row[i] = c.getLong(0);
                            break;
                        case "lookup":
                            row[i] = "lookup-" + c.getLong(0);
                            break;
                        case "display_name":
                            row[i] = c.getString(1);
                            break;
                        case "data1":
                        case "number":
                            row[i] = data1;
                            break;
                        case "photo_uri":
                            row[i] = c.getString(3);
                            break;
                    }
                }
                result.addRow(row);
            }
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues();
        v.put("display_name", values.getAsString("display_name"));
        v.put("data1", values.getAsString("data1"));
        v.put("photo_uri", values.getAsString("photo_uri"));
        long id = db.insert("data", null, v);
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues v = new ContentValues();
        for (String key : new String[]{"display_name", "data1", "photo_uri"}) {
            if (values.containsKey(key)) v.put(key, values.getAsString(key));
        }
        int n = db.update("data", v, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        return n;
    }
}
