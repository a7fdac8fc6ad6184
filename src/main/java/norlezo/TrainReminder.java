/*
 * Reminder of type 9 for a train departure, backed by a TrainInfo. applyMatch fills it from a
 * MatchResult's values. loadFrom and toRecord move it to and from a NorleZoModel's data1 to data6,
 * with the start time kept as seconds text. The timing methods derive expiry, notify time and
 * remaining time from startTime in milliseconds. The text methods build the title, detail lines
 * and summary from the same fields. The constructor leaves trainInfo null, so loadFrom or
 * applyMatch must run before any method that reads it.
 */
package norlezo;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;

public class TrainReminder extends Reminder {

    /**
     * 火车票信息
     */
    public TrainInfo trainInfo;

    public TrainReminder() {
        super(9);
    }

    @Override
    public long getExpireTime() {
        // Expires one day (86,400,000 ms) after departure.
        return trainInfo.startTime + 24 * 60 * 60 * 1000;
    }

    @Override
    public long getRemainingMillis() {
        // Negative once the departure time has passed.
        return trainInfo.startTime - System.currentTimeMillis();
    }

    @Override
    public long getNotifyTime() {
        // 出发前2小时提醒
        if (trainInfo.startTime <= 0) {
            return 0;
        }
        return trainInfo.startTime - 2 * 60 * 60 * 1000;
    }

    @Override
    public void loadFrom(NorleZoModel record) {
        super.loadFrom(record);
        TrainInfo train = new TrainInfo();
        train.trainNo = record.data1;
        train.startStation = record.data2;
        // Stored seconds become milliseconds: "1700000000" gives 1700000000000. Empty or
        // non-numeric text gives 0, which the timing methods treat as unknown.
        train.startTime = parseSeconds(record.data3) * 1000L;
        train.seatType = record.data4;
        train.seat = record.data5;
        train.orderNo = record.data6;
        this.trainInfo = train;
    }

    @Override
    public NorleZoModel toRecord() {
        NorleZoModel record = super.toRecord();
        record.data1 = trainInfo.trainNo;
        record.data2 = trainInfo.startStation;
        // Integer division drops any part below one second, so a record written and read back
        // loses sub-second precision.
        record.data3 = String.valueOf(trainInfo.startTime / 1000);
        record.data4 = trainInfo.seatType;
        record.data5 = trainInfo.seat;
        record.data6 = trainInfo.orderNo;
        return record;
    }

    private static long parseSeconds(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String getTitle() {
        return "火车出发 " + DateUtil.formatDateTime(trainInfo.startTime);
    }

    @Override
    public String[] getDetailLines() {
        // A station and train number give "北京南站 G101"; only a number gives "G101"; neither gives
        // an empty third line.
        StringBuilder line = new StringBuilder();
        if (!TextUtils.isEmpty(trainInfo.startStation)) {
            line.append(trainInfo.startStation);
        }
        if (!TextUtils.isEmpty(trainInfo.trainNo)) {
            if (line.length() > 0) {
                line.append(" ");
            }
            line.append(trainInfo.trainNo);
        }
        return new String[] { "火车出行提醒",
                DateUtil.formatDateTime(trainInfo.startTime) + "出发", line.toString() };
    }

    @Override
    public String getSummary() {
        StringBuilder content = new StringBuilder();
        content.append("火车待出发: ");
        // The time appears only when known, for example "火车待出发: 08:00 G101 北京南站"; without a time,
        // a lone station still gets its leading space.
        if (trainInfo.startTime > 0) {
            content.append(DateUtil.formatLongWithPattern(trainInfo.startTime, "HH:mm"));
        }
        if (!TextUtils.isEmpty(trainInfo.trainNo)) {
            content.append(" ");
            content.append(trainInfo.trainNo);
        }
        if (!TextUtils.isEmpty(trainInfo.startStation)) {
            content.append(" ");
            content.append(trainInfo.startStation);
        }
        return content.toString();
    }

    @Override
    public void applyMatch(MatchResult result) {
        super.applyMatch(result);
        // buildTrain runs after super.applyMatch and reads the inherited eventTime as the year
        // hint for departureTime.
        trainInfo = buildTrain(result);
    }

    private TrainInfo buildTrain(MatchResult result) {
        TrainInfo train = new TrainInfo();
        train.trainNo = result.values.get("no");
        train.startStation = result.values.get("trainStation");
        train.startTime = DateUtil.parseWithYearHint(result.values.get("departureTime"), eventTime);
        train.seatType = result.values.get("seatType");
        train.seat = result.values.get("seat");
        train.orderNo = result.values.get("orderNo");
        return train;
    }

    @Override
    public long getTriggerTime() {
        // Returns a delay relative to now, not an absolute time: the same value as
        // getRemainingMillis.
        return getRemainingMillis();
    }

    @Override
    public Drawable getIcon() {
        return NorleZoPlugin.getInstance().getDrawable(
                com.tencent.qqpimsecure.plugin.norlezo.R.drawable.ab);
    }
}
