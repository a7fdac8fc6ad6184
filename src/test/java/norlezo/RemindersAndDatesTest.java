/*
 * Checks the plug-in's to-do tables, the date strings it builds from SMS match values and each
 * reminder type's notify and expire times, all from real sample messages passed through
 * downloadAndMatch and ReminderFactory. The to-do test first inserts each parsed record with
 * NorleZoDao, then a to-do row that holds that record's id, which is how the rows read back joined
 * to their reminders. The default time zone is swapped before each test and put back after it, so
 * expected times computed with Calendar agree with the code under test.
 */
package norlezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import meri.service.aresengine.model.SmsEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// The to-do tables, the dates read from SMS values and the reminders' times. Runs in China's time zone (no DST, whole
// hours), in which the plug-in's hour rounding is meant.
public class RemindersAndDatesTest extends PluginTestBase {

    /**
     * Millisecond spans for building expected times; DAY as 24 hours holds here because the zone
     * set before each test has no DST change.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * The JVM's default zone as it was before each test, put back afterwards so later tests see it
     * unchanged.
     */
    private TimeZone zone;

    @Before
    public void useChinaTime() {
        // Saved before overwriting, because TimeZone.setDefault changes the zone for the whole
        // JVM, including every Calendar the plug-in creates.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restoreTime() {
        TimeZone.setDefault(zone);
    }

    /**
     * One to-do per sample type, each with its own remind time (i hours ahead), add time (i
     * seconds ahead) and alarm id (100 + i), so every row read back can be matched to the one
     * written.
     */
    @Test
    public void toDosOfEveryTypeReadBackAndUpdateAndDeleteTheirRow() {
        List<SmsEntity> samples = Arrays.asList(SmsSamples.flightSample(), SmsSamples.expressLockerSample(),
                SmsSamples.trainSample(), SmsSamples.movieSample(), SmsSamples.hotelSample(),
                SmsSamples.logisticsSample());
        // Cut to whole seconds, as each reminder's eventTime is below, so the stored and read-back
        // values compare equal.
        long now = System.currentTimeMillis() / 1000 * 1000;
        List<Reminder> stored = new ArrayList<Reminder>();
        int[] ids = new int[samples.size()];
        int[] records = new int[samples.size()];
        for (int i = 0; i < samples.size(); i++) {
            Reminder reminder = reminderOf(samples.get(i));
            ReminderStatus status = new ReminderStatus();
            // The parsed record is stored first: its row id becomes the to-do's smsParseId, the
            // link between the two tables.
            status.smsParseId = (int) NorleZoDao.insertModel(reminder.toRecord());
            status.remindTime = now + i * HOUR;
            status.addTime = now + i * 1000;
            status.active = true;
            status.alarmId = 100 + i;
            ids[i] = (int) ToDoDao.insertToDo(status);
            records[i] = status.smsParseId;
            // The kept reminder takes the same id and the second-cut eventTime so that its
            // toRecord() text can equal the one rebuilt from the stored rows.
            reminder.id = status.smsParseId;
            reminder.eventTime = reminder.eventTime / 1000 * 1000;
            stored.add(reminder);
        }
        // The type code the factory chose for each sample, in sample order; the checks below index
        // by that same order.
        assertEquals(Arrays.asList(2, 1, 9, 13, 4, 14), Arrays.asList(stored.get(0).type, stored.get(1).type,
                stored.get(2).type, stored.get(3).type, stored.get(4).type, stored.get(5).type));

        // The checks expect the newest insert first: the i-th inserted to-do sits at index 5 - i.
        ArrayList<ReminderState> states = ToDoDao.queryToDosWithSms(true);
        assertEquals(6, states.size());
        for (int i = 0; i < 6; i++) {
            ReminderState state = states.get(5 - i);
            assertEquals(ids[i], state.id);
            assertEquals(now + i * HOUR, state.remindTime);
            assertEquals(100 + i, state.alarmId);
            assertTrue(state.active);
            // Both the reminder's subclass and its full record text must survive storage and
            // reloading.
            assertEquals(stored.get(i).getClass(), state.reminder.getClass());
            assertEquals(stored.get(i).toRecord().toString(), state.reminder.toRecord().toString());
        }
        assertEquals(ids[3], ToDoDao.getToDoByAlarmId(103).id);

        // A new ReminderStatus leaves active false by Java's default; the checks show updateToDo
        // writes active and alarmId but keeps the stored remind time and record id.
        ReminderStatus change = new ReminderStatus();
        change.id = ids[2];
        change.alarmId = 77;
        ToDoDao.updateToDo(change);
        ReminderStatus changed = ToDoDao.getToDoById(ids[2]);
        assertFalse(changed.active);
        assertEquals(77, changed.alarmId);
        assertEquals(now + 2 * HOUR, changed.remindTime);
        assertEquals(records[2], changed.smsParseId);
        // The neighbouring row keeps its active flag and its alarm id 101.
        assertTrue(ToDoDao.getToDoById(ids[1]).active);
        assertEquals(101, ToDoDao.getToDoById(ids[1]).alarmId);
        // The deactivated to-do leaves the active query and is the only row of the inactive one.
        assertEquals(5, ToDoDao.queryToDosWithSms(true).size());
        assertEquals(ids[2], ToDoDao.queryToDosWithSms(false).get(0).id);

        // After the delete, 6 rows minus the inactive one and the deleted one leave 4 active, and
        // row 3's alarm id 103 is untouched.
        ToDoDao.delete(ids[4]);
        assertNull(ToDoDao.getToDoById(ids[4]));
        assertEquals(100 + 3, ToDoDao.getToDoById(ids[3]).alarmId);
        assertEquals(4, ToDoDao.queryToDosWithSms(true).size());
    }

