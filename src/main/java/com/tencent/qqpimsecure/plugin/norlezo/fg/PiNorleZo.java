/*
 * Plugin entry point that connects the host framework to the reminder, to-do and SMS-match
 * features. onCreate stores the singleton, initialises the environment and preferences, registers
 * a finish-activity receiver and a notifier listener, and queues a task that migrates stored scene
 * results into reminder records; onDestroy unregisters both and releases the plugin and
 * environment. The host calls createPage, createView, handleTodo and handleCall to build pages,
 * popups and status tips. showMatchResult routes each validated match either to a verify-code
 * popup or to the list popup. remindItems and remindRecords are index-paired public lists that the
 * listener, while holding lock, turns into alarms and to-do updates.
 */
package com.tencent.qqpimsecure.plugin.norlezo.fg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;
import com.tencent.qqpimsecure.plugin.norlezo.fg.view.QDialogPopupView;
import com.tencent.qqpimsecure.plugin.norlezo.fg.view.NorleZoDialogView;
import com.tencent.qqpimsecure.plugin.norlezo.fg.view.VerifyCodePopup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.IPiInfo;
import meri.pluginsdk.PluginApi;
import meri.pluginsdk.PluginBase;
import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginModule;
import meri.util.BaseReceiver;

import norlezo.ExpiredTodoPage;
import norlezo.FlightInfo;
import norlezo.FlightReminder;
import norlezo.ParcelInfo;
import norlezo.ParcelReminder;
import norlezo.PendingSmsPage;
import norlezo.Reminder;
import norlezo.ReminderFactory;
import norlezo.ReminderNotifier;
import norlezo.ReminderRequests;
import norlezo.ReminderStatus;
import norlezo.ResultValidator;
import norlezo.SceneJsonCodec;
import norlezo.SceneResultDao;
import norlezo.NorleZoDao;
import norlezo.NorleZoDbHelper;
import norlezo.NorleZoEnv;
import norlezo.NorleZoModel;
import norlezo.ScenePrefs;
import norlezo.NorleZoPlugin;
import norlezo.SmsMatchTestPage;
import norlezo.ToDoDao;
import norlezo.TodoAlarmPage;
import norlezo.TodoClosePage;

import tcs.MainHandler;
import tcs.Notifier;
import tcs.Reporter;
import tcs.ThreadScheduler;

import uilib.components.DesktopBaseView;
import uilib.frame.BasePage;

public class PiNorleZo extends PluginBase
{
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation and
     * after destruction.
     */
    private static PiNorleZo instance;
    
    /**
     * True while the list popup is showing, as reported by its callback. createPopupView uses it
     * to choose between building a new view and feeding the existing one.
     */
    private boolean popupVisible;
    
    private QDialogPopupView popupView;
    
    public static PiNorleZo getInstance()
    {
        return instance;
    }
    
    @Override
    public void onCreate(PluginContext context)
    {
        super.onCreate(context);
        // Must come before registerListener, which reaches the host through getInstance().
        instance = this;
        NorleZoPlugin.getInstance().init(context);
        NorleZoEnv.init(true, getHostContext());
        ScenePrefs.init(this);
        registerFinishReceiver();
        registerListener();
        restoreTasks();
    }
    
