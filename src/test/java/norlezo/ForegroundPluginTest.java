package norlezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.norlezo.R;
import com.tencent.qqpimsecure.plugin.norlezo.bg.PiNorleZoUD;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;
import com.tencent.qqpimsecure.plugin.norlezo.fg.view.NorleZoDialogView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import meri.pluginsdk.HostPageActivity;
import meri.pluginsdk.HostWindowActivity;
import meri.pluginsdk.IPiInfo;
import meri.pluginsdk.PluginBase;
import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginManager;
import meri.pluginsdk.ReminderPlugin;
import meri.service.EventBus;
import meri.service.aresengine.model.SmsEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tcs.PluginService;
import tcs.Reporter;
import uilib.components.ConfirmDialog;

public class ForegroundPluginTest extends PluginTestBase {

    /**
     * One day in milliseconds, used to date the parcel event four days back.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * The list page stores two results as two to-dos with two reminders. Confirming the turn-off
     * on the close page must remove both, empty norlezo and norlezo_todo, enable auto delete, send
     * the messages and report checked below, and finish the list page.
     */
    @Test
    public void closePageClearsToDosAndRemindersAndTurnsBackOn() {
        HostPageActivity list = openPage(22609921, resultsBundle(downloadAndMatch(SmsSamples.flightSample()),
                downloadAndMatch(SmsSamples.trainSample())));
        assertEquals(2, ToDoDao.queryToDos(true).size());
        assertEquals(2, ReminderPlugin.reminders().size());

        HostPageActivity close = openPage(22675455, null);
        String turnOff = close.getString(R.string.ap);
        // Keeps the last text view whose text is the turn-off label. button stays null if none
        // matches, and then the click below throws.
        TextView button = null;
        for (TextView view : textViews(close.getWindow().getDecorView(), new ArrayList<TextView>())) {
            button = turnOff.equals(view.getText().toString()) ? view : button;
        }
        button.performClick();
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        confirm.getPositiveButton().performClick();
        settle();

        assertTrue(ReminderPlugin.reminders().isEmpty());
        assertEquals(0, count("norlezo_todo"));
        assertEquals(0, count("norlezo"));
        assertTrue(ScenePrefs.getInstance().isAutoDeleteEnabled());
        assertTrue(hasMessage(121, "todo", 7929876));
        assertTrue(hasMessage(121, "7AgllQ", 12));
        assertTrue(Reporter.records().contains("264523"));
        assertTrue(list.isFinishing());
        assertFalse(confirm.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After the turn-off, the same button shows the other label; a second click clears auto
        // delete and restores the first label.
        assertEquals(close.getString(R.string.aq), button.getText().toString());

        button.performClick();
        assertFalse(ScenePrefs.getInstance().isAutoDeleteEnabled());
        assertEquals(turnOff, button.getText().toString());
    }

    @Test
    public void matchTestPageMatchesASampleAndStoresARandomOne() {
        // Clicking the first sample row matches the flight sample and opens the result window with
        // style 2.
        HostPageActivity page = openPage(22675454, null);
        ListView samples = page.findViewById(R.id.cm);
        samples.performItemClick(samples.getAdapter().getView(0, null, samples), 0, 0);
        settle();
        HostWindowActivity window = startNext(HostWindowActivity.class);
        assertNotNull(window);
        assertEquals(22610020, window.getIntent().getIntExtra("window_type", 0));
        ArrayList<MatchResult> results = window.getIntent().getParcelableArrayListExtra("match_result");
        assertEquals(2, results.get(0).getStyleIntValue());
        assertEquals("CA1501", results.get(0).values.get("flightNumber"));

        // Button ck stores a random sample and shows its body in a toast. The body is compared
        // with each sample because the pick is random; the dates in the bodies come from the
        // current day, so the regenerated samples carry the same text.
        page.findViewById(R.id.ck).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        SmsEntity stored = Stream.of(SmsSamples.flightSample(), SmsSamples.expressLockerSample(),
                SmsSamples.trainSample(), SmsSamples.movieSample(), SmsSamples.hotelSample(),
                SmsSamples.logisticsSample(), SmsSamples.bankSample())
                .filter(sms -> sms.body.equals(toast)).findFirst().orElse(null);
        assertNotNull(toast, stored);
        // The stored sample's sender must be the only canonical address that service 9's storage
        // lists.
        Cursor c = ((PluginService) PluginManager.service(9)).getStorageService()
                .query(Uri.parse("content://mms-sms/canonical-addresses"), null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(stored.address, c.getString(c.getColumnIndex("address")));
        assertEquals(1, c.getCount());
        c.close();

        // "匹配 sms.txt" (no file here: the SMS read before is matched) hands the result on to the to-do list.
        ((SmsMatchTestPage) page.getPage()).smsEntity = SmsSamples.flightSample();
        page.findViewById(R.id.ci).performClick();
        settle();
        // The to-do page opens, and exactly one to-do with its joined reminder is stored; the
        // flight style yields a FlightReminder.
        assertNotNull(startNext(HostPageActivity.class));
        List<ReminderState> todos = ToDoDao.queryToDosWithSms(true);
        assertEquals(1, todos.size());
        assertTrue(todos.get(0).reminder instanceof FlightReminder);
    }

    @Test
    public void desktopSummaryTellsTheDueToDoAndExpiresOldOnes() {
        // One to-do is due a minute after the start of today. The parcel's event lies four days
        // back and has no remind time, so it is the one that should expire.
        Reminder flight = reminderOf(SmsSamples.flightSample());
        int due = storeToDo(flight, DateUtil.todayStartMillis() + 60000);
        Reminder parcel = reminderOf(SmsSamples.expressLockerSample());
        parcel.eventTime = System.currentTimeMillis() - 4 * DAY;
        int expired = storeToDo(parcel, 0);

        Bundle in = new Bundle();
        in.putInt("todo", 22609921);
        Bundle out = new Bundle();
        // handleCall with the to-do view id must return 0 and fill icon type 3, the flight
        // reminder's summary and the view id. The settle afterwards marks the old parcel inactive
        // and leaves the due one active.
        assertEquals(0, PluginManager.foreground().handleCall(0, in, out));
        assertEquals(3, out.getInt("key_icon_type"));
        assertEquals(flight.getSummary(), out.getString("key_tips"));
        assertEquals(22609921, out.getInt("key_todo_viewid"));
        assertTrue(Reporter.records().contains("264526"));

        settle();
        assertTrue(ToDoDao.getToDoById(due).active);
        assertFalse(ToDoDao.getToDoById(expired).active);
    }

    @Test
    public void desktopDialogShowsTheResultsValues() {
        // Opening the list view id as a window with two results shows a NorleZoDialogView. The
        // labels and values of both the flight and the locker result must be among its texts.
        PluginManager.foreground().openView(22609921, resultsBundle(downloadAndMatch(SmsSamples.flightSample()),
                downloadAndMatch(SmsSamples.expressLockerSample())));
        HostWindowActivity window = startNext(HostWindowActivity.class);
        assertTrue(window.getView() instanceof NorleZoDialogView);
        List<String> texts = new ArrayList<String>();
        for (TextView view : textViews(window.getView(), new ArrayList<TextView>())) {
            texts.add(view.getText().toString());
        }
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("航班号", "CA1501", "中国国际航空",
                "取件码", "08512365", "阳光花园3栋东门丰巢柜")));
    }