    /**
     * Date strings hold year, month, day, hour and minute joined by commas, with 0 for a part the
     * SMS did not give.
     */
    @Test
    public void datesAreBuiltFromTheSmsNumbers() {
        MatchResult flight = downloadAndMatch(SmsSamples.flightSample());
        // The samples' dates lie days after now, so the expected strings are built from today;
        // month and day come unpadded while hour and minute keep the SMS's two digits.
        assertEquals(dayAhead(3) + ",08,00", flight.values.get("departureTime"));
        assertEquals(dayAhead(3) + ",10,15", flight.values.get("arrivalTime"));
        assertEquals(dayAhead(5) + ",0,0", downloadAndMatch(SmsSamples.hotelSample()).values.get("time"));

        List<String> groups = Arrays.asList("2026", "12", "13", "08", "05");
        // Indices are 1-based into the groups, one per part; an index of 0 leaves that part 0, and
        // fewer than five indices give all zeros.
        assertEquals("2026,12,13,08,05", FlightValueUtil.joinFieldValues(new int[] { 1, 2, 3, 4, 5 }, groups));
        assertEquals("0,12,13,0,0", FlightValueUtil.joinFieldValues(new int[] { 0, 2, 3, 0, 0 }, groups));
        assertEquals("0,0,0,0,0", FlightValueUtil.joinFieldValues(new int[] { 1, 2 }, groups));
        // Two indices read month and day from those groups, here group 2 "12" and group 3 "13";
        // year and time stay 0.
        assertEquals("0,12,13,0,0", FlightValueUtil.buildDateFromIndices(new int[] { 2, 3 }, groups));
        // One group holding a digit run gives month and day from its last four digits, whether an
        // eight-digit, six-digit or no year comes before them; the year part stays 0.
        assertEquals("0,12,13,0,0", FlightValueUtil.buildDateFromIndices(new int[] { 1 }, list("20261213")));
        assertEquals("0,12,13,0,0", FlightValueUtil.buildDateFromIndices(new int[] { 1 }, list("261213")));
        assertEquals("0,12,13,0,0", FlightValueUtil.buildDateFromIndices(new int[] { 1 }, list("1213")));
        // Three digits, an index past the list and null indices each give the empty string.
        assertEquals("", FlightValueUtil.buildDateFromIndices(new int[] { 1 }, list("123")));
        assertEquals("", FlightValueUtil.buildDateFromIndices(new int[] { 6 }, groups));
        assertEquals("", FlightValueUtil.buildDateFromIndices(null, groups));

        // A lone day is of this month, or of the next one when it has passed (December's next is January).
        Calendar now = Calendar.getInstance();
        // Calendar months count from 0, hence the + 1.
        int month = now.get(Calendar.MONTH) + 1;
        String today = String.format("%02d", now.get(Calendar.DAY_OF_MONTH));
        String passed = String.format("%02d", now.get(Calendar.DAY_OF_MONTH) - 1);
        assertEquals(String.format("0,%02d,%s,0,0", month, today),
                FlightValueUtil.buildDateFromIndices(new int[] { 1 }, list(today)));
        // month % 12 + 1 gives the following month number, e.g. 5 becomes 6 and 12 becomes 1.
        assertEquals(String.format("0,%02d,%s,0,0", month % 12 + 1, passed),
                FlightValueUtil.buildDateFromIndices(new int[] { 1 }, list(passed)));

        // Fewer than five numbers in a date text: the year is this year's.
        assertEquals(now.get(Calendar.YEAR) + ",12,13,08,05", FlightValueUtil.buildDateString(new int[] { 1, 2, 3, 4 },
                "起飞 {1} 月 {2} 日 {3} : {4} 起飞", Arrays.asList("12", "13", "08", "05")));
        // With five indices the year comes from group 1, here 2026; an index of 9, past the five
        // groups, gives the empty string.
        assertEquals("2026,12,13,08,05", FlightValueUtil.buildDateString(new int[] { 1, 2, 3, 4, 5 }, "", groups));
        assertEquals("", FlightValueUtil.buildDateString(new int[] { 1, 9 }, "", groups));
        // Without a time in the template, month and day still come from the SMS.
        assertTrue(FlightValueUtil.buildDateString(new int[] { 1, 2 }, "入住", Arrays.asList("12", "13"))
                .startsWith(now.get(Calendar.YEAR) + ",12,13,"));
    }

