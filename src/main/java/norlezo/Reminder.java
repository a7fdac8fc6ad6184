/*
 * Base class for the typed reminders. It holds the shared fields, maps them to and from a
 * NorleZoModel record, and fills them from a MatchResult. Subclasses call these super methods
 * first, then handle their own fields. The other methods return defaults (0, empty strings, null)
 * for subclasses to override.
 */
package norlezo;

import android.graphics.drawable.Drawable;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;

public class Reminder {

	public int id;


	public int type;
	/**
	 * 短信内容
	 */
	public String body;
	public int parentId;
	/**
	 * 事件日期，比如短信发送 日期
	 */
	public long eventTime;

	protected Reminder(int type){
		this.type = type;
	}

	public long getExpireTime() {
		return 0;
	}

	public long getRemainingMillis() {
		return 0;
	}

	public long getNotifyTime() {
		return 0;
	}

	/**
	 * 从记录读入实体
	 * @param smsRecord
	 */
	public void loadFrom(NorleZoModel smsRecord) {
		this.id = smsRecord.id;
		// body lives in the record's smsAddress slot, and toRecord writes it back there, so the
		// pair round-trips.
		this.body = smsRecord.smsAddress;
		this.parentId = smsRecord.smsId;
		this.eventTime = smsRecord.date;
	}

	public NorleZoModel toRecord() {
		NorleZoModel smsRecord = new NorleZoModel();
		smsRecord.id = this.id;
		smsRecord.smsAddress = this.body;
		smsRecord.smsId = this.parentId;
		smsRecord.date = this.eventTime;
		smsRecord.sceneTypeId = this.type;
		return smsRecord;
	}

	public String getTitle() {
		return "";
	}

	public String[] getDetailLines() {
		// The three entries are null, not empty strings.
		return new String[3];
	}

	public String getSummary() {
		return "";
	}

	/**
	 * 应用匹配结果
	 * 
	 * @param result
	 */
	public void applyMatch(MatchResult result) {
		// Falls back to the current time when there is no SMS entity or its date is not positive.
		// Subclasses then use this eventTime as their parse hint. parentId keeps its previous
		// value when smsEntity is null.
		long date = System.currentTimeMillis();
		if (result.smsEntity != null && result.smsEntity.date > 0) {
			date = result.smsEntity.date;
		}
		this.body = result.content;
		this.eventTime = date;
		if(result.smsEntity!=null){
			this.parentId = result.smsEntity.id;
		}
	}

	public long getTriggerTime() {
		return 0;
	}

	public Drawable getIcon() {
		return null;
	}
}