    @Test
    public void pluginInfoAndUsedRequestAreAnswered() {
        Bundle request = new Bundle();
        // 22622209 answers with plugin info. For the background's request 27, used_result is true
        // while auto delete is off and false once it is on; request 28 returns -9.
        request.putInt("todo", 22622209);
        final Bundle[] answer = new Bundle[1];
        PluginManager.foreground().handleTodo(request, result -> answer[0] = result);
        assertTrue(answer[0].getParcelable("plugin.info") instanceof IPiInfo);

        PiNorleZoUD bg = (PiNorleZoUD) PluginManager.background();
        Bundle used = new Bundle();
        used.putInt("todo", 27);
        Bundle result = new Bundle();
        assertEquals(0, bg.handleRequest(0, used, result));
        assertTrue(result.getBoolean("used_result", false));
        ScenePrefs.getInstance().setAutoDeleteEnabled(true);
        result = new Bundle();
        bg.handleRequest(0, used, result);
        assertFalse(result.getBoolean("used_result", true));
        used.putInt("todo", 28);
        assertEquals(-9, bg.handleRequest(0, used, new Bundle()));
    }

    @Test
    public void legacyResultsAreRestoredIntoToDoRecordsOnStart() {
        // Three days ahead, rounded down to whole seconds, so that data7, which holds seconds,
        // equals departure / 1000 exactly.
        long departure = (System.currentTimeMillis() / 1000 + 3 * 86400) * 1000;
        // A legacy norlezo_result table holds one JSON result per row with a category id. On
        // onCreate these rows are converted into norlezo rows, and the old table is dropped.
        NorleZoEnv.encryptProvider.execSQL("CREATE TABLE norlezo_result (id INTEGER PRIMARY KEY, sms_address TEXT,"
                + " parse_result TEXT, category_id INTEGER, date INTEGER)");
        NorleZoEnv.encryptProvider.execSQL("INSERT INTO norlezo_result VALUES (7, '95538',"
                + " '{\"name\":\"中通\",\"address\":\"东门丰巢柜\",\"fetchCode\":\"0851\"}', 16, 1700000000)");
        NorleZoEnv.encryptProvider.execSQL("INSERT INTO norlezo_result VALUES (8, '95583', '{\"flightNumber\":"
                + "\"CA1501\",\"departureCity\":\"北京\",\"departureTime\":" + departure + ",\"arrivalTime\":0}',"
                + " 12, 1700000100)");
        NorleZoEnv.encryptProvider.execSQL("INSERT INTO norlezo_result VALUES (9, '95555', '{}', 3, 1700000200)");

        PluginBase fg = PluginManager.foreground();
        fg.onCreate((PluginContext) fg.getHostContext());
        settle();

        Cursor c = NorleZoEnv.encryptProvider.rawQuery("SELECT id, scene_type_id, sms_address, date, data1, data2,"
                + " data3, data7 FROM norlezo ORDER BY id");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        // Category 16 becomes scene type 1, with name, address and fetch code in data1 to data3.
        // Category 12 becomes type 2, with data1 empty, flight number and city in data2 and data3,
        // and departure seconds in data7. Row 9, category 3, is not carried over.
        assertEquals(Arrays.asList("7", "1", "95538", "1700000000", "中通", "东门丰巢柜", "0851", null), row(c));
        c.moveToNext();
        assertEquals(Arrays.asList("8", "2", "95583", "1700000100", null, "CA1501", "北京",
                String.valueOf(departure / 1000)), row(c));
        c.close();
        Cursor table = NorleZoEnv.encryptProvider.rawQuery(
                "SELECT name FROM sqlite_master WHERE name = 'norlezo_result'");
        assertEquals(0, table.getCount());
        table.close();
    }

