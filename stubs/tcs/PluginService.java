// Stand-in for the host app's plug-in service (service 9): the host's SQLite databases and its SMS store.
package tcs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginDatabaseHelper;

public class PluginService {

    private static final String SMS_DATABASE = "mmssms.db";

    private final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

    private StorageService storage;

    // A handle on the host database of that name; the plug-in's helpers have created its tables on load.
    public synchronized ContentDatabase getDatabase(String name) {
        return new ContentDatabase(name, open(name));
    }

    public synchronized StorageService getStorageService() {
        if (storage == null) {
            storage = new StorageService(open(SMS_DATABASE));
        }
        return storage;
    }

    // Creates or upgrades a plug-in's tables; the database's user_version keeps the version they were made for.
    public synchronized void registerHelper(PluginDatabaseHelper helper) {
        String name = helper.getDatabaseType() == PluginDatabaseHelper.DatabaseType.ENCRYPT_QQSECURE
                ? "EncryptQQSecureProvider" : "QQSecureProvider";
        SQLiteDatabase db = open(name);
        ContentDatabase handle = new ContentDatabase(name, db);
        int oldVersion = db.getVersion();
        int newVersion = helper.getVersion();
        if (oldVersion == newVersion) {
            return;
        }
        db.beginTransaction();
        try {
            if (oldVersion == 0) {
                helper.onCreate(handle);
            } else if (oldVersion < newVersion) {
                helper.onUpgrade(handle, oldVersion, newVersion);
            } else {
                helper.onDowngrade(handle, oldVersion, newVersion);
            }
            db.setVersion(newVersion);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Called by PluginManager.unload(): closes the databases and deletes their files.
    public synchronized void close() {
        for (SQLiteDatabase db : databases.values()) {
            String path = db.getPath();
            db.close();
            SQLiteDatabase.deleteDatabase(new File(path));
        }
        databases.clear();
        storage = null;
    }

    private SQLiteDatabase open(String name) {
        SQLiteDatabase db = databases.get(name);
        if (db == null) {
            Context app = PluginContext.getApplicationContext();
            File file = app.getDatabasePath(name);
            file.getParentFile().mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
            databases.put(name, db);
        }
        return db;
    }
}
