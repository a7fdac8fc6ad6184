/*
 * Flight reminder (type 2) built around a FlightInfo whose departureTime drives every timing
 * method. Expiry is one day after departure, remaining and trigger time count down to departure,
 * and notify time lands on a whole hour three to four and a half hours earlier. applyMatch parses
 * the matched fields and resolves both time strings against eventTime. loadFrom and toRecord map
 * the fields onto data1–data8, storing the times as epoch seconds. Title, detail lines and summary
 * are built from the departure time, the two cities and the flight number.
 */
package norlezo;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;

import java.util.Calendar;

public class FlightReminder extends Reminder {

    /**
     * 机票信息
     */
    public FlightInfo flight;

    public FlightReminder() {
        super(2);
    }

    @Override
    public long getExpireTime() {
        return flight.departureTime + 24 * 60 * 60 * 1000;
    }

    @Override
    public long getRemainingMillis() {
        // This becomes negative once departure has passed.
        return flight.departureTime - System.currentTimeMillis();
    }

    @Override
    public long getNotifyTime() {
        long departTime = flight.departureTime;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(departTime);
        int minute = calendar.get(Calendar.MINUTE);
        // Departures at minute 0–30 step back 4 hours and later ones step back 3 hours; integer
        // division then truncates to a multiple of one hour since the epoch. Example, in a
        // whole-hour-offset zone: 14:20 → 10:20 → 10:00, and 14:45 → 11:45 → 11:00. The notice
        // therefore comes between 3h31 and 4h30 ahead.
        if (minute <= 30) {
            return (departTime - 4 * 60 * 60 * 1000) / 60 / 60 / 1000 * 60 * 60 * 1000;
        }
        return (departTime - 3 * 60 * 60 * 1000) / 60 / 60 / 1000 * 60 * 60 * 1000;
    }

    @Override
    public void loadFrom(NorleZoModel record) {
        super.loadFrom(record);
        FlightInfo flight = new FlightInfo();
        flight.airline = record.data1;
        flight.flightNumber = record.data2;
        flight.departureCity = record.data3;
        flight.departureAirport = record.data4;
        flight.destinationCity = record.data5;
        flight.destinationAirport = record.data6;
        // data7 and data8 must hold int-range epoch seconds, because parseInt throws on null or
        // non-numeric text. Multiplying by 1000L makes the product long, so it cannot overflow
        // int.
        flight.departureTime = Integer.parseInt(record.data7) * 1000L;
        flight.arrivalTime = Integer.parseInt(record.data8) * 1000L;
        this.flight = flight;
    }

    @Override
    public NorleZoModel toRecord() {
        NorleZoModel record = super.toRecord();
        record.data1 = flight.airline;
        record.data2 = flight.flightNumber;
        record.data3 = flight.departureCity;
        record.data4 = flight.departureAirport;
        record.data5 = flight.destinationCity;
        record.data6 = flight.destinationAirport;
        // Stored as whole seconds, dropping any milliseconds, to mirror the parse in loadFrom.
        record.data7 = String.valueOf(flight.departureTime / 1000);
        record.data8 = String.valueOf(flight.arrivalTime / 1000);
        return record;
    }

    @Override
    public String getTitle() {
        return NorleZoPlugin.getInstance().getString(
                com.tencent.qqpimsecure.plugin.norlezo.R.string.aw)
                + DateUtil.formatDateTime(flight.departureTime);
    }

    @Override
    public String[] getDetailLines() {
        // Three lines: a fixed heading, the departure date-time with a fixed suffix, and the route
        // followed by the flight number.
        return new String[] { "\u822a\u73ed\u5907\u5fd8\u63d0\u9192",
                DateUtil.formatDateTime(flight.departureTime) + "\u51fa\u53d1",
                flight.departureCity + "——" + flight.destinationCity + " " + flight.flightNumber };
    }

    @Override
    public String getSummary() {
        StringBuilder content = new StringBuilder();
        content.append("\u822a\u73ed\u5f85\u51fa\u53d1: ");
        // A departure time that is zero or negative omits the HH:mm part. The route is appended
        // only when both cities are non-empty.
        if (flight.departureTime > 0) {
            content.append(DateUtil.formatLongWithPattern(flight.departureTime, "HH:mm"));
        }
        if (!TextUtils.isEmpty(flight.departureCity)
                && !TextUtils.isEmpty(flight.destinationCity)) {
            content.append(" ");
            content.append(flight.departureCity);
            content.append("-");
            content.append(flight.destinationCity);
        }
        return content.toString();
    }

    @Override
    public void applyMatch(MatchResult result) {
        super.applyMatch(result);
        flight = buildFlight(result);
    }

    private FlightInfo buildFlight(MatchResult result) {
        FlightInfo flight = new FlightInfo();
        flight.airline = result.values.get("airline");
        flight.flightNumber = result.values.get("flightNumber");
        flight.departureCity = result.values.get("departureCity");
        flight.departureAirport = result.values.get("departureAirport");
        flight.destinationCity = result.values.get("destinationCity");
        flight.destinationAirport = result.values.get("destinationAirport");
        // Both times use eventTime as the parse hint, so super.applyMatch must run first to set it
        // for this match.
        flight.departureTime = DateUtil.parseWithYearHint(result.values.get("departureTime"),
                eventTime);
        flight.arrivalTime = DateUtil.parseWithYearHint(result.values.get("arrivalTime"), eventTime);
        return flight;
    }

    @Override
    public long getTriggerTime() {
        // The trigger time is the same countdown to departure that getRemainingMillis returns.
        return getRemainingMillis();
    }

    @Override
    public Drawable getIcon() {
        return NorleZoPlugin.getInstance().getDrawable(
                com.tencent.qqpimsecure.plugin.norlezo.R.drawable.ab);
    }

}
