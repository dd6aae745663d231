/*
 * A ContentProvider over one SQLite file with three tables, each holding two TEXT columns beside
 * an autoincrement _id. Every operation first maps the URI's last path segment to a table name and
 * rejects any other name. It then runs the SQLite call and, for writes, notifies observers of that
 * URI. The helper is made in onCreate, and the database opens on first access.
 */
package cn.jj.base.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Serves Provider's tables from SQLite; the table is the URI's last segment.
 */
public class JJContentProvider extends ContentProvider {
    /**
     * The allow-list used by getTable; a URI naming anything else raises IllegalArgumentException,
     * so a table name from a caller never reaches SQL unchecked.
     */
    private static final List<String> TABLES = Arrays.asList(Provider.LocalDataColumns.TABLE_NAME,
            Provider.AllDataColumns.TABLE_NAME, Provider.LoginDataColumns.TABLE_NAME);

    static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "jjdata.db";
        /**
         * Raising this version makes SQLiteOpenHelper call onUpgrade, which leaves the existing
         * tables as they are.
         */
        private static final int DATABASE_VERSION = 1;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created.
            db.execSQL("CREATE TABLE " + Provider.LocalDataColumns.TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Provider.LocalDataColumns.KEY + " TEXT, " + Provider.LocalDataColumns.VALUE + " TEXT)");
            db.execSQL("CREATE TABLE " + Provider.AllDataColumns.TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Provider.AllDataColumns.KEY + " TEXT, " + Provider.AllDataColumns.VALUE + " TEXT)");
            db.execSQL("CREATE TABLE " + Provider.LoginDataColumns.TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Provider.LoginDataColumns.NAME + " TEXT, " + Provider.LoginDataColumns.PASSWORD + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private DatabaseHelper mHelper;

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider loaded; no database file is opened until the
        // first query or write.
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    private static String getTable(Uri uri) {
        String table = uri.getLastPathSegment();
        // A URI with an appended id, as insert returns, has that id as its last segment and so is
        // rejected here.
        if (!TABLES.contains(table)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // every table keeps its newest rows first by default
        String order = TextUtils.isEmpty(sortOrder) ? Provider.LocalDataColumns.DEFAULT_SORT_ORDER : sortOrder;
        Cursor cursor = mHelper.getReadableDatabase().query(getTable(uri), projection, selection, selectionArgs,
                null, null, order);
        // Registers the cursor on the request URI, so the notifyChange calls in the write methods
        // mark such cursors' data as changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Called only for its check, so getType throws on an unknown table, and all three known
        // tables report the same type.
        getTable(uri);
        return Provider.CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(getTable(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure; in that case no one is notified and null is
        // returned.
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        // The new row id is appended to the table URI; for example, row 7 gives the table URI
        // followed by /7.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
        // Observers are notified even when no row was deleted.
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
        // As with delete, the notification goes out whatever the count is.
        notifyChange(uri);
        return count;
    }
}
