/*
 * Reminder for a shipped-parcel tracking match (type 14), holding an ExpressInfo plus optional
 * title and detail StyleElements. applyMatch fills these from a MatchResult's values and styles.
 * toRecord and loadFrom map them onto NorleZoModel slots data1–data6, with the two styles stored
 * as JSON through SceneJsonCodec. Timing does not depend on a parsed date: expiry is a fixed
 * offset from eventTime, trigger time is a constant, and notify time and remaining millis both
 * report -1.
 */
package norlezo;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.StyleElement;

/**
 * 快递跟踪提醒
 * 
 */
public class ExpressReminder extends Reminder {



	/**
	 * 快递信息
	 */
	public ExpressInfo express;
	/**
	 * 标题文本样式
	 */
	public StyleElement titleStyle;
	/**
	 * 详情文本样式
	 */
	public StyleElement detailStyle;

	public ExpressReminder() {
		super(14);
	}

	@Override
	public long getExpireTime() {
		// 15 hours is 54,000,000 ms, which fits in int arithmetic before it is added to the long
		// eventTime.
		return eventTime + 15 * 60 * 60 * 1000;
	}

	@Override
	public long getRemainingMillis() {
		return -1;
	}

	@Override
	public long getNotifyTime() {
		return -1;
	}

	@Override
	public void loadFrom(NorleZoModel record) {
		super.loadFrom(record);
		ExpressInfo express = new ExpressInfo();
		express.trackingNo = record.data1;
		express.expressName = record.data2;
		express.company = record.data3;
		express.orderBillNo = record.data4;
		this.express = express;
		// An empty data5 or data6 leaves that style null. This matches toRecord, which writes
		// those slots only when a style is set, so a style-less reminder round-trips unchanged.
		if (!TextUtils.isEmpty(record.data5)) {
			titleStyle = SceneJsonCodec.fromJson(record.data5);
		}
		if (!TextUtils.isEmpty(record.data6)) {
			detailStyle = SceneJsonCodec.fromJson(record.data6);
		}
	}

	@Override
	public NorleZoModel toRecord() {
		NorleZoModel record = super.toRecord();
		record.data1 = express.trackingNo;
		record.data2 = express.expressName;
		record.data3 = express.company;
		record.data4 = express.orderBillNo;
		if (titleStyle != null) {
			record.data5 = SceneJsonCodec.toJson(titleStyle);
		}
		if (detailStyle != null) {
			record.data6 = SceneJsonCodec.toJson(detailStyle);
		}
		return record;
	}

	@Override
	public String getTitle() {
		return super.getTitle();
	}

	@Override
	public String[] getDetailLines() {
		return super.getDetailLines();
	}

	@Override
	public String getSummary() {
		// express must already be set by loadFrom or applyMatch, or this dereference fails.
		return express.expressName + "已发货";
	}

	@Override
	public void applyMatch(MatchResult result) {
		super.applyMatch(result);
		express = buildExpress(result);
		// Style entries 101 and 102 select the title and detail styles. If an entry is absent the
		// field becomes null, and toRecord then skips that slot.
		titleStyle = result.styles.get(101);
		detailStyle = result.styles.get(102);
	}

	private ExpressInfo buildExpress(MatchResult result) {
		ExpressInfo express = new ExpressInfo();
		express.expressName = result.values.get("kuaidiName");
		express.trackingNo = result.values.get("kdBillNo");
		express.company = result.values.get("company");
		express.orderBillNo = result.values.get("ddBillNo");
		return express;
	}

	@Override
	public long getTriggerTime() {
		// A constant 86,399,999 ms: 82,800,000 + 3,540,000 + 59,000 + 999, which is 23:59:59.999
		// measured from the start of a day. It ignores eventTime entirely.
		return 23 * 60 * 60 * 1000 + 59 * 60 * 1000 + 59 * 1000 + 999;
	}

	@Override
	public Drawable getIcon() {
		return NorleZoPlugin.getInstance().getDrawable(
                com.tencent.qqpimsecure.plugin.norlezo.R.drawable.ae);
	}

}
