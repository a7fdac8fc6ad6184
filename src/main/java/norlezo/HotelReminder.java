/*
 * Hotel-booking reminder (type 4) keyed on HotelInfo.checkInTime. It expires a day after check-in,
 * counts down to check-in for remaining and trigger time, and notifies on a whole hour one to two
 * and a half hours before. applyMatch builds the HotelInfo from matched values, parsing "time"
 * against eventTime. loadFrom and toRecord map nine fields onto data1–data9, with check-in stored
 * as epoch seconds.
 */
package norlezo;

import android.graphics.drawable.Drawable;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;

import java.util.Calendar;

public class HotelReminder extends Reminder {

    /**
     * 酒店预定信息
     */
    public HotelInfo hotel;

    public HotelReminder() {
        super(4);
    }

    @Override
    public long getExpireTime() {
        return hotel.checkInTime + 24 * 60 * 60 * 1000;
    }

    @Override
    public long getRemainingMillis() {
        return hotel.checkInTime - System.currentTimeMillis();
    }

    @Override
    public long getNotifyTime() {
        long checkInTime = hotel.checkInTime;
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(checkInTime);
        int minute = ca.get(Calendar.MINUTE);
        // Check-ins at minute 0–30 step back 2 hours and later ones step back 1 hour, then the
        // result truncates to a multiple of an hour since the epoch. Example: 14:10 → 12:10 →
        // 12:00, and 14:50 → 13:50 → 13:00.
        if (minute <= 30) {
            return (checkInTime - 2 * 60 * 60 * 1000) / 60 / 60 / 1000 * 60 * 60 * 1000;
        } else {
            return (checkInTime - 1 * 60 * 60 * 1000) / 60 / 60 / 1000 * 60 * 60 * 1000;
        }
    }

    @Override
    public void loadFrom(NorleZoModel record) {
        super.loadFrom(record);
        HotelInfo hotel = new HotelInfo();
        hotel.platformName = record.data1;
        hotel.hotelName = record.data2;
        hotel.locator = record.data3;
        // data4 must hold int-range epoch seconds; parseInt throws on null or non-numeric text.
        hotel.checkInTime = Integer.parseInt(record.data4) * 1000L;
        hotel.roomType = record.data5;
        hotel.days = record.data6;
        hotel.billNo = record.data7;
        hotel.room = record.data8;
        hotel.amount = record.data9;
        this.hotel = hotel;
    }

    @Override
    public NorleZoModel toRecord() {
        NorleZoModel record = super.toRecord();
        record.data1 = hotel.platformName;
        record.data2 = hotel.hotelName;
        record.data3 = hotel.locator;
        record.data4 = String.valueOf(hotel.checkInTime / 1000);
        record.data5 = hotel.roomType;
        record.data6 = hotel.days;
        record.data7 = hotel.billNo;
        record.data8 = hotel.room;
        record.data9 = hotel.amount;
        return record;
    }

    @Override
    public String getTitle() {
        return "入住时间："
                + DateUtil.formatDateTime(hotel.checkInTime);
    }

    @Override
    public String[] getDetailLines() {
        // The check-in line uses the month-day format, while the title shows the full date-time.
        return new String[] { "酒店入住提醒", "入住酒店：" + hotel.hotelName,
                "入住时间:" + DateUtil.formatMonthDay(hotel.checkInTime) };
    }

    @Override
    public String getSummary() {
        return hotel.hotelName + "待入住";
    }

    @Override
    public void applyMatch(MatchResult result) {
        super.applyMatch(result);
        hotel = buildHotel(result);
    }

    /**
     * It reads eventTime as the parse hint for "time", so eventTime must be set first, as
     * applyMatch does through super.applyMatch.
     */
    public HotelInfo buildHotel(MatchResult result) {
        HotelInfo hotel = new HotelInfo();
        hotel.platformName = result.values.get("platformName");
        hotel.billNo = result.values.get("billNo");
        hotel.hotelName = result.values.get("hotelName");
        hotel.checkInTime = DateUtil.parseWithYearHint(result.values.get("time"),
                eventTime);
        hotel.roomType = result.values.get("roomType");
        hotel.days = result.values.get("days");
        hotel.locator = result.values.get("locator");
        hotel.amount = result.values.get("amount");
        hotel.room = result.values.get("room");
        return hotel;
    }

    @Override
    public long getTriggerTime() {
        // The same countdown to check-in as getRemainingMillis.
        return getRemainingMillis();
    }

    @Override
    public Drawable getIcon() {
        return NorleZoPlugin.getInstance().getDrawable(
                com.tencent.qqpimsecure.plugin.norlezo.R.drawable.ac);
    }
}