    // Converts stored scene results into reminder records, then drops the result table
    private void restoreTasks()
    {
        ((ThreadScheduler)NorleZoEnv.getPluginContext().getService(4)).addTask(new Runnable(){

            @Override
            public void run()
            {
                try
                {
                    // categoryId 16 becomes a ParcelReminder and 12 a FlightReminder, each decoded
                    // from the JSON in parseResult; results of any other category produce no
                    // record.
                    for (SceneResultDao.SceneResult result : SceneResultDao.getResults()) {
                        Reminder reminder = null;
                        if (result.categoryId == 16) {
                            ParcelInfo parcel = SceneJsonCodec.parsePickupInfo(result.parseResult);
                            reminder = new ParcelReminder();
                            ((ParcelReminder)reminder).parcel = parcel;
                        } else if (result.categoryId == 12) {
                            FlightInfo flight = SceneJsonCodec.parseFlightInfo(result.parseResult);
                            reminder = new FlightReminder();
                            ((FlightReminder)reminder).flight = flight;
                        }
                        if (reminder != null) {
                            reminder.id = result.id;
                            reminder.body = result.smsAddress;
                            reminder.eventTime = result.date;
                            // The stored reminder type is 1 for the parcel case and 2 for the
                            // flight case; for example, categoryId 12 gives type 2.
                            reminder.type = result.categoryId == 16 ? 1 : 2;
                            NorleZoDao.insertModel(reminder.toRecord());
                        }
                    }
                    // Reached only when every result converted without throwing; an exception
                    // jumps to the catch, and the table is then not dropped.
                    SceneResultDao.dropResultTable();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }}, "task_name");
    }

    /**
     * The listener is removed first, while instance is still set, because unregisterListener
     * reaches the host through getInstance(). instance is cleared before NorleZoEnv.destroy.
     */
    @Override
    public void onDestroy() throws Exception
    {
        unregisterListener();
        unregisterFinishReceiver();
        NorleZoPlugin.release();
        instance = null;
        NorleZoEnv.destroy();
        super.onDestroy();
    }
    
    /**
     * Maps a view id to a fresh page; an unlisted id returns null.
     */
    public BasePage createPage(int viewID, Activity activity)
    {
        BasePage result = null;
        switch (viewID)
        {
        case 22609921:
            result = new PendingSmsPage(activity);
            break;
        case 22609922:
            result = new ExpiredTodoPage(activity);
            break;
        case 22609923:
            result = new TodoAlarmPage(activity);
            break;
        case 22675454:
            result = new SmsMatchTestPage(activity);
            break;
        case 22675455:
            result = new TodoClosePage(activity);
            break;
        }
        return result;
    }
    
    /**
     * Returns null unless the plugin is enabled for pluginId. 22609921 yields the dialog view,
     * 22610020 yields the match popup when an environment bundle is given, and any other type
     * yields null.
     */
    public DesktopBaseView createView(int windowType, Bundle environment,
            Activity activity)
    {
        DesktopBaseView result = null;
        if (PiNorleZo.getInstance().isEnabled(pluginId))
        {
            switch (windowType)
            {
            case 22609921:
                result = new NorleZoDialogView(environment, activity);
                break;
            case 22610020:
                if (environment != null)
                {
                    result = createPopupView(environment, activity);
                }
            default:
                break;
            }
        }
        return result;
    }
    
    /**
     * The database helper is the single module this plugin contributes.
     */
    public List<PluginModule> createPluginList()
    {
        List<PluginModule> list = new ArrayList<PluginModule>(1);
        list.add(new NorleZoDbHelper());
        return list;
    }
    
    /**
     * 22622209 answers synchronously through cb, when one is given, with the plugin info for id
     * 345. 22622210 forwards the whole request bundle to mHandler so the popup is built on the
     * main looper. Other codes are ignored.
     */
    public void handleTodo(Bundle request, PluginApi.ResultCallback cb)
    {
        switch (request.getInt("todo"))
        {
        case 22622209:
            if (cb != null)
            {
                Bundle result = new Bundle();
                result.putParcelable("plugin.info", getPluginInfo(345));
                cb.onResult(result);
            }
            break;
        case 22622210:
            Message msg = mHandler.obtainMessage(1);
            msg.setData(request);
            mHandler.sendMessage(msg);
            break;
        }
    }
    
    /**
     * Bound to the main looper, so message 1 from handleTodo is handled on the UI thread.
     */
    private Handler mHandler = new MainHandler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            // Show the popup for a match result handed over by handleTodo
            case 1:
                Bundle data = msg.getData();
                if (data != null)
                {
                    // A missing bundle, or no MatchResult under match_result, is ignored and shows
                    // no popup.
                    MatchResult result = data.getParcelable("match_result");
                    if (result != null)
                    {
                        new VerifyCodePopup(getInstance().getAppContext(), result).show();
                    }
                }
            }
        }
    };
    
    /**
     * Fills a request bundle with plugin.request 1 and the given id, lets request write into the
     * result bundle, and returns the parcelable under plugin.info, or null if none was put there.
     */
    public IPiInfo getPluginInfo(int id)
    {
        final Bundle request = new Bundle();
        request.putInt("plugin.request", 1);
        request.putInt("p.id", id);
        Bundle result = new Bundle();
        PiNorleZo.getInstance().request(request, result);
        return result.getParcelable("plugin.info");
    }
    
    @Override
    public int handleCall(int logicCode, Bundle inParams, final Bundle outParams)
    {
        int result;
        switch (inParams.getInt("todo"))
        {
        case 22609921:
            final ArrayList<ReminderStatus> expiredList = new ArrayList<>();
            Pair<Integer, String> status = ReminderNotifier.collectPendingItems(expiredList);
            // The first value from collectPendingItems maps 1 to icon 2, 2 to icon 3, and anything
            // else to icon 1; for example, a status of 2 yields icon 3.
            int iconType = status.first == 1 ? 2 :
                           status.first == 2 ? 3 : 1;
            outParams.putInt("key_icon_type", iconType);
            outParams.putString("key_tips", status.second);
            outParams.putInt("key_todo_viewid", 22609921);
            // The report is sent only when a tip text was returned.
            if (iconType != 0 && !TextUtils.isEmpty(status.second))
            {
                Reporter.report(getHostContext(), 264526, 4);
            }
            ((ThreadScheduler)getHostContext().getService(4)).addTask(new Runnable(){
                // Writes back each expired item gathered by collectPendingItems; expiredList is
                // final so this task can capture it.
                public void run()
                {
                    for (ReminderStatus item : expiredList)
                    {
                        ToDoDao.updateToDo(item);
                    }
                };
            }, "update expired ToDos");
            result = 0;
            break;
        default:
            result = super.handleCall(logicCode, inParams, outParams);
            break;
        }
        return result;
    }
    
    /**
     * Pages registered through addActivity. Weak references let finished pages be collected, and
     * the finish receiver skips any that were.
     */
    private ArrayList<WeakReference<BasePage>> activityRefs = new ArrayList<WeakReference<BasePage>>();
    
    /**
     * Index-paired with remindRecords: item i belongs to record i, and the listener clears both
     * when their sizes differ.
     */
    public ArrayList<ReminderStatus> remindItems = null;

    public ArrayList<NorleZoModel> remindRecords = null;

    /**
     * Held by the listener task while it reads and clears remindItems and remindRecords.
     */
    public final Object lock = new Object();
    
    /**
     * Strips nulls from the incoming list. If no popup is showing, it builds and returns a new
     * QDialogPopupView; otherwise it passes the list to the existing one with true as the second
     * argument and returns null. A missing or empty list, or any exception, also gives null.
     */
    private DesktopBaseView createPopupView(Bundle environment, Activity activity)
    {
        QDialogPopupView view = null;
        try
        {
            ArrayList<MatchResult> list = environment.getParcelableArrayList("match_result");
            if (list != null && list.size() > 0)
            {
                // removeAll with a one-element list holding null removes every null entry; for
                // example, [a, null, b, null] becomes [a, b].
                List<MatchResult> nulls = new ArrayList<MatchResult>();
                nulls.add(null);
                list.removeAll(nulls);
                if (!popupVisible)
                {
                    popupView = new QDialogPopupView(null, activity, new QDialogPopupView.Callback()
                    {
                        @Override
                        public void onVisibilityChanged(boolean visibility)
                        {
                            popupVisible = visibility;
                        }
                    });
                    popupView.setData(list, false);
                    view = popupView;
                } else if (popupView != null) {
                    popupView.setData(list, true);
                }
            }
        }
        catch (Exception exp)
        {
            
        }
        return view;
    }
    
    /**
     * Results failing ResultValidator are dropped. A verify-code style posts a VerifyCodePopup on
     * the main looper. Any other style is wrapped in a one-element list and opened as view
     * 22610020, which createView sends to createPopupView.
     */
    public void showMatchResult(final MatchResult matchResult)
    {
        if (ResultValidator.hasRequiredFields(matchResult))
        {
            if (matchResult.getStyleIntValue() == MatchResult.TYPE_VERIFY_CODE)
            {
                new MainHandler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        new VerifyCodePopup(getInstance().getAppContext(), matchResult)
                                .show();
                    }
                });
            }
            else
            {
                Bundle bundle = new Bundle();
                ArrayList<MatchResult> list = new ArrayList<MatchResult>();
                list.add(matchResult);
                bundle.putParcelableArrayList("match_result", list);
                openView(22610020, bundle);
            }
        }
    }
    
    /**
     * Makes register and unregister idempotent: each acts only when the flag shows the opposite
     * state, so repeated calls do nothing.
     */
    private boolean receiverRegistered;
    
    private void registerFinishReceiver()
    {
        try
        {
            if (!receiverRegistered)
            {
                IntentFilter filter = new IntentFilter(
                        "finish_activity_action");
                getAppContext().registerReceiver(finishReceiver, filter);
                // Set only after registerReceiver returns, so a failed registration leaves the
                // flag false and a later unregister skips it.
                receiverRegistered = true;
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
    
    private void unregisterFinishReceiver()
    {
        try
        {
            if (receiverRegistered)
            {
                getAppContext().unregisterReceiver(finishReceiver);
                receiverRegistered = false;
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Finishes the activity of each registered page that is still alive and not already finishing.
     */
    private BaseReceiver finishReceiver = new BaseReceiver()
    {
        public void handleReceive(Context context, Intent intent)
        {
            if ("finish_activity_action".equals(intent.getAction())
                    && activityRefs != null)
            {
                for (WeakReference<BasePage> reference : activityRefs)
                {
                    BasePage page = reference.get();
                    if (page != null)
                    {
                        Activity activity = page.getActivity();
                        if (!activity.isFinishing())
                        {
                            activity.finish();
                        }
                    }
                }
            }
        };
    };
    
    public void addActivity(WeakReference<BasePage> activity)
    {
        activityRefs.add(activity);
    }

    /**
     * Set true after the listener has turned pending reminders into alarms; nothing in this class
     * resets it.
     */
    public boolean dataChanged;
    
    /**
     * Subscribes the listener to event type 1003 on the Notifier service fetched with id 8;
     * unregisterListener removes it.
     */
    private void registerListener() {
        ((Notifier)getInstance().getHostContext().getService(8)).addListener(1003, listener);
    }
    
    private void unregisterListener() {
        ((Notifier)getInstance().getHostContext().getService(8)).removeListener(listener);
    }

    private Notifier.Listener listener = new Notifier.Listener() {
        @Override
        public void onNotify(int type, Intent data) {
            if (type == 1003) {
                ArrayList<Integer> pidlist = data.getIntegerArrayListExtra("pidlt");
                // Acts only when the event's pidlt list includes 255, and queues the work as an
                // urgent scheduler task.
                if (pidlist != null && pidlist.contains(255)) {
                    ((ThreadScheduler)getInstance().getHostContext().getService(4)).addUrgentTask(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (lock) {
                                if (remindItems != null && remindRecords != null) {
                                    // A size mismatch, for example 3 items against 2 records,
                                    // discards both lists without scheduling any alarm or update
                                    // and leaves dataChanged unset.
                                    if (remindItems.size() != remindRecords.size()) {
                                        remindItems.clear();
                                        remindRecords.clear();
                                    } else {
                                        ArrayList<ReminderStatus> items = remindItems;
                                        for (int i = 0; i < items.size(); i ++) {
                                            NorleZoModel record = remindRecords.get(i);
                                            Reminder reminder = ReminderFactory.create(record.sceneTypeId);
                                            // When the factory returns null, that item is neither
                                            // scheduled nor updated.
                                            if (reminder != null) {
                                                reminder.loadFrom(record);
                                                ReminderStatus item = items.get(i);
                                                String[] lines = reminder.getDetailLines();
                                                // An alarm is added only for a positive remindTime
                                                // and uses the first three detail lines, so
                                                // getDetailLines must return at least three entries.
                                                // The returned alarm id is stored before updateToDo
                                                // saves the item.
                                                if (item.remindTime > 0) {
                                                    item.alarmId = ReminderRequests.addReminderSync(lines[0], item.remindTime, lines[1],
                                                            lines[2], null, 0, true, true, 22609923);
                                                }
                                                ToDoDao.updateToDo(item);
                                            }
                                        }
                                        // Emptied once processed, so a later event finds nothing
                                        // left to schedule.
                                        remindItems.clear();
                                        remindRecords.clear();
                                        dataChanged = true;
                                    }
                                }
                            }
                        }
                    }, "addRemind");
                }
            }
        }
    };

    /**
     * Finishes the popup's activity if it is still running, then hands exit to the base class.
     */
    @Override
    public void onExit() {
        if (popupView != null) {
            Activity aty = popupView.getActivity();
            if (aty != null && !aty.isFinishing()) {
                aty.finish();
            }
        }
        super.onExit();
    }
}
