/*
 * Stores and reads SMS matching templates, their bindings to phone numbers, and display styles in
 * three tables of the shared encrypted database. A binding links a phone number to a template id
 * with a style id and a version. queryTemplatesByPhone joins bindings back to template rows, and
 * getMaxVersion reports the newest version stored for a number. Template and style inserts first
 * delete rows with the same ids, so they replace by id, while bindings are replaced through
 * replacePhoneTemplates. The public methods catch exceptions themselves, so callers see null, 0, a
 * partial result or an unchanged table instead of an exception.
 */
package norlezo;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tcs.ContentDatabase;

public class SmsTemplateDao {

    /**
     * The address is escaped and placed inside quotes, so a value a'b is written as 'a''b'. Each
     * matching binding row gives one MatchInfo. A null cursor leaves the result null, and a number
     * with no bindings gives an empty list.
     */
    public List<MatchInfo> queryTemplatesByPhone(String address) {
        List<MatchInfo> templateList = null;
        String sql = "select * from norlezo_sms_template inner join norlezo_phone_template on norlezo_phone_template.template_id=norlezo_sms_template.id where phone_num='" + escapeSqlValue(address) + "'";
        Cursor cursor = null;
        try {
            cursor = NorleZoEnv.encryptProvider.rawQuery(sql);
            if (cursor != null) {
                templateList = new ArrayList<MatchInfo>();
                readSmsTemplates(cursor, templateList);
            }
        } catch (Throwable e) {
            // A partly filled list is dropped, so a failed read never comes back mixed with real
            // results.
            templateList = null;
            e.printStackTrace();
        } finally {
            try {
                // Any error from closing is ignored so it cannot replace the result.
                cursor.close();
            } catch (Throwable e) {
            }
        }
        return templateList;
    }

