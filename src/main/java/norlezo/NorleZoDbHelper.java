/*
 * Declares the plugin's database schema for the host: five tables, the version number, the group
 * name and the database type to open. onCreate builds all five tables. Every create uses IF NOT
 * EXISTS and catches its own errors, so a repeated create leaves an existing table unchanged.
 * Upgrading from a version below 2 only adds the "norlezo" table that NorleZoDao writes.
 */
package norlezo;

import meri.pluginsdk.PluginDatabaseHelper;

public class NorleZoDbHelper implements PluginDatabaseHelper {
	public NorleZoDbHelper() {
	}

	private void createSmsTemplateTable(Database db) {
		try {
			String sql = "CREATE TABLE IF NOT EXISTS norlezo_sms_template (id INTEGER PRIMARY KEY,type INTEGER,status INTEGER,default_style_id INTEGER,prior INTEGER,content TEXT,info TEXT,category_id INTEGER)";
			db.execSQL(sql);
		} catch (Throwable t) {
		}
	}

	private void createPhoneTemplateTable(Database db) {
		try {
			// UNIQUE(phone_num,template_id) lets each phone and template pair appear once, so a
			// second insert of the same pair is rejected unless the insert names a conflict rule.
			String sql = "CREATE TABLE IF NOT EXISTS norlezo_phone_template (phone_num TEXT,template_id INTEGER,style_id INTEGER,version INTEGER,UNIQUE(phone_num,template_id))";
			db.execSQL(sql);
		} catch (Throwable t) {
		}
	}


	private void createStyleTemplateTable(Database db) {
		try {
			String sql = "CREATE TABLE IF NOT EXISTS norlezo_style_template (id INTEGER PRIMARY KEY,type INTEGER,content TEXT,start_time INTEGER,end_time INTEGER)";
			db.execSQL(sql);
		} catch (Throwable t) {
		}
	}


	private void createTodoTable(Database db) {
		try {
			String sql = "CREATE TABLE IF NOT EXISTS norlezo_todo (id INTEGER PRIMARY KEY,remind_time INTEGER,add_time INTEGER,valid INTEGER,sms_parse_id INTEGER,alarm_id INTEGER)";
			db.execSQL(sql);
		} catch (Throwable t) {
		}
	}


	private void createScenesTable(Database db) {
		try {
			// These columns match the keys NorleZoDao.toContentValues writes. A new model field
			// needs a column here, a higher getVersion and a matching step in onUpgrade.
			String sql = "CREATE TABLE IF NOT EXISTS norlezo (" + "id INTEGER PRIMARY KEY," + "sms_address TEXT,"
					+ "sms_id INTEGER," + "date INTEGER," + "scene_type_id INTEGER," + "data1 TEXT,"
					+ "data2 TEXT," + "data3 TEXT," + "data4 TEXT," + "data5 TEXT," + "data6 TEXT,"
					+ "data7 TEXT," + "data8 TEXT," + "data9 TEXT," + "data10 TEXT," + "data11 TEXT,"
					+ "data12 TEXT," + "data13 TEXT," + "data14 TEXT," + "data15 TEXT," + "data16 TEXT,"
					+ "data17 TEXT," + "data18 TEXT," + "data19 TEXT," + "data20 TEXT" + ")";
			db.execSQL(sql);
		} catch (Throwable t) {
			// Of the five creates, this is the only one that prints its failure. The other four
			// catch and drop theirs without a trace.
			t.printStackTrace();
		}
	}

	@Override
	public DatabaseType getDatabaseType() {
		DatabaseType helperType;
		try {
			// The constant is looked up by name, so if the enum has no such constant, valueOf
			// throws and the helper falls back to DEFAULT.
			helperType = DatabaseType.valueOf("ENCRYPT_QQSECURE");
		} catch (Exception e) {
			helperType = DatabaseType.DEFAULT;
		}
		return helperType;
	}

	@Override
	public String getGroupName() {
		return "piscenesms";
	}

	@Override
	public int getVersion() {
		// Equals SceneConstants.dbVersion; raising it needs a new oldVersion check in onUpgrade.
		return 2;
	}

	@Override
	public void onCreate(Database db) {
		createPhoneTemplateTable(db);
		createSmsTemplateTable(db);
		createStyleTemplateTable(db);
		createTodoTable(db);
		createScenesTable(db);
	}

	@Override
	public void onUpgrade(Database db, int oldVersion, int newVersion) {
		// A version-1 database lacks only the scene table, so the other four tables are not
		// touched here.
		if (oldVersion < 2) {
			createScenesTable(db);
		}
	}

	/**
	 * A downgrade keeps the schema as it stands.
	 */
	@Override
	public void onDowngrade(Database db, int oldVersion, int newVersion) {

	}

}
