/*
 * Movie reminder (type 13) driven by MovieInfo.startTime. It expires two hours after the showing
 * starts, counts down to the start for remaining and trigger time, and notifies on a whole hour
 * between 31 and 90 minutes before. applyMatch builds the MovieInfo from matched values, parsing
 * "times" against eventTime. loadFrom and toRecord map ten fields onto data1–data10, with the
 * start time stored as epoch seconds.
 */
package norlezo;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;

import java.util.Calendar;

public class MovieReminder extends Reminder {

    /**
     * 电影票
     */
    public MovieInfo movie;

    public MovieReminder() {
        super(13);
    }

    @Override
    public long getExpireTime() {
        return movie.startTime + 2 * 60 * 60 * 1000;
    }

    @Override
    public long getRemainingMillis() {
        return movie.startTime - System.currentTimeMillis();
    }

    @Override
    public long getNotifyTime() {
        long startTime = movie.startTime;
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(startTime);
        int minute = ca.get(Calendar.MINUTE);
        // Minutes 0–30 step back one hour before truncating; later minutes truncate directly to
        // the hour. Example: 19:30 → 18:30 → 18:00, and 19:45 → 19:00.
        if (minute <= 30) {
            return (startTime - 1 * 60 * 60 * 1000) / 60 / 60 / 1000 * 60 * 60 * 1000;
        } else {
            return startTime / 60 / 60 / 1000 * 60 * 60 * 1000;
        }
    }

    @Override
    public void loadFrom(NorleZoModel record) {
        super.loadFrom(record);
        MovieInfo movie = new MovieInfo();
        movie.movieName = record.data1;
        movie.cinemaName = record.data2;
        movie.address = record.data3;
        // data4 must hold int-range epoch seconds; parseInt throws on null or non-numeric text.
        movie.startTime = Integer.parseInt(record.data4) * 1000L;
        movie.seat = record.data5;
        movie.ticketCode = record.data6;
        movie.billNo = record.data7;
        movie.serialNumber = record.data8;
        movie.authCode = record.data9;
        movie.platformName = record.data10;
        this.movie = movie;
    }

    @Override
    public NorleZoModel toRecord() {
        NorleZoModel record = super.toRecord();
        record.data1 = movie.movieName;
        record.data2 = movie.cinemaName;
        record.data3 = movie.address;
        record.data4 = String.valueOf(movie.startTime / 1000);
        record.data5 = movie.seat;
        record.data6 = movie.ticketCode;
        record.data7 = movie.billNo;
        record.data9 = movie.authCode;
        record.data10 = movie.platformName;
        record.data8 = movie.serialNumber;
        return record;
    }

    @Override
    public String getTitle() {
        return "放映时间:" + DateUtil.formatDateTime(movie.startTime);
    }

    @Override
    public String[] getDetailLines() {
        // A missing movie name leaves only the fixed suffix, not the text "null".
        String title = (TextUtils.isEmpty(movie.movieName) ? "" : movie.movieName) + "观影提醒";
        // The venue line reads address, which buildMovie fills from the matched "cinemaName"
        // value.
        return new String[] { title, "观影影院:" + movie.address,
                DateUtil.formatDateTime(movie.startTime) };
    }

    @Override
    public String getSummary() {
        return movie.movieName + " 观影时间：" + DateUtil.formatDateTime(movie.startTime);
    }

    @Override
    public void applyMatch(MatchResult result) {
        super.applyMatch(result);
        movie = buildMovie(result);
    }

    private MovieInfo buildMovie(MatchResult result) {
        MovieInfo movie = new MovieInfo();
        // Keys must match the rule configuration exactly as spelled, including "moiveName" and
        // "times"; an absent key gives null.
        movie.movieName = result.values.get("moiveName");
        movie.address = result.values.get("cinemaName");
        movie.platformName = result.values.get("platformName");
        movie.ticketCode = result.values.get("ticketCode");
        // eventTime is the parse hint here, so super.applyMatch must run before this builder.
        movie.startTime = DateUtil.parseWithYearHint(result.values.get("times"), eventTime);
        movie.seat = result.values.get("seat");
        movie.billNo = result.values.get("billNo");
        movie.serialNumber = result.values.get("serialNumber");
        movie.authCode = result.values.get("authCode");
        return movie;
    }

    @Override
    public long getTriggerTime() {
        return getRemainingMillis();
    }

    @Override
    public Drawable getIcon() {
        return NorleZoPlugin.getInstance().getDrawable(
                com.tencent.qqpimsecure.plugin.norlezo.R.drawable.ad);
    }
}
