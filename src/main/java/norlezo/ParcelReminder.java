/*
 * Parcel-pickup reminder (type 1) whose timing depends on eventTime. It expires three days after
 * the event, counts down to that expiry, and notifies at 19:00 on the event day or the next day.
 * applyMatch copies the name, address and fetch code from the match. loadFrom and toRecord keep
 * these in data1–data3.
 */
package norlezo;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;

import java.util.Calendar;

public class ParcelReminder extends Reminder {

    /**
     * 快递信息
     */
    public ParcelInfo parcel;

    public ParcelReminder() {
        super(1);
    }

    @Override
    public long getExpireTime() {
        // Three days is 259,200,000 ms, which still fits in int arithmetic.
        return eventTime + 3 * 24 * 60 * 60 * 1000;
    }

    @Override
    public long getRemainingMillis() {
        // This counts down to the expiry rather than to a time read from the message, and
        // getTriggerTime reuses it.
        return getExpireTime() - System.currentTimeMillis();
    }

    @Override
    public long getNotifyTime() {
        Calendar calendarEventTime = Calendar.getInstance();
        calendarEventTime.setTimeInMillis(eventTime);
        int hourOfDay = calendarEventTime.get(Calendar.HOUR_OF_DAY);
        // Events at 19:00 or later move to 19:00 the next day, and earlier ones get 19:00 the same
        // day. Example: an event at 18:59 notifies at 19:00 that day, and one at 19:05 notifies at
        // 19:00 the next day. Calendar.getInstance is lenient by default, so a date past month end
        // rolls into the next month.
        if (hourOfDay >= 19) {
            calendarEventTime.set(Calendar.DATE, calendarEventTime.get(Calendar.DATE) + 1);
        }
        calendarEventTime.set(Calendar.HOUR_OF_DAY, 19);
        calendarEventTime.set(Calendar.MINUTE, 0);
        calendarEventTime.set(Calendar.SECOND, 0);
        calendarEventTime.set(Calendar.MILLISECOND, 0);

        return calendarEventTime.getTimeInMillis();
    }

    @Override
    public void loadFrom(NorleZoModel record) {
        super.loadFrom(record);
        ParcelInfo parcel = new ParcelInfo();
        parcel.name = record.data1;
        parcel.address = record.data2;
        parcel.fetchCode = record.data3;
        this.parcel = parcel;
    }

    @Override
    public NorleZoModel toRecord() {
        NorleZoModel record = super.toRecord();
        record.data1 = parcel.name;
        record.data2 = parcel.address;
        record.data3 = parcel.fetchCode;
        return record;
    }

    @Override
    public String getTitle() {
        return "\u3010"
                + parcel.name
                + "\u3011"
                + NorleZoPlugin.getInstance().getString(
                com.tencent.qqpimsecure.plugin.norlezo.R.string.ax);
    }

    @Override
    public String[] getDetailLines() {
        return new String[] { "\u5feb\u9012\u9886\u53d6\u63d0\u9192",
                parcel.address, "\u907f\u514d\u903e\u671f\u6536\u8d39 " };
    }

    @Override
    public String getSummary() {
        StringBuilder content = new StringBuilder();
        // Each part is appended only when non-empty, so with neither set the summary is an empty
        // string. The fetch code gets a fixed label in front of it.
        if (!TextUtils.isEmpty(parcel.name)) {
            content.append(parcel.name);
        }
        if (!TextUtils.isEmpty(parcel.fetchCode)) {
            content.append("\u5feb\u9012\u53d6\u4ef6\u7801\uff1a");
            content.append(parcel.fetchCode);
        }
        return content.toString();
    }

    @Override
    public void applyMatch(MatchResult result) {
        super.applyMatch(result);
        parcel = buildParcel(result);
    }

    private ParcelInfo buildParcel(MatchResult result) {
        ParcelInfo parcel = new ParcelInfo();
        // ResultValidator requires these three keys for type 1, so a validated match has all three
        // present.
        parcel.name = result.values.get("name");
        parcel.address = result.values.get("address");
        parcel.fetchCode = result.values.get("fetchCode");
        return parcel;
    }

    @Override
    public long getTriggerTime() {
        return getRemainingMillis();
    }

    @Override
    public Drawable getIcon() {
        return NorleZoPlugin.getInstance().getDrawable(
                com.tencent.qqpimsecure.plugin.norlezo.R.drawable.aa);
    }

}
