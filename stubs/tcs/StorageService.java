// Stand-in for the host app's storage service: the host's SMS store and its canonical-addresses view.
package tcs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import meri.service.aresengine.model.SmsEntity;

public class StorageService {

    private static final Uri CANONICAL_ADDRESSES = Uri.parse("content://mms-sms/canonical-addresses");

    private final SQLiteDatabase db;

    StorageService(SQLiteDatabase db) {
        this.db = db;
        db.execSQL("CREATE TABLE IF NOT EXISTS sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT,"
                + " date INTEGER, type INTEGER, flags INTEGER)");
    }

    // content://mms-sms/canonical-addresses: (_id, address), one row per distinct sender.
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (!CANONICAL_ADDRESSES.equals(uri)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return db.query("(SELECT MIN(_id) AS _id, address FROM sms GROUP BY address)", projection, selection, args,
                null, null, sortOrder == null ? "_id" : sortOrder);
    }

    // Called by SmsDao.insert: stores the message and gives it its row id.
    public void insert(SmsEntity sms) {
        ContentValues values = new ContentValues();
        values.put("address", sms.address);
        values.put("body", sms.body);
        values.put("date", sms.date);
        values.put("type", sms.type);
        values.put("flags", sms.flags);
        long id = db.insert("sms", null, values);
        if (id >= 0) {
            sms.id = (int) id;
        }
    }
}
