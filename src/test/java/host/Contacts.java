/*
 * Gives the host a contacts provider backed by one in-memory SQLite table. register has
 * Robolectric create the provider under ContactsContract.AUTHORITY, which runs onCreate and builds
 * the static phones database. add writes rows straight into that table, and query answers only
 * Phone.CONTENT_URI from it. The remaining ContentProvider methods return null or 0 and change
 * nothing.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

/**
 * The host device's contacts provider, registered by Host.start for ContactsContract's authority:
 * `call host.Contacts add ["name", "phone"]` adds a person with one phone number, and a query of
 * the phone rows (Phone.CONTENT_URI) is answered from an in-memory SQLite table with the asked
 * projection, selection and sort order.
 */
public class Contacts extends ContentProvider {
    /**
     * Static, so the static add can reach the table. It is replaced whenever a provider instance
     * is created.
     */
    private static SQLiteDatabase phones;

    /**
     * Called by Host.start, so each start gets a new, empty table.
     */
    static void register() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /**
     * Requires register to have run first, since phones is set in onCreate.
     */
    public static void add(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        // _ID is INTEGER PRIMARY KEY, so SQLite assigns each row its id.
        phones.insert("phones", null, values);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that is not written to disk.
        phones = SQLiteDatabase.create(null);
        // Columns use Phone's names, so a caller's projection, selection and sort order refer to
        // them directly.
        phones.execSQL("CREATE TABLE phones (" + Phone._ID + " INTEGER PRIMARY KEY, " + Phone.DISPLAY_NAME + " TEXT, " + Phone.NUMBER + " TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any other URI is refused with IllegalArgumentException.
        if (!uri.equals(Phone.CONTENT_URI)) throw new IllegalArgumentException("Unknown URI " + uri);
        // Projection, selection, arguments and sort order pass straight to SQLite, with no
        // grouping or having.
        return phones.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
