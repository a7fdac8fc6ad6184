/*
 * Drives the to-do list, expired and single to-do pages through Robolectric the way a user would:
 * opening them with bundles of match results or an alarm id, turning the picker's wheels, pressing
 * dialog and batch bar buttons. After each step it checks the to-do table, the alarms held by
 * ReminderPlugin and the texts or toasts shown. Adding results on the list page stores one to-do
 * per result and, for types other than logistics, schedules an alarm at the time picked in the
 * dialog the page shows. The private helpers find wheels, menu items and cards by walking view
 * trees, and each click is followed by settle() before checking.
 */
package norlezo;

import static norlezo.PopupAndOverlayTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.norlezo.R;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;
import com.tencent.qqpimsecure.plugin.norlezo.fg.view.timepicker.DateTimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import meri.pluginsdk.ReminderPlugin;
import meri.service.aresengine.model.SmsEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import uilib.components.CommonDialog;
import uilib.components.QBatchOperationBar;
import uilib.components.QImageView;

// The to-do list (22609921), expired to-dos (22609922) and one to-do (22609923) pages.
public class TodoPagesTest extends PluginTestBase {

    /**
     * Adding the locker result shows the picker; tomorrow 12:00 becomes both the to-do's remind
     * time and the time stored for the alarm under the to-do's alarm id.
     */
    @Test
    public void toDoListAddsResultsAsToDosWithRemindersAndShowsACardPerType() {
        openPage(22609921, resultsBundle(downloadAndMatch(SmsSamples.expressLockerSample())));
        pick(1, 12, 0);
        List<ReminderState> todos = ToDoDao.queryToDosWithSms(true);
        assertEquals(1, todos.size());
        assertEquals(tomorrowAt(12), todos.get(0).remindTime);
        assertEquals(tomorrowAt(12), ReminderPlugin.reminders().get(todos.get(0).alarmId).getLong("udF/fA"));

        // The first to-do stays, so five more results make 6 rows, and 1 + 4 alarms since
        // logistics schedules none.
        Activity page = openPage(22609921, resultsBundle(downloadAndMatch(SmsSamples.flightSample()),
                downloadAndMatch(SmsSamples.trainSample()), downloadAndMatch(SmsSamples.movieSample()),
                downloadAndMatch(SmsSamples.hotelSample()), downloadAndMatch(SmsSamples.logisticsSample())));
        assertEquals(6, ToDoDao.queryToDosWithSms(true).size());
        assertEquals("logistics has no reminder", 5, ReminderPlugin.reminders().size());
        assertNotNull(findText(decor(page), "共6个待办"));
        // The list's adapter wraps the cards with header views; cards() unwraps it so positions
        // count cards only.
        ListAdapter cards = cards(page);
        Set<Class<?>> kinds = new HashSet<Class<?>>();
        // Collects the class of each card view's tag; the set drops repeats, so six classes means
        // six distinct card kinds.
        for (int i = 0; i < cards.getCount(); i++) {
            kinds.add(cards.getView(i, null, list(page)).getTag().getClass());
        }
        assertEquals("one card kind per scene type", 6, kinds.size());

        // A hotel name that opens with a full-width bracket is kept whole as the title; a card bound again to a
        // hotel with no name shows no title.
        MatchResult unnamed = downloadAndMatch(SmsSamples.hotelSample());
        unnamed.values.put("hotelName", "");
        page = openPage(22609921, resultsBundle(bracketedHotel(), unnamed));
        cards = cards(page);
        // Positions of the bracketed and the nameless hotel cards, found from the items' reminders
        // rather than assumed from order.
        int bracketed = -1;
        int empty = -1;
        for (int i = 0; i < cards.getCount(); i++) {
            Reminder reminder = ((ListItem) cards.getItem(i)).info.reminder;
            if (reminder instanceof HotelReminder) {
                String name = ((HotelReminder) reminder).hotel.hotelName;
                bracketed = name != null && name.startsWith("（") ? i : bracketed;
                empty = TextUtils.isEmpty(name) ? i : empty;
            }
        }
        // The bracketed name must appear whole, bracket included, as the title.
        View card = cards.getView(bracketed, null, list(page));
        assertEquals("（新开业）如家酒店", ((TextView) card.findViewById(R.id.ah)).getText().toString());
        // Passing the bracketed card as the recycled view checks that binding a nameless hotel
        // clears the old title.
        assertEquals("", ((TextView) cards.getView(empty, card, list(page)).findViewById(R.id.ah)).getText().toString());
    }

