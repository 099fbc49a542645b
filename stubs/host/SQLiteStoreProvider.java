/*
 * Base of the stand-ins for the phone's stores (SMS/MMS, contacts, media), which Robolectric lacks:
 * a ContentProvider over one SQLite file made from the given tables, changing nothing unless the
 * store says otherwise.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public abstract class SQLiteStoreProvider extends ContentProvider {
    protected SQLiteDatabase db;
    private final String name;
    private final String[] tables;

    protected SQLiteStoreProvider(String name, String... tables) {
        this.name = name;
        this.tables = tables;
    }

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : tables) db.execSQL(table);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
