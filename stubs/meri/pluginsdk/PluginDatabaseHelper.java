// Stand-in for the host app's plug-in database helper: tables a plug-in keeps in a host database.
package meri.pluginsdk;

public interface PluginDatabaseHelper extends PluginModule {

    enum DatabaseType {
        DEFAULT,
        ENCRYPT_QQSECURE
    }

    interface Database {
        void execSQL(String sql);
    }

    DatabaseType getDatabaseType();

    String getGroupName();

    int getVersion();

    void onCreate(Database db);

    void onUpgrade(Database db, int oldVersion, int newVersion);

    void onDowngrade(Database db, int oldVersion, int newVersion);
}