    /**
     * With the notice limit enabled the page first shows a guide dialog instead of adding at once.
     */
    @Test
    public void firstUseGuideStartsAgreedAndAddsTheResultsWhenConfirmed() {
        ScenePrefs.getInstance().setNoticeLimitEnabled(true);
        openPage(22609921, resultsBundle(downloadAndMatch(SmsSamples.flightSample())));
        CommonDialog guide = (CommonDialog) ShadowDialog.getLatestDialog();
        CheckBox agree = guide.findViewById(R.id.as);
        assertTrue(agree.isChecked());
        assertTrue(guide.getPositiveButton().isEnabled());
        // Unchecking disables the confirm button; the second click checks it again before
        // confirming.
        agree.performClick();
        assertFalse(guide.getPositiveButton().isEnabled());
        agree.performClick();
        // Nothing is stored until the guide is confirmed.
        assertTrue(ToDoDao.queryToDosWithSms(true).isEmpty());
        guide.getPositiveButton().performClick();
        settle();
        assertEquals(1, ToDoDao.queryToDosWithSms(true).size());
        assertEquals(-1, ScenePrefs.getInstance().getNoticeCount());
    }

    /**
     * Cancelling the picker still stores the to-do, with remind time 0.
     */
    @Test
    public void addingWithTheTimeCancelledOrInThePastKeepsTheToDoWithoutReminder() {
        openPage(22609921, resultsBundle(downloadAndMatch(SmsSamples.expressLockerSample())));
        Dialog picker = ShadowDialog.getLatestDialog();
        findText(picker.getWindow().getDecorView(), "取消").performClick();
        settle();
        assertEquals(1, ToDoDao.queryToDosWithSms(true).size());
        assertEquals(0, ToDoDao.queryToDosWithSms(true).get(0).remindTime);

        openPage(22609921, resultsBundle(downloadAndMatch(SmsSamples.hotelSample())));
        // The first day offered at 00:00 is refused by the toast, yet the hotel to-do is stored as
        // the second row with no alarm.
        pick(0, 0, 0);
        assertEquals("提醒时间不能早于当前时间", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ToDoDao.queryToDosWithSms(true).size());
        assertTrue(ReminderPlugin.reminders().isEmpty());
    }

    /**
     * Flight, hotel and logistics give 3 to-dos but 2 alarms, since logistics schedules none.
     */
    @Test
    public void editModeDeletesAndMarksExpiredThroughTheBatchBar() {
        Activity page = openPage(22609921, resultsBundle(downloadAndMatch(SmsSamples.flightSample()),
                downloadAndMatch(SmsSamples.hotelSample()), downloadAndMatch(SmsSamples.logisticsSample())));
        assertEquals(2, ReminderPlugin.reminders().size());
        // Deleting with nothing chosen only toasts.
        editMode(page);
        assertNotNull(findText(decor(page), "选择待办"));
        findText(decor(page), "删除").performClick();
        settle();
        assertEquals("请先选择待办事项", ShadowToast.getTextOfLatestToast());

        // Deleting the chosen flight removes its row and its alarm, leaves edit mode and updates
        // the count to 2.
        clickCard(page, FlightCard.class);
        findText(decor(page), "删除").performClick();
        settle();
        List<ReminderState> left = ToDoDao.queryToDosWithSms(true);
        assertEquals(2, left.size());
        assertFalse(left.get(0).reminder instanceof FlightReminder || left.get(1).reminder instanceof FlightReminder);
        assertEquals("the flight's reminder is removed", 1, ReminderPlugin.reminders().size());
        assertNotNull("edit mode left", findText(decor(page), "短信待办"));
        assertNotNull(findText(decor(page), "共2个待办"));

        // In edit mode again, the batch bar's checkbox selects both remaining to-dos before they
        // are marked expired.
        editMode(page);
        ((QBatchOperationBar) page.findViewById(R.id.cx)).getCheckBox().performClick();
        findText(decor(page), "标为已过期").performClick();
        settle();
        // Marked to-dos move to the inactive query, lose their alarm and leave the list.
        assertTrue(ToDoDao.queryToDosWithSms(true).isEmpty());
        assertEquals(2, ToDoDao.queryToDosWithSms(false).size());
        assertTrue(ReminderPlugin.reminders().isEmpty());
        assertEquals(0, cards(page).getCount());
    }

