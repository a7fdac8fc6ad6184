// Stand-in for the host app's provider database: a plug-in's handle on a host SQLite database.
package tcs;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;

import meri.pluginsdk.PluginDatabaseHelper;

public class ContentDatabase implements PluginDatabaseHelper.Database {

    private final String name;

    private final SQLiteDatabase db;

    private volatile boolean closed;

    // Applies batch operations as a content provider would, on the table named by the uri's last segment.
    private final ContentProvider tables = new ContentProvider() {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String orderBy) {
            return db.query(uri.getLastPathSegment(), columns, selection, args, null, null, orderBy);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert(uri.getLastPathSegment(), null, values);
            return id < 0 ? null : ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(uri.getLastPathSegment(), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(uri.getLastPathSegment(), values, selection, args);
        }
    };

    ContentDatabase(String name, SQLiteDatabase db) {
        this.name = name;
        this.db = db;
    }

    public long insert(String table, ContentValues values) {
        return open().insert(table, null, values);
    }

    public int update(String table, ContentValues values, String selection, String[] args) {
        return open().update(table, values, selection, args);
    }

    public int delete(String table, String selection, String[] args) {
        return open().delete(table, selection, args);
    }

    public Cursor query(String table, String[] columns, String selection, String[] args, String orderBy) {
        return open().query(table, columns, selection, args, null, null, orderBy);
    }

    // Rows come back as through the host's provider: of two columns with one name, the first is found.
    public Cursor rawQuery(String sql) {
        return new CursorWrapper(open().rawQuery(sql, null)) {
            @Override
            public int getColumnIndex(String column) {
                return Arrays.asList(getColumnNames()).indexOf(column);
            }
        };
    }

    @Override
    public void execSQL(String sql) {
        open().execSQL(sql);
    }

    public Uri getTableUri(String table) {
        return Uri.parse("content://" + name + "/" + table);
    }

    // All or nothing: a failing operation (e.g. an insert that returns no row) rolls the batch back and throws.
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase database = open();
        database.beginTransaction();
        try {
            ContentProviderResult[] results = tables.applyBatch(operations);
            database.setTransactionSuccessful();
            return results;
        } finally {
            database.endTransaction();
        }
    }

    // Releases this handle only: the database belongs to the host, which closes it on unload.
    public void close() {
        closed = true;
    }

    private SQLiteDatabase open() {
        if (closed) {
            throw new IllegalStateException("database handle " + name + " is closed");
        }
        return db;
    }
}
