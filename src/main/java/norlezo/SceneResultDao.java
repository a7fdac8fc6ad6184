/*
 * Reads and drops the "norlezo_result" table in the shared encrypted database from NorleZoEnv.
 * getResults copies every row into a SceneResult and turns the stored seconds back into
 * milliseconds. dropResultTable only prints a failure and does not pass it on.
 */
package norlezo;

import android.database.Cursor;

import java.util.ArrayList;

import tcs.ContentDatabase;

public class SceneResultDao {
	public static void dropResultTable() {
		try {
			ContentDatabase database = NorleZoEnv.encryptProvider;
			// Without IF EXISTS, dropping a missing table fails, and the error is only printed.
			String sql="DROP TABLE norlezo_result";
			database.execSQL(sql);
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	public static ArrayList<SceneResult> getResults() {
		ArrayList<SceneResult> resultList = new ArrayList();
		String table = "norlezo_result";
		String[] columns = null;
		String selection = null;
		String[] selectionArgs = null;
		String orderBy = null;
		// Null columns, selection and order ask for all columns of all rows, in the order the
		// database returns them.
		Cursor cursor = NorleZoEnv.encryptProvider.query(table, columns, selection, selectionArgs, orderBy);
		// A null cursor gives an empty list.
		if (cursor != null) {
			try {
				// An error partway through is printed, and the rows read before it are still
				// returned.
				while (cursor.moveToNext()) {
					SceneResultDao.SceneResult sceneRet = new SceneResultDao.SceneResult();
					int idIndex = cursor.getColumnIndex("id");
					sceneRet.id = cursor.getInt(idIndex);
					int smsAddressIndex = cursor.getColumnIndex("sms_address");
					sceneRet.smsAddress = cursor.getString(smsAddressIndex);
					int parseResultIndex = cursor.getColumnIndex("parse_result");
					sceneRet.parseResult = cursor.getString(parseResultIndex);
					int categoryIdIndex = cursor.getColumnIndex("category_id");
					sceneRet.categoryId = cursor.getInt(categoryIdIndex);
					int dateIndex = cursor.getColumnIndex("date");
					// The value is widened to long before multiplying, so 1,700,000,000 s becomes
					// 1,700,000,000,000 ms instead of overflowing int.
					sceneRet.date = (long)cursor.getInt(dateIndex) * 1000L;
					resultList.add(sceneRet);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return resultList;
	}

	public static class SceneResult {
		public int id;
		public String smsAddress;
		public long date;
		public String parseResult;
		public int categoryId;
	}
}
