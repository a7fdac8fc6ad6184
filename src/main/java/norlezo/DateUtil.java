package norlezo;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing and the date texts of the cards, pages and reminders.
 */
public class DateUtil {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static final String[] WEEKDAYS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

    /**
     * Formats with a SimpleDateFormat pattern, e.g. "yyyy年MM月dd日HH:mm" or "HH:mm".
     */
    public static String formatLongWithPattern(long time, String pattern) {
        // A new formatter for every call, so calls on different threads share no SimpleDateFormat.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * Parses with a SimpleDateFormat pattern; 0 when the text does not match.
     */
    public static long parseWithPattern(String text, String pattern) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(pattern)) {
            return 0;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            // Strict parsing: a day that does not exist, such as 30 February, gives 0 instead of
            // rolling into the next month.
            format.setLenient(false);
            return format.parse(text.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Reads the matcher's "yyyy,MM,dd,HH,mm" (0 for an unknown part). A missing year, month or
     * day is taken from the reference time (the SMS time, now when 0). Without a year, a date
     * more than half a year before the reference is taken as next year's. 0 when unreadable.
     */
    public static long parseWithYearHint(String value, long referenceTime) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        String[] parts = value.split(",");
        // split() drops trailing empty parts, so "2025,8,15,," has 3 parts. The missing hour and
        // minute become 0.
        if (parts.length < 3) {
            return 0;
        }
        int[] fields = new int[5];
        for (int i = 0; i < fields.length; i++) {
            if (i < parts.length) {
                String part = parts[i].trim();
                // An empty part stays 0, which counts as unknown.
                if (part.length() > 0) {
                    try {
                        fields[i] = Integer.parseInt(part);
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                }
            }
        }
        int year = fields[0];
        int month = fields[1];
        int day = fields[2];
        int hour = fields[3];
        int minute = fields[4];

        Calendar ref = Calendar.getInstance();
        ref.setTimeInMillis(referenceTime > 0 ? referenceTime : System.currentTimeMillis());
        boolean yearMissing = year <= 0;
        if (yearMissing) {
            year = ref.get(Calendar.YEAR);
        } else if (year < 100) {
            year += 2000;
        }
        if (month <= 0) {
            month = ref.get(Calendar.MONTH) + 1;
        }
        if (day <= 0) {
            day = ref.get(Calendar.DAY_OF_MONTH);
        }
        // Zero or negative month and day were already filled in from the reference, so only the
        // upper bounds are checked here.
        if (month > 12 || day > 31 || hour < 0 || hour > 23 || minute < 0 || minute > 59) {
            return 0;
        }

        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day, hour, minute, 0);
        // Example: reference 10 Dec 2024 with value ",1,5,9,0". 5 Jan 2024 is more than 183 days
        // earlier, so the result is 5 Jan 2025 09:00.
        if (yearMissing && cal.getTimeInMillis() < ref.getTimeInMillis() - 183 * DAY) {
            cal.add(Calendar.YEAR, 1);
        }
        return cal.getTimeInMillis();
    }

    /**
     * Reminder time label: "今天 18:00", "明天 08:30", "昨天 ...", "后天 ...", else
     * "MM月dd日 HH:mm" ("yyyy年MM月dd日 HH:mm" in another year).
     */
    public static String formatSmart(long time) {
        if (time <= 0) {
            return "";
        }
        String[] names = { "昨天 ", "今天 ", "明天 ", "后天 " };
        Calendar dayStart = Calendar.getInstance();
        dayStart.setTimeInMillis(todayStartMillis());
        // Starts at yesterday's midnight. Each loop step covers one day, from midnight to the next
        // midnight, in the order of names.
        dayStart.add(Calendar.DAY_OF_MONTH, -1);
        for (String name : names) {
            long from = dayStart.getTimeInMillis();
            dayStart.add(Calendar.DAY_OF_MONTH, 1);
            if (time >= from && time < dayStart.getTimeInMillis()) {
                return name + formatTimeOfDay(time);
            }
        }
        Calendar cal = Calendar.getInstance();
        int thisYear = cal.get(Calendar.YEAR);
        cal.setTimeInMillis(time);
        // The year is compared with the current year, not the year of the reference SMS.
        if (cal.get(Calendar.YEAR) == thisYear) {
            return formatLongWithPattern(time, "MM月dd日 HH:mm");
        }
        return formatLongWithPattern(time, "yyyy年MM月dd日 HH:mm");
    }

    /**
     * "08月15日".
     */
    public static String formatMonthDay(long time) {
        return formatLongWithPattern(time, "MM月dd日");
    }

    /**
     * "8月15日" (no leading zeros).
     */
    public static String formatChineseMonthDay(long time) {
        return formatLongWithPattern(time, "M月d日");
    }

    /**
     * "2025/08/15".
     */
    public static String formatSlashDate(long time) {
        return formatLongWithPattern(time, "yyyy/MM/dd");
    }

    /**
     * "08:30".
     */
    public static String formatTimeOfDay(long time) {
        return formatLongWithPattern(time, "HH:mm");
    }

    /**
     * "08月15日 周五".
     */
    public static String formatDateWeekday(long time) {
        return formatMonthDay(time) + " " + weekdayName(time);
    }

    /**
     * "08月15日 08:30".
     */
    public static String formatDateTime(long time) {
        return formatLongWithPattern(time, "MM月dd日 HH:mm");
    }

    /**
     * "周一" ... "周日".
     */
    public static String weekdayName(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return WEEKDAYS[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Local midnight of today.
     */
    public static long todayStartMillis() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Time left as { big number text, unit text }; the cards append "出发", "入住", "逾期" or
     * "过期": { "3", "天后" }, { "5", "小时后" }, { "20", "分钟后" }; { "已", "" } when it has passed.
     */
    public static String[] daysUntil(long remainingMillis) {
        if (remainingMillis <= 0) {
            return new String[] { "已", "" };
        }
        // Whole units, rounded down. Example: 90,000,000 ms (25 h) gives { "1", "天后" }.
        if (remainingMillis >= DAY) {
            return new String[] { String.valueOf(remainingMillis / DAY), "天后" };
        }
        if (remainingMillis >= HOUR) {
            return new String[] { String.valueOf(remainingMillis / HOUR), "小时后" };
        }
        // Minutes are rounded up, so 30 s left shows "1" and 61 s shows "2", never "0".
        long minutes = (remainingMillis + MINUTE - 1) / MINUTE;
        return new String[] { String.valueOf(minutes), "分钟后" };
    }
}