    /**
     * The reference is 20 November at 12:00 of this year; each part missing from the string is
     * filled from it.
     */
    @Test
    public void yearHintFillsMissingPartsFromTheReference() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        long ref = at(year, 11, 20, 12, 0);
        // A full year is used as given.
        assertEquals(at(year + 1, 12, 13, 8, 5), DateUtil.parseWithYearHint((year + 1) + ",12,13,08,05", ref));
        // A two-digit year is read as this century's, so year % 100 gives this year back.
        assertEquals(at(year, 3, 1, 0, 0), DateUtil.parseWithYearHint((year % 100) + ",3,1", ref));
        // With year 0, June stays in the reference year while February below moves to the next
        // one.
        assertEquals(at(year, 6, 1, 9, 30), DateUtil.parseWithYearHint("0,6,1,9,30", ref));
        assertEquals(at(year + 1, 2, 1, 9, 30), DateUtil.parseWithYearHint("0,2,1,9,30", ref));
        // Month and day of 0 take the reference's 11 and 20; the time still comes from the string.
        assertEquals(at(year, 11, 20, 7, 30), DateUtil.parseWithYearHint(year + ",0,0,7,30", ref));
        assertEquals(at(year, 11, 5, 0, 0), DateUtil.parseWithYearHint("0,0,5", ref));
        // With reference 0 the result is 10 hours after the start of today.
        assertEquals(DateUtil.todayStartMillis() + 10 * HOUR, DateUtil.parseWithYearHint("0,0,0,10,0", 0));

