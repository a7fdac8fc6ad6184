/*
 * Reads and writes to-do rows in the norlezo_todo table of the shared encrypted database through
 * static methods. Time fields are kept as whole seconds in int columns and converted to and from
 * milliseconds on each read and write, and the active flag is stored in column valid as 1 or 0.
 * Two queries join each to-do with its parsed-SMS row in the norlezo table and rebuild a typed
 * Reminder through ReminderFactory, returning ReminderState objects instead of plain
 * ReminderStatus. Most methods catch their own failures, so callers get null, -1, an empty list or
 * an unchanged table.
 */
package norlezo;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public class ToDoDao {
    /**
     * Returns null when no row has the id. An exception thrown by query itself reaches the caller,
     * because that call sits outside the try. A null cursor makes moveToFirst throw, which is
     * caught and also gives null.
     */
    public static ReminderStatus getToDoById(int id) {
        ReminderStatus data = null;
        String selection = "id=?";
        String[] selectionArgs = {String.valueOf(id)};
        Cursor c = NorleZoEnv.encryptProvider.query("norlezo_todo", null, selection, selectionArgs, null);

        try {
            if (c.moveToFirst()) {
                data = new ReminderStatus();
                data.id = id;
                // Multiplying by the long 1000L widens to long before the product is taken, so
                // 3,000,000 seconds become 3,000,000,000 ms without int overflow.
                data.remindTime = c.getInt(c.getColumnIndex("remind_time")) * 1000L;
                data.addTime = c.getInt(c.getColumnIndex("add_time")) * 1000L;
                // Only a stored 1 counts as active; any other value reads as inactive.
                data.active = (c.getInt(c.getColumnIndex("valid")) == 1);
                data.smsParseId = c.getInt(c.getColumnIndex("sms_parse_id"));
                data.alarmId = c.getInt(c.getColumnIndex("alarm_id"));
            }
        } catch (Throwable e) {
            data = null;
            e.printStackTrace();
        } finally {
            if (null != c && !c.isClosed()) {
                c.close();
            }
        }

        return data;
    }

    /**
     * Returns the id produced by insert, or -1 when anything throws. Dividing by 1000 truncates,
     * so a remindTime of 90,500 ms is stored as 90 and reads back as 90,000 ms. The int cast holds
     * seconds only up to 2,147,483,647.
     */
    public static long insertToDo(ReminderStatus data) {
        long id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("remind_time", (int)(data.remindTime / 1000L));
            values.put("add_time", (int)(data.addTime / 1000L));
            values.put("valid", data.active ? 1 : 0);
            values.put("sms_parse_id", data.smsParseId);
            values.put("alarm_id", data.alarmId);
            id = NorleZoEnv.encryptProvider.insert("norlezo_todo", values);
        } catch (Throwable t) {
        }
        return id;
    }

    public static void delete(int id) {
        try {
            String whereClause = "id=?";
            String[] selectionArgs = new String[] { String.valueOf(id) };
            NorleZoEnv.encryptProvider.delete("norlezo_todo", whereClause, selectionArgs);
        } catch (Throwable e) {
        }
    }
    
    /**
     * Passes no where clause and no arguments in order to clear norlezo_todo, and ignores
     * failures.
     */
    public static void deleteAll() {
        try {
            NorleZoEnv.encryptProvider.delete("norlezo_todo", null, null);
        } catch (Throwable t) {
        }
    }

    /**
     * Updates the row with data.id. valid is always written. remindTime is written when it is not
     * zero, and addTime, smsParseId and alarmId only when they are positive, so leaving a field at
     * 0 keeps its stored value. A negative remindTime is still written.
     */
    public static void updateToDo(ReminderStatus data) {
        try {
            ContentValues values = new ContentValues();
            if (data.remindTime != 0) {
                values.put("remind_time", (int)(data.remindTime / 1000L));
            }
            if (data.addTime > 0) {
                values.put("add_time", (int)(data.addTime / 1000L));
            }
            values.put("valid", (data.active ? 1 : 0));
            if (data.smsParseId > 0) {
                values.put("sms_parse_id", data.smsParseId);
            }
            if (data.alarmId > 0) {
                values.put("alarm_id", data.alarmId);
            }

            String whereClause = "id=?";
            String[] selectionArgs = new String[] { String.valueOf(data.id) };

            NorleZoEnv.encryptProvider.update("norlezo_todo", values, whereClause, selectionArgs);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Returns the to-dos whose valid column matches the flag, newest add_time first. active is
     * copied from the argument because the filter already fixes it. An empty list can mean no
     * rows, a null cursor or an early failure; rows read before a failure are kept.
     */
    public static ArrayList<ReminderStatus> queryToDos(boolean active) {
        int valid = active ? 1 : 0;
        ArrayList<ReminderStatus> allToDo = new ArrayList<ReminderStatus>();
        String selection = "valid=?";
        String[] selectionArgs = {String.valueOf(valid)};
        Cursor c = NorleZoEnv.encryptProvider.query("norlezo_todo", null, selection, selectionArgs,
                "add_time DESC");
        if (null != c) {
            try {
                while (c.moveToNext()) {
                    ReminderStatus data = new ReminderStatus();
                    data.id = c.getInt(c.getColumnIndex("id"));
                    data.remindTime = c.getInt(c.getColumnIndex("remind_time")) * 1000L;
                    data.addTime = c.getInt(c.getColumnIndex("add_time")) * 1000L;
                    data.active = active;
                    data.smsParseId = c.getInt(c.getColumnIndex("sms_parse_id"));
                    data.alarmId = c.getInt(c.getColumnIndex("alarm_id"));
                    allToDo.add(data);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                if (!c.isClosed()) {
                    c.close();
                }
            }

        }
        return allToDo;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("ToDoDao []");
        return result.toString();
    }

    /**
     * 使用 join 语句回收待办数据
     */
    public static ArrayList<ReminderState> queryToDosWithSms(boolean active) {
        int valid = active ? 1 : 0;
        ArrayList<ReminderState> allToDo = new ArrayList<ReminderState>();
        String sql = "SELECT *, norlezo_todo.id AS todo_id FROM norlezo_todo INNER JOIN norlezo ON norlezo_todo.sms_parse_id = norlezo.id WHERE valid = " +
                String.valueOf(valid) + " ORDER BY add_time DESC";
        Cursor c = NorleZoEnv.encryptProvider.rawQuery(sql);
        if (null != c) {
            try {
                while (c.moveToNext()) {
                    ReminderState data = new ReminderState();
                    //parse save field
                    data.id = c.getInt(c.getColumnIndex("todo_id"));
                    data.remindTime = c.getInt(c.getColumnIndex("remind_time")) * 1000L;
                    data.active = c.getInt(c.getColumnIndex("valid")) == 1;
                    data.alarmId = c.getInt(c.getColumnIndex("alarm_id"));
                    //parse NorleZo
                    NorleZoModel smsParseData = new NorleZoModel();
                    smsParseData.id = c.getInt(c.getColumnIndex("sms_parse_id"));
                    smsParseData.smsAddress = c.getString(c.getColumnIndex("sms_address"));
                    smsParseData.smsId = c.getInt(c.getColumnIndex("sms_id"));
                    // date is stored in seconds like the to-do times and is widened to
                    // milliseconds in the same way.
                    smsParseData.date = c.getInt(c.getColumnIndex("date")) * 1000L;
                    smsParseData.sceneTypeId = c.getInt(c.getColumnIndex("scene_type_id"));
                    smsParseData.data1 = c.getString(c.getColumnIndex("data1"));
                    smsParseData.data2 = c.getString(c.getColumnIndex("data2"));
                    smsParseData.data3 = c.getString(c.getColumnIndex("data3"));
                    smsParseData.data4 = c.getString(c.getColumnIndex("data4"));
                    smsParseData.data5 = c.getString(c.getColumnIndex("data5"));
                    smsParseData.data6 = c.getString(c.getColumnIndex("data6"));
                    smsParseData.data7 = c.getString(c.getColumnIndex("data7"));
                    smsParseData.data8 = c.getString(c.getColumnIndex("data8"));
                    smsParseData.data9 = c.getString(c.getColumnIndex("data9"));
                    smsParseData.data10 = c.getString(c.getColumnIndex("data10"));
                    smsParseData.data11 = c.getString(c.getColumnIndex("data11"));
                    smsParseData.data12 = c.getString(c.getColumnIndex("data12"));
                    smsParseData.data13 = c.getString(c.getColumnIndex("data13"));
                    smsParseData.data14 = c.getString(c.getColumnIndex("data14"));
                    smsParseData.data15 = c.getString(c.getColumnIndex("data15"));
                    smsParseData.data16 = c.getString(c.getColumnIndex("data16"));
                    smsParseData.data17 = c.getString(c.getColumnIndex("data17"));
                    smsParseData.data18 = c.getString(c.getColumnIndex("data18"));
                    smsParseData.data19 = c.getString(c.getColumnIndex("data19"));
                    smsParseData.data20 = c.getString(c.getColumnIndex("data20"));
                    
                    //构造 Reminder
                    Reminder reminder = ReminderFactory.create(smsParseData.sceneTypeId);
                    // loadFrom fills the reminder from the parsed-SMS fields before it is
                    // attached; rows without a factory match never reach the list.
                    if (reminder != null) {
                        reminder.loadFrom(smsParseData);
                        data.reminder = reminder;
                        allToDo.add(data);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                if (!c.isClosed()) {
                    c.close();
                }
            }
        }
        return allToDo;
    }
    
    /**
     * Returns the to-do with this alarm id that has the newest add_time, joined with its parsed
     * SMS, or null when none matches or reading fails. Unlike queryToDosWithSms, it returns the
     * result even when ReminderFactory yields null, and reminder is then left unset.
     */
    public static ReminderState getToDoByAlarmId(int alarmId) {
        String sql = "SELECT *, norlezo_todo.id AS todo_id FROM norlezo_todo INNER JOIN norlezo ON norlezo_todo.sms_parse_id = norlezo.id WHERE norlezo_todo.alarm_id = " +
                String.valueOf(alarmId) + " ORDER BY norlezo_todo.add_time DESC";
        Cursor c = NorleZoEnv.encryptProvider.rawQuery(sql);
        if (null != c) {
            try {
                if (c.moveToFirst()) {
                    ReminderState data = new ReminderState();
                    //parse save field
                    data.id = c.getInt(c.getColumnIndex("todo_id"));
                    data.remindTime = c.getInt(c.getColumnIndex("remind_time")) * 1000L;
                    data.active = c.getInt(c.getColumnIndex("valid")) == 1;
                    data.alarmId = c.getInt(c.getColumnIndex("alarm_id"));
                    //parse NorleZo
                    NorleZoModel smsParseData = new NorleZoModel();
                    smsParseData.id = c.getInt(c.getColumnIndex("sms_parse_id"));
                    smsParseData.smsAddress = c.getString(c.getColumnIndex("sms_address"));
                    smsParseData.smsId = c.getInt(c.getColumnIndex("sms_id"));
                    smsParseData.date = c.getInt(c.getColumnIndex("date")) * 1000L;
                    smsParseData.sceneTypeId = c.getInt(c.getColumnIndex("scene_type_id"));
                    smsParseData.data1 = c.getString(c.getColumnIndex("data1"));
                    smsParseData.data2 = c.getString(c.getColumnIndex("data2"));
                    smsParseData.data3 = c.getString(c.getColumnIndex("data3"));
                    smsParseData.data4 = c.getString(c.getColumnIndex("data4"));
                    smsParseData.data5 = c.getString(c.getColumnIndex("data5"));
                    smsParseData.data6 = c.getString(c.getColumnIndex("data6"));
                    smsParseData.data7 = c.getString(c.getColumnIndex("data7"));
                    smsParseData.data8 = c.getString(c.getColumnIndex("data8"));
                    smsParseData.data9 = c.getString(c.getColumnIndex("data9"));
                    smsParseData.data10 = c.getString(c.getColumnIndex("data10"));
                    smsParseData.data11 = c.getString(c.getColumnIndex("data11"));
                    smsParseData.data12 = c.getString(c.getColumnIndex("data12"));
                    smsParseData.data13 = c.getString(c.getColumnIndex("data13"));
                    smsParseData.data14 = c.getString(c.getColumnIndex("data14"));
                    smsParseData.data15 = c.getString(c.getColumnIndex("data15"));
                    smsParseData.data16 = c.getString(c.getColumnIndex("data16"));
                    smsParseData.data17 = c.getString(c.getColumnIndex("data17"));
                    smsParseData.data18 = c.getString(c.getColumnIndex("data18"));
                    smsParseData.data19 = c.getString(c.getColumnIndex("data19"));
                    smsParseData.data20 = c.getString(c.getColumnIndex("data20"));

                    // 构造 Reminder
                    Reminder reminder = ReminderFactory.create(smsParseData.sceneTypeId);
                    if (reminder != null) {
                        reminder.loadFrom(smsParseData);
                        data.reminder = reminder;
                    }
                    // Returning from inside try still runs finally, so the cursor is closed before
                    // the caller gets the result.
                    return data;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                if (!c.isClosed()) {
                    c.close();
                }
            }
        }
        return null;
    }
}
