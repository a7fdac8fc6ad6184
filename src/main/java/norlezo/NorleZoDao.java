/*
 * Writes rows to and clears the "norlezo" table through the shared encrypted database that
 * NorleZoEnv.init sets up, so init must run before any call here. insertModel maps a model to
 * column values with toContentValues and passes them to insert, while deleteAll empties the table.
 * Numbers at zero or below and strings that are null or empty are left out of the values, so the
 * database supplies those columns itself.
 */
package norlezo;

import android.content.ContentValues;
import android.text.TextUtils;

import tcs.ContentDatabase;

public class NorleZoDao {
	public static long insertModel(NorleZoModel model) {
		// A null model writes nothing and gives -1.
		if (null == model) {
			return -1L;
		} else {
			return insert(toContentValues(model));
		}

	}

	private static long insert(ContentValues values) {
		return NorleZoEnv.encryptProvider.insert("norlezo", values);
	}

	private static ContentValues toContentValues(NorleZoModel model) {
		ContentValues values = new ContentValues();
		// The id is put only when positive; NorleZoDbHelper declares id as INTEGER PRIMARY KEY, so
		// leaving it out lets the database pick the key.
		if (model.id > 0) {
			values.put("id", model.id);
		}

		if (!TextUtils.isEmpty(model.smsAddress)) {
			values.put("sms_address", model.smsAddress);
		}

		if (model.smsId > 0) {
			values.put("sms_id", model.smsId);
		}
		if (model.date > 0) {
			// The model holds milliseconds and the column holds whole seconds, e.g.
			// 1,700,000,000,123 ms is stored as 1,700,000,000.
			int sec = (int)(model.date / 1000);
			values.put("date", sec);
		}
		if (model.sceneTypeId > 0) {
			values.put("scene_type_id", model.sceneTypeId);
		}
		// TextUtils.isEmpty treats "" like null, so an empty data field is never written; the same
		// rule holds for data2 to data20.
		if (!TextUtils.isEmpty(model.data1)) {
			values.put("data1", model.data1);
		}
		if (!TextUtils.isEmpty(model.data2)) {
			values.put("data2", model.data2);
		}
		if (!TextUtils.isEmpty(model.data3)) {
			values.put("data3", model.data3);
		}
		if (!TextUtils.isEmpty(model.data4)) {
			values.put("data4", model.data4);
		}
		if (!TextUtils.isEmpty(model.data5)) {
			values.put("data5", model.data5);
		}
		if (!TextUtils.isEmpty(model.data6)) {
			values.put("data6", model.data6);
		}
		if (!TextUtils.isEmpty(model.data7)) {
			values.put("data7", model.data7);
		}
		if (!TextUtils.isEmpty(model.data8)) {
			values.put("data8", model.data8);
		}
		if (!TextUtils.isEmpty(model.data9)) {
			values.put("data9", model.data9);
		}
		if (!TextUtils.isEmpty(model.data10)) {
			values.put("data10", model.data10);
		}
		if (!TextUtils.isEmpty(model.data11)) {
			values.put("data11", model.data11);
		}
		if (!TextUtils.isEmpty(model.data12)) {
			values.put("data12", model.data12);
		}
		if (!TextUtils.isEmpty(model.data13)) {
			values.put("data13", model.data13);
		}
		if (!TextUtils.isEmpty(model.data14)) {
			values.put("data14", model.data14);
		}
		if (!TextUtils.isEmpty(model.data15)) {
			values.put("data15", model.data15);
		}
		if (!TextUtils.isEmpty(model.data16)) {
			values.put("data16", model.data16);
		}
		if (!TextUtils.isEmpty(model.data17)) {
			values.put("data17", model.data17);
		}
		if (!TextUtils.isEmpty(model.data18)) {
			values.put("data18", model.data18);
		}
		if (!TextUtils.isEmpty(model.data19)) {
			values.put("data19", model.data19);
		}
		if (!TextUtils.isEmpty(model.data20)) {
			values.put("data20", model.data20);
		}
		return values;
	}


	public static int deleteAll() {
		String table = "norlezo";
		// A null where clause and null args select every row, so all rows are removed; the
		// returned count is whatever the database delete reports.
		String whereClause = null;
		String[] whereArgs = null;
		ContentDatabase database = NorleZoEnv.encryptProvider;
		return database.delete(table, whereClause, whereArgs);
	}
}