    /**
     * Of the two active rows, the hotel to-do is whichever holds a HotelReminder; its remind time
     * is kept to check that refused picks change nothing.
     */
    @Test
    public void cardPickerChangesTheReminderTimeAndRefusesPastOrLateTimes() {
        Activity page = openPage(22609921, resultsBundle(downloadAndMatch(SmsSamples.hotelSample()),
                downloadAndMatch(SmsSamples.logisticsSample())));
        ReminderState hotel = ToDoDao.queryToDosWithSms(true).get(0);
        hotel = hotel.reminder instanceof HotelReminder ? hotel : ToDoDao.queryToDosWithSms(true).get(1);
        long before = hotel.remindTime;

        // The first day at 00:00 is refused as past, the last day offered at 23:59 as after the
        // hotel's end.
        clickCard(page, HotelCard.class);
        pick(0, 0, 0);
        assertEquals("提醒时间不能早于当前时间", ShadowToast.getTextOfLatestToast());
        clickCard(page, HotelCard.class);
        pick(-1, 23, 59);
        assertEquals("提醒时间需早于事项结束时间", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ToDoDao.getToDoById(hotel.id).remindTime);

        // The accepted pick updates the row and moves the existing alarm rather than adding one,
        // and the card shows the new time.
        clickCard(page, HotelCard.class);
        pick(1, 12, 0);
        assertEquals(tomorrowAt(12), ToDoDao.getToDoById(hotel.id).remindTime);
        assertEquals(tomorrowAt(12), ReminderPlugin.reminders().get(hotel.alarmId).getLong("udF/fA"));
        assertEquals(1, ReminderPlugin.reminders().size());
        assertNotNull("card shows the new time", findText(list(page), DateUtil.formatSmart(tomorrowAt(12)) + " 提醒 >"));
    }

    /**
     * Only the pages are used to store and remove rows here; the expired page is checked against
     * the inactive query.
     */
    @Test
    public void expiredPageListsEndedToDosAndDeletesThem() {
        SmsEntity oldParcel = SmsSamples.expressLockerSample();
        // 86400000 ms is one day; pushing the SMS dates back four and two days makes both to-dos
        // end before now, so they are stored inactive.
        oldParcel.date -= 4 * 86400000L;
        SmsEntity oldShipping = SmsSamples.logisticsSample();
        oldShipping.date -= 2 * 86400000L;
        openPage(22609921, resultsBundle(downloadAndMatch(oldParcel), downloadAndMatch(oldShipping)));
        assertTrue("ended to-dos leave the list", ToDoDao.queryToDosWithSms(true).isEmpty());
        assertEquals(2, ToDoDao.queryToDosWithSms(false).size());

        // The expired page is opened with no bundle and counts the two inactive to-dos.
        Activity page = openPage(22609922, null);
        assertNotNull(findText(decor(page), "共2个已过期待办"));
        page.findViewById(R.id.cs).performClick();
        settle();
        View delete = findText(decor(page), "删除");
        assertFalse("nothing selected yet", delete.isEnabled());
        // Delete stays disabled until this click inside the list's child at index 1, then removes
        // one of the two rows.
        list(page, R.id.cu).getChildAt(1).findViewById(R.id.c6).performClick();
        assertTrue(delete.isEnabled());
        delete.performClick();
        settle();
        assertEquals(1, ToDoDao.queryToDosWithSms(false).size());
        assertNotNull(findText(decor(page), "共1个已过期待办"));
    }