        // Too few parts, non-numbers, or a month, day, hour or minute out of range each give 0;
        // the input is the assert message so a failing case names itself.
        for (String bad : new String[] { null, "", "2025,1", "a,b,c", "2025,13,1", "2025,1,32", "2025,1,1,24,0",
                "2025,1,1,8,60", "2025,1,1,-1,0" }) {
            assertEquals(bad, 0, DateUtil.parseWithYearHint(bad, ref));
        }
    }

    /**
     * Each reminder's times follow from the event time read from its sample; changing that time
     * shows how the notify time is placed.
     */
    @Test
    public void remindersNotifyAndExpireAtTheirTypesTimes() {
        TrainReminder train = (TrainReminder) reminderOf(SmsSamples.trainSample());
        long depart = atDaysAhead(2, 8, 0);
        // A train notifies 2 hours before an 08:00 departure and expires a day after it.
        assertEquals(depart - 2 * HOUR, train.getNotifyTime());
        assertEquals(depart + DAY, train.getExpireTime());
        // With no start time the notify time is 0.
        train.trainInfo.startTime = 0;
        assertEquals(0, train.getNotifyTime());

        FlightReminder flight = (FlightReminder) reminderOf(SmsSamples.flightSample());
        depart = atDaysAhead(3, 8, 0);
        // A flight notifies 4 hours before an 08:00 departure.
        assertEquals(depart - 4 * HOUR, flight.getNotifyTime());
        assertEquals(depart + DAY, flight.getExpireTime());
        // An 08:45 departure gives 05:00, not 04:45, so the notify time lands on a whole hour.
        flight.flight.departureTime = depart + 45 * MINUTE;
        assertEquals(depart - 3 * HOUR, flight.getNotifyTime());

        MovieReminder movie = (MovieReminder) reminderOf(SmsSamples.movieSample());
        long start = atDaysAhead(1, 19, 30);
        // A movie at 19:30 notifies at 18:00, 90 minutes before, and expires 2 hours after the
        // start.
        assertEquals(start - 90 * MINUTE, movie.getNotifyTime());
        assertEquals(start + 2 * HOUR, movie.getExpireTime());
        // A 19:45 start gives 19:00.
        movie.movie.startTime = start + 15 * MINUTE;
        assertEquals(start - 30 * MINUTE, movie.getNotifyTime());

        HotelReminder hotel = (HotelReminder) reminderOf(SmsSamples.hotelSample());
        long checkIn = atDaysAhead(5, 0, 0);
        // A check-in at 00:00 notifies at 22:00 the evening before and expires a day after.
        assertEquals(checkIn - 2 * HOUR, hotel.getNotifyTime());
        assertEquals(checkIn + DAY, hotel.getExpireTime());
        // A check-in at 14:40 gives 13:00 the same day.
        hotel.hotel.checkInTime = checkIn + 14 * HOUR + 40 * MINUTE;
        assertEquals(checkIn + 13 * HOUR, hotel.getNotifyTime());

        Reminder parcel = reminderOf(SmsSamples.expressLockerSample());
        // A parcel event at 10:00 notifies at 19:00 the same day and expires 3 days after the
        // event.
        parcel.eventTime = atDaysAhead(0, 10, 0);
        assertEquals(atDaysAhead(0, 19, 0), parcel.getNotifyTime());
        assertEquals(parcel.eventTime + 3 * DAY, parcel.getExpireTime());
        // An event at 20:00 is past that day's 19:00, so the notify time moves to 19:00 the next
        // day.
        parcel.eventTime = atDaysAhead(0, 20, 0);
        assertEquals(atDaysAhead(1, 19, 0), parcel.getNotifyTime());

        Reminder shipped = reminderOf(SmsSamples.logisticsSample());
        // A logistics reminder has no notify time, -1, and expires 15 hours after its event.
        assertEquals(-1, shipped.getNotifyTime());
        assertEquals(shipped.eventTime + 15 * HOUR, shipped.getExpireTime());
    }

    /**
     * Matches the sample, creates the reminder subclass for the result's style value and fills it
     * from the match values.
     */
    private static Reminder reminderOf(SmsEntity sms) {
        MatchResult result = downloadAndMatch(sms);
        Reminder reminder = ReminderFactory.create(result.getStyleIntValue());
        reminder.applyMatch(result);
        return reminder;
    }

    private static List<String> list(String value) {
        return Arrays.asList(value);
    }

    /**
     * Local time for a 1-based month; clear() zeroes seconds, milliseconds and all other fields so
     * results compare exactly.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day, hour, minute, 0);
        return cal.getTimeInMillis();
    }

    /**
     * The date is found first with Calendar.add, which rolls month and year over, then set to the
     * given hour and minute.
     */
    private static long atDaysAhead(int days, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, days);
        return at(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), hour, minute);
    }

    // "2026,6,1": the date of the samples' "2026年6月1日" as the matcher reads its numbers.
    private static String dayAhead(int days) {
        // Calendar.add rolls month and year over, so 3 days after 30 December gives next year
        // followed by ",1,2".
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.get(Calendar.YEAR) + "," + (cal.get(Calendar.MONTH) + 1) + "," + cal.get(Calendar.DAY_OF_MONTH);
    }
}