    @Test
    public void remindersAreAddedWhenTheReminderPluginLoads() {
        // With the reminder plug-in not running, to-dos are stored with alarm id 0 and a future
        // remind time, and messages go to plug-in 161 instead.
        ReminderPlugin.running = false;
        openPage(22609921, resultsBundle(downloadAndMatch(SmsSamples.flightSample()),
                downloadAndMatch(SmsSamples.trainSample())));
        ArrayList<ReminderStatus> todos = ToDoDao.queryToDos(true);
        assertEquals(2, todos.size());
        for (ReminderStatus todo : todos) {
            assertEquals(0, todo.alarmId);
            assertTrue(todo.remindTime > System.currentTimeMillis());
        }
        assertTrue(ReminderPlugin.reminders().isEmpty());
        assertTrue(hasMessage(161, "SrT10A", 255));
        assertTrue(hasMessage(161, "xP50Ng", 16711681));

        ReminderPlugin.running = true;
        // Event 1003 listing plug-in 255 as loaded adds one reminder per to-do, keyed by the
        // to-do's new alarm id. Each carries the to-do's remind time and view id 22609923.
        Intent loaded = new Intent();
        loaded.putIntegerArrayListExtra("pidlt", new ArrayList<Integer>(Arrays.asList(255)));
        ((EventBus) PluginManager.service(8)).fire(1003, loaded);
        settle();

        assertEquals(2, ReminderPlugin.reminders().size());
        for (ReminderStatus todo : ToDoDao.queryToDos(true)) {
            Bundle reminder = ReminderPlugin.reminders().get(todo.alarmId);
            assertNotNull(reminder);
            assertEquals(todo.remindTime, reminder.getLong("udF/fA"));
            assertEquals(22609923, reminder.getInt("SzGB5A"));
        }
    }

    /**
     * Downloads the sender's templates, matches the SMS and fills a Reminder of the matched style
     * from the result.
     */
    private static Reminder reminderOf(SmsEntity sms) {
        MatchResult result = downloadAndMatch(sms);
        Reminder reminder = ReminderFactory.create(result.getStyleIntValue());
        reminder.applyMatch(result);
        return reminder;
    }

    /**
     * Stores the reminder's record in table norlezo and a to-do row that points at it through
     * smsParseId, and returns the new to-do id.
     */
    private static int storeToDo(Reminder reminder, long remindTime) {
        ReminderStatus status = new ReminderStatus();
        status.smsParseId = (int) NorleZoDao.insertModel(reminder.toRecord());
        status.remindTime = remindTime;
        status.addTime = System.currentTimeMillis();
        status.active = true;
        return (int) ToDoDao.insertToDo(status);
    }

    /**
     * Row count of the table, read through the encrypted provider.
     */
    private static int count(String table) {
        Cursor c = NorleZoEnv.encryptProvider.rawQuery("SELECT COUNT(*) FROM " + table);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /**
     * Every column of the current row as a string. SQL NULL comes back as null, which the expected
     * lists use for empty columns.
     */
    private static List<String> row(Cursor c) {
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < c.getColumnCount(); i++) {
            values.add(c.getString(i));
        }
        return values;
    }

    /**
     * True when any message to the plug-in holds the key with exactly that value. The default of
     * value + 1 keeps a missing key from ever matching. The list is read while holding its
     * monitor.
     */
    private static boolean hasMessage(int pluginId, String key, int value) {
        synchronized (PluginManager.messages()) {
            for (Pair<Integer, Bundle> message : PluginManager.messages()) {
                if (message.first == pluginId && message.second.getInt(key, value + 1) == value) {
                    return true;
                }
            }
        }
        return false;
    }

    // The text views under the view, in layout order.
    private static List<TextView> textViews(View view, List<TextView> found) {
        if (view instanceof TextView) {
            found.add((TextView) view);
        }
        // Recurses depth-first into each child of a ViewGroup; TextView subclasses such as buttons
        // are collected too.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            textViews(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }
}