    /**
     * Returns the highest version among the number's bindings, or 0 when the query fails. The
     * address is escaped the same way as in queryTemplatesByPhone.
     */
    public int getMaxVersion(String address) {
        int ret = 0;
        Cursor cursor = null;
        try {
            String sql = "select max(version) from norlezo_phone_template where phone_num='" + escapeSqlValue(address) + "'";
            cursor = NorleZoEnv.encryptProvider.rawQuery(sql);
            // An aggregate max() query yields exactly one row, and the value is read from its only
            // column.
            if (cursor.moveToFirst()) {
                ret = cursor.getInt(0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                cursor.close();
            } catch (Throwable e) {
            }
        }
        return ret;
    }

    /**
     * Adds one norlezo_phone_template row for each style entry of each bundle, so a bundle with
     * three style entries yields three rows that share its phone number. All inserts go through
     * one applyBatch call, which is skipped when nothing was collected. Existing rows are left in
     * place; replacePhoneTemplates removes the matching ones first.
     */
    public void insertPhoneTemplates(List<SceneBundle> phoneTemplateList) {
        ContentDatabase db = NorleZoEnv.encryptProvider;
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (SceneBundle phoneTemplate : phoneTemplateList) {
                String phone = phoneTemplate.phoneNum;
                for (int i = 0; i < phoneTemplate.styleInfoList.size(); i++) {
                    PhoneStyleInfo phoneStyleInfo = phoneTemplate.styleInfoList.get(i);
                    int templateId = phoneStyleInfo.templateId;
                    int styleId = phoneStyleInfo.styleId;
                    int version = phoneStyleInfo.version;
                    ContentValues value = new ContentValues();
                    value.put("phone_num", phone);
                    value.put("template_id", templateId);
                    value.put("style_id", styleId);
                    value.put("version", version);
                    operations.add(ContentProviderOperation.newInsert(db.getTableUri("norlezo_phone_template")).withValues(value).build());
                }
            }
            if (operations.size() > 0) {
                db.applyBatch(operations);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletion has to come first. Deletion matches only on phone number and template id, so
     * inserting first would let the delete remove the new rows as well.
     */
    public void replacePhoneTemplates(List<SceneBundle> phoneTemplateList) {
        deletePhoneTemplates(phoneTemplateList);
        insertPhoneTemplates(phoneTemplateList);
    }

    /**
     * Removes the bindings for each pair of phone number and template id found in the bundles,
     * whatever their style or version. One delete is built per style entry and all are applied in
     * a single batch. Selection arguments carry the values, so the phone number needs no escaping
     * here.
     */
    public void deletePhoneTemplates(List<SceneBundle> phoneTemplateList) {
        ContentDatabase db = NorleZoEnv.encryptProvider;
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (SceneBundle phoneTemplate : phoneTemplateList) {
                for (int i = 0; i < phoneTemplate.styleInfoList.size(); i++) {
                    int templateId = phoneTemplate.styleInfoList.get(i).templateId;
                    operations.add(ContentProviderOperation.newDelete(db.getTableUri("norlezo_phone_template"))
                            .withSelection("phone_num=? and template_id=?", new String[] { phoneTemplate.phoneNum, String.valueOf(templateId) }).build());
                }
            }
            if (operations.size() > 0) {
                db.applyBatch(operations);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces templates by id. Rows that have the incoming ids are deleted, and then the new rows
     * are inserted in one batch. The flags field is stored in column prior, and readSmsTemplates
     * maps it back the same way.
     */
    public void insertSmsTemplates(List<SceneItem> smsTemplateList) {
        ContentDatabase db = NorleZoEnv.encryptProvider;
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            List<Integer> ids = new ArrayList<Integer>();
            for (SceneItem smsTemplate : smsTemplateList) {
                ContentValues value = new ContentValues();
                value.put("id", smsTemplate.id);
                ids.add(smsTemplate.id);
                value.put("type", smsTemplate.type);
                value.put("status", smsTemplate.status);
                value.put("default_style_id", smsTemplate.defaultStyleId);
                value.put("prior", smsTemplate.flags);
                value.put("content", smsTemplate.template);
                value.put("info", smsTemplate.info);
                value.put("category_id", smsTemplate.categoryId);
                operations.add(ContentProviderOperation.newInsert(db.getTableUri("norlezo_sms_template")).withValues(value).build());
            }
            // The delete is its own call, made before the batch rather than as one of its
            // operations. With an empty input list, deleteSmsTemplates returns at once.
            deleteSmsTemplates(ids);
            if (operations.size() > 0) {
                db.applyBatch(operations);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Builds the clause id IN (...) from the ints directly, so no quoting is needed. For ids [3,
     * 7] the builder holds id IN (3,7, and the trailing comma is then overwritten to give id IN
     * (3,7).
     */
    public void deleteSmsTemplates(List<Integer> ids) {
        // This guard is required. With no ids the last character would be the opening parenthesis,
        // and setCharAt would turn it into ')'.
        if (null == ids || ids.size() == 0) {
            return;
        }

        try {
            StringBuilder sb = new StringBuilder("");
            sb.append("id").append(" IN (");
            for (int id : ids) {
                sb.append(id).append(",");
            }
            sb.setCharAt(sb.length() - 1, ')');

            NorleZoEnv.encryptProvider.delete("norlezo_sms_template", sb.toString(), null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Deletes the listed template bindings for one number only. The address is escaped and quoted,
     * and the ids are listed as in deleteSmsTemplates. For example, address 555 with ids [4] gives
     * phone_num='555' and template_id IN (4). An empty address, or null or empty ids, does
     * nothing.
     */
    public void deletePhoneTemplateIds(String address, List<Integer> ids) {
        if (TextUtils.isEmpty(address) || ids == null || ids.size() <= 0) {
            return;
        }
        try {
            StringBuilder sb = new StringBuilder("");
            sb.append("phone_num").append("='").append(escapeSqlValue(address));
            sb.append("' and ");
            sb.append("template_id").append(" IN (");
            for (int id : ids) {
                sb.append(id).append(",");
            }
            sb.setCharAt(sb.length() - 1, ')');
            // The inner catch wraps only the delete call; a failure while building the clause
            // falls to the outer catch.
            try {
                NorleZoEnv.encryptProvider.delete("norlezo_phone_template", sb.toString(), null);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Applies the same replace-by-id pattern as insertSmsTemplates to styles. The payload field is
     * stored in column content, and the start and end times are stored as given.
     */
    public void insertStyles(List<SceneRecord> styleList) {
        ContentDatabase db = NorleZoEnv.encryptProvider;
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            List<Integer> ids = new ArrayList<Integer>();
            for (SceneRecord style : styleList) {
                ContentValues value = new ContentValues();
                value.put("id", style.id);
                ids.add(style.id);
                value.put("type", style.type);
                value.put("content", style.payload);
                value.put("start_time", style.startTime);
                value.put("end_time", style.endTime);
                operations.add(ContentProviderOperation.newInsert(db.getTableUri("norlezo_style_template")).withValues(value).build());
            }
            deleteStyles(ids);
            if (operations.size() > 0) {
                db.applyBatch(operations);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Uses the same IN-list construction and empty-list guard as deleteSmsTemplates, on
     * norlezo_style_template.
     */
    public void deleteStyles(List<Integer> ids) {
        if (null == ids || ids.size() == 0) {
            return;
        }

        try {
            StringBuilder sb = new StringBuilder("");
            sb.append("id").append(" IN (");
            for (int id : ids) {
                sb.append(id).append(",");
            }
            sb.setCharAt(sb.length() - 1, ')');
            NorleZoEnv.encryptProvider.delete("norlezo_style_template", sb.toString(), null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Returns a map that holds every requested id, mapped to its style or to null when no row has
     * that id. Returns null when ids is null or empty, or when an exception occurs. Duplicate ids
     * collapse to one key. For example, ids [2, 9] with only style 2 stored give {2=style 2,
     * 9=null}.
     */
    public Map<Integer, SceneRecord> queryStylesByIds(List<Integer> ids) {
        Map<Integer, SceneRecord> result = null;
        NorleZoLog.log("SmsTemplateDao", "getBatchTemplateStyle");
        if (ids != null && ids.size() > 0) {
            Cursor cursor = null;
            try {
                StringBuilder sb = new StringBuilder("");
                sb.append("id").append(" IN (");
                for (int id : ids) {
                    sb.append(id).append(",");
                }
                sb.setCharAt(sb.length() - 1, ')');
                NorleZoLog.log("SmsTemplateDao", sb.toString());
                cursor = NorleZoEnv.encryptProvider.query("norlezo_style_template", null, sb.toString(), null, null);
                List<SceneRecord> styles = readStyles(cursor);
                result = new HashMap<Integer, SceneRecord>();
                // The nested linear scan costs the number of ids times the number of returned
                // rows.
                for (int id : ids) {
                    SceneRecord record = null;
                    for (SceneRecord r : styles) {
                        if (r.id == id) {
                            record = r;
                            break;
                        }
                    }
                    result.put(id, record);
                }
            } catch (Exception e) {
                // Returning inside catch still runs the finally block, so the cursor is closed.
                return null;
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Appends one MatchInfo per cursor row and does nothing when either argument is null. style_id
     * comes from the binding table in the join and the other fields from the template table.
     * Columns are found by name, so the column order of select * does not matter.
     */
    private void readSmsTemplates(Cursor cursor, List<MatchInfo> templateList) throws Exception {
        if (null == templateList || null == cursor) {
            return;
        }
        while (cursor.moveToNext()) {
        	int columnOfStyleId = cursor.getColumnIndex("style_id");
        	int columnOfId = cursor.getColumnIndex("id");
        	int columnOfType = cursor.getColumnIndex("type");
        	int columnOfStatus = cursor.getColumnIndex("status");
        	int columnOfDefaultStyleId = cursor.getColumnIndex("default_style_id");
        	int columnOfPrior = cursor.getColumnIndex("prior");
        	int columnOfContent = cursor.getColumnIndex("content");
        	int columnOfInfo = cursor.getColumnIndex("info");
        	int columnOfCategoryId = cursor.getColumnIndex("category_id");
            MatchInfo smsTemplate = new MatchInfo();
            smsTemplate.detail.id = cursor.getInt(columnOfId);
            smsTemplate.detail.type = cursor.getInt(columnOfType);
            smsTemplate.detail.status = cursor.getInt(columnOfStatus);
            smsTemplate.detail.defaultStyleId = cursor.getInt(columnOfDefaultStyleId);
            smsTemplate.styleId = cursor.getInt(columnOfStyleId);
            smsTemplate.detail.flags = cursor.getInt(columnOfPrior);
            smsTemplate.detail.template = cursor.getString(columnOfContent);
            smsTemplate.detail.info = cursor.getString(columnOfInfo);
            smsTemplate.detail.categoryId = cursor.getInt(columnOfCategoryId);
            templateList.add(smsTemplate);
        }
    }

    /**
     * Returns an empty list for a null cursor. Column indexes are looked up once before the loop
     * and reused for every row, and start and end times are read as ints.
     */
    private List<SceneRecord> readStyles(Cursor cursor) throws Exception {
        NorleZoLog.log("SmsTemplateDao", "getBatchStylesFromCursor");
        List<SceneRecord> styleList = new ArrayList<SceneRecord>();
        if (cursor != null) {
            int columnOfId = cursor.getColumnIndex("id");
            int columnOfType = cursor.getColumnIndex("type");
            int columnOfContent = cursor.getColumnIndex("content");
            int columnOfStartTime = cursor.getColumnIndex("start_time");
            int columnOfEndTime = cursor.getColumnIndex("end_time");
            while (cursor.moveToNext()) {
                SceneRecord style = new SceneRecord();
                style.id = cursor.getInt(columnOfId);
                style.type = cursor.getInt(columnOfType);
                style.payload = cursor.getString(columnOfContent);
                style.startTime = cursor.getInt(columnOfStartTime);
                style.endTime = cursor.getInt(columnOfEndTime);
                styleList.add(style);
            }
        }
        return styleList;
    }

    // doubles single quotes so the value can be placed inside a quoted SQL literal
    private static String escapeSqlValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