    /**
     * The single to-do page finds its to-do by the alarm id passed under alarm_id.
     */
    @Test
    public void alarmPageShowsItsToDoAndChangesTheReminderTime() {
        openPage(22609921, resultsBundle(downloadAndMatch(SmsSamples.flightSample())));
        ReminderState todo = ToDoDao.queryToDosWithSms(true).get(0);
        Bundle data = new Bundle();
        // Flight number and status are read from the flight sample.
        data.putInt("alarm_id", todo.alarmId);
        Activity page = openPage(22609923, data);
        assertFalse(page.isFinishing());
        assertTrue(((TextView) page.findViewById(R.id.d)).getText().toString().contains("CA1501"));
        assertEquals("已出票", ((TextView) page.findViewById(R.id.d3)).getText().toString());

        View remindTime = page.findViewById(R.id.d4);
        remindTime.performClick();
        pick(0, 0, 0);
        assertEquals("提醒时间不能早于当前时间", ShadowToast.getTextOfLatestToast());
        remindTime.performClick();
        pick(-1, 23, 59);
        assertEquals("提醒时间需早于事项结束时间", ShadowToast.getTextOfLatestToast());
        remindTime.performClick();
        pick(1, 12, 0);
        assertEquals(tomorrowAt(12), ToDoDao.getToDoById(todo.id).remindTime);
        assertEquals(todo.alarmId, ToDoDao.getToDoById(todo.id).alarmId);
        assertEquals(tomorrowAt(12), ReminderPlugin.reminders().get(todo.alarmId).getLong("udF/fA"));

        // No stored to-do has this alarm id, so the page closes itself.
        data.putInt("alarm_id", todo.alarmId + 100);
        assertTrue("unknown alarm closes the page", openPage(22609923, data).isFinishing());

        // The bracketed hotel is added with a picked time so it has an alarm, then opened by that
        // alarm id.
        openPage(22609921, resultsBundle(bracketedHotel()));
        pick(1, 12, 0);
        // The flight's to-do is also active, so the hotel's alarm id is picked out by reminder
        // type.
        for (ReminderState state : ToDoDao.queryToDosWithSms(true)) {
            if (state.reminder instanceof HotelReminder) {
                data.putInt("alarm_id", state.alarmId);
            }
        }
        assertEquals("（新开业）如家酒店", ((TextView) openPage(22609923, data).findViewById(R.id.d)).getText().toString());
    }

    /**
     * The hotel sample's body with its hotel name replaced by one starting with a full-width
     * bracket, rebuilt through SmsSamples.sample.
     */
    private static MatchResult bracketedHotel() {
        return downloadAndMatch(SmsSamples.sample("95010",
                SmsSamples.hotelSample().body.replace("如家酒店(北京天安门店)", "（新开业）如家酒店")));
    }

    // Turns the shown picker's wheels (day -1: the last day offered) and presses OK.
    private static void pick(int day, int hour, int minute) {
        // The newest dialog must be the shown date-time picker.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DateTimePickerDialog && dialog.isShowing());
        // NumberPickers are taken in view-tree order as the day, hour and minute wheels.
        List<NumberPicker> wheels = new ArrayList<NumberPicker>();
        for (View view : views(dialog.getWindow().getDecorView())) {
            if (view instanceof NumberPicker) {
                wheels.add((NumberPicker) view);
            }
        }
        wheels.get(0).setValue(day < 0 ? wheels.get(0).getMaxValue() : day);
        wheels.get(1).setValue(hour);
        wheels.get(2).setValue(minute);
        // Pressing OK saves or refuses the pick; callers check the result or the toast afterwards.
        findText(dialog.getWindow().getDecorView(), "确定").performClick();
        settle();
    }

    // Opens the title bar's menu (its icon button) and picks its edit item.
    private static void editMode(Activity page) {
        // Clicks each shown QImageView that has a click listener in the page.
        for (View view : views(decor(page))) {
            if (view instanceof QImageView && view.hasOnClickListeners() && view.isShown()) {
                view.performClick();
            }
        }
        // The edit item is searched for in every view the window manager holds, not only the
        // page's decor; the first match is kept.
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        View edit = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            edit = edit == null ? findText(view, "编辑") : edit;
        }
        edit.performClick();
        settle();
    }

    /**
     * Clicks inside the first card view whose tag is of the given class; fails the test if the
     * list holds none.
     */
    private static void clickCard(Activity page, Class<?> kind) {
        for (View view : views(list(page))) {
            if (kind.isInstance(view.getTag())) {
                view.findViewById(R.id.c6).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no card " + kind.getSimpleName());
    }

    /**
     * Root first, then each child's subtree depth-first; a view that is no ViewGroup yields only
     * itself.
     */
    private static List<View> views(View root) {
        List<View> all = new ArrayList<View>();
        all.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            all.addAll(views(((ViewGroup) root).getChildAt(i)));
        }
        return all;
    }

    private static View decor(Activity page) {
        return page.getWindow().getDecorView();
    }

    private static ListView list(Activity page) {
        return list(page, R.id.d5);
    }

    private static ListView list(Activity page, int id) {
        return page.findViewById(id);
    }

    /**
     * Positions of the wrapped adapter skip the header views, so index i is the i-th card.
     */
    private static ListAdapter cards(Activity page) {
        return ((HeaderViewListAdapter) list(page).getAdapter()).getWrappedAdapter();
    }

    /**
     * Tomorrow at the given hour with minutes, seconds and milliseconds zeroed, in the default
     * zone; the checks expect pick(1, hour, 0) to select this time.
     */
    private static long tomorrowAt(int hour) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, 1);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }
}
