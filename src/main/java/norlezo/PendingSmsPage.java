/*
 * Shows the user's active reminders built from matched SMS. It lets the user batch-delete or
 * expire them in an edit mode, or change one reminder's time with a date-time picker. Storage
 * reads run on TaskService background tasks, and each result reaches the main looper as message
 * 101 on mHandler, which replaces items, sorts it and refreshes the adapter and count header. When
 * the page opens with a "match_result" extra, handleMatchResults first shows a preview row, then
 * addToDoList stores the entries. If plugin 255 is running, the page reloads itself; if not, the
 * entries go into PiNorleZo's shared fields for onResume to pick up. Edit mode lives in the
 * adapter, and refreshCount always ends it.
 */
package norlezo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.tencent.qqpimsecure.plugin.norlezo.R;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.StyleElement;
import com.tencent.qqpimsecure.plugin.norlezo.fg.PiNorleZo;
import com.tencent.qqpimsecure.plugin.norlezo.fg.view.DropDownMenu;
import com.tencent.qqpimsecure.plugin.norlezo.fg.view.timepicker.DateTimePickerDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import meri.pluginsdk.ContextHolder;
import meri.pluginsdk.PluginIntent;

import tcs.BatchOperationItem;
import tcs.DisplayUtil;
import tcs.ImageLoader;
import tcs.MainHandler;
import tcs.StatReporter;
import tcs.TaskService;

import uilib.components.BackgroundView;
import uilib.components.CommonDialog;
import uilib.components.QBatchOperationBar;
import uilib.components.QCheckBox;
import uilib.components.QTextView;
import uilib.components.ToastUtil;
import uilib.frame.BasePage;
import uilib.frame.PageTemplate;
import uilib.templates.TitleBarTemplate;

public class PendingSmsPage extends BasePage  {
    /**
     * Built in onCreate, handed to the adapter and shut down in onDestroy.
     */
    private ImageLoader iconLoader;
    private QTextView countText;
    private ClickableListAdapter adapter;
    /**
     * Rows for the adapter. The shown code mutates it from main-looper code (message 101, the
     * batch-removal runnables and onResume), but getSelectedIdMap also reads it from a background
     * task.
     */
    private ArrayList<ListItem> items;
    private ListView listView;

    private QBatchOperationBar batchBar;
    private BatchOperationItem expiredAction;
    private BatchOperationItem deleteAction;
    private QTextView footerText;

    /**
     * Kept so editTodoTime won't open a second picker while one is showing, and so onDestroy can
     * dismiss it.
     */
    private DateTimePickerDialog timePicker;
    private DropDownMenu moreMenu;
    private TitleBarTemplate titleBar;
    /**
     * Created near the end of onCreate, before loadFromIntent or showGuideDialog can post to it.
     * The batch actions only use it when clicked.
     */
    private Handler mHandler;

    private final String timePattern;
    private final String datePattern;

    public PendingSmsPage(Context context) {
        super(context, R.layout.a4);
        timePattern = "yyyy年MM月dd日HH:mm";
        datePattern = "yyyy年MM月dd日";
    }

    /**
     * Each row checkbox carries its item id as a tag. A toggle updates the adapter's selection,
     * keeps the batch bar's select-all box in step and re-evaluates whether delete is enabled.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            Integer id = (Integer)compoundButton.getTag();

            // A checkbox without a tag is ignored, so stray check events can't change the
            // selection.
            if (id == null) {
                return;
            }

            if (adapter != null) {
                adapter.setItemSelected(id, isChecked);
                if (batchBar != null) {

                    // When checking this row completes the selection, the select-all box turns on.
                    // Unchecking any row turns it off.
                    if (adapter.isAllSelected()) {
                        batchBar.getCheckBox().setChecked(true);
                    } else {
                        batchBar.getCheckBox().setChecked(false);
                    }

                    updateSelectionState();
                }
            }
        }
    };

    /**
     * Shows a non-cancelable guide dialog. Its close view finishes the activity, and its positive
     * button tracks the checkbox: ticking it enables the button, unticking disables it. Confirming
     * stores -1 as the notice count and continues with loadFromIntent. Event 264823 is reported
     * with 0 when shown and 1 on confirm.
     */
    private void showGuideDialog() {
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setTitle(null);

        View view = NorleZoPlugin.getInstance().inflate(getActivity(), R.layout.j, null);
        NorleZoPlugin.getInstance();
        NorleZoPlugin.findView(view, R.id.ap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        QCheckBox checkBox = (QCheckBox) NorleZoPlugin.getInstance().findView(view, R.id.as);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    dialog.getPositiveButton().setEnabled(true);
                } else {
                    dialog.getPositiveButton().setEnabled(false);
                }
            }
        });

        dialog.setContentView(view);
        dialog.setPositiveButton( NorleZoPlugin.getInstance().getString(R.string.bh), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Runs on click, after the increment at the end of this method, so confirming
                // overwrites the raised count with -1.
                ScenePrefs.getInstance().setNoticeCount(-1);

                loadFromIntent();

                StatReporter.reportEventValue(PiNorleZo.getInstance().getPluginContext(), 264823, 1);
            }
        });
        dialog.setCancelable(false);
        dialog.show();

        StatReporter.reportEventValue(PiNorleZo.getInstance().getPluginContext(), 264823, 0);
        // show() does not block, so this increment runs as soon as the dialog appears, before any
        // button is pressed.
        int counter = ScenePrefs.getInstance().getNoticeCount();;
        counter  = counter + 1;
        ScenePrefs.getInstance().setNoticeCount(counter);
    }

    /**
     * Toggles the overflow menu. The menu is rebuilt on every opening, so the edit entry reflects
     * the current item count.
     */
    public void showMoreMenu(View view) {
        if (moreMenu == null) {
            moreMenu = new DropDownMenu(getActivity(), R.drawable.y);
        }

        if (moreMenu.isShowing()) {
            moreMenu.dismiss();
        } else {
            moreMenu.removeAllItem();
            // the edit entry is only offered when there is something to edit
            int index;
            if (items != null && items.size() > 0) {
                moreMenu.addItem(0, NorleZoPlugin.getInstance().getString(R.string.ae), null, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moreMenu.dismiss();
                        enterEditMode();
                    }
                });
                // With the edit entry at position 0, the second entry moves to 1; when the list is
                // empty it takes 0.
                index = 1;
            } else {
                index = 0;
            }

            moreMenu.addItem(index, NorleZoPlugin.getInstance().getString(R.string.ai), null, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moreMenu.dismiss();
                    PluginIntent intent = new PluginIntent(22675455);
                    PiNorleZo.getInstance().startPage(intent, false);
                }
            });
            // The y offset subtracts the anchor's height from 10dp, so the menu's top sits 10dp
            // below the anchor's top instead of below its bottom. Example: at a density of 3, 10dp
            // is 30px; with a 48px anchor, yoff is 30 - 48 = -18.
            moreMenu.showAsDropDown(view, DisplayUtil.dip2px(ContextHolder.getApplicationContext(), 10.0F),
                    DisplayUtil.dip2px(ContextHolder.getApplicationContext(), 10.0F) - view.getHeight());
        }
    }

    /**
     * The back button in edit mode calls refreshCount, which exits edit mode, instead of closing
     * the activity. This matches onBackPressed.
     */
    public PageTemplate createTemplate() {
        NorleZoPlugin plugin = NorleZoPlugin.getInstance();
        titleBar = new TitleBarTemplate(getActivity(), plugin.getString(R.string.v));
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null && adapter.isEditMode()) {
                    refreshCount();
                } else {
                    getActivity().finish();
                }
            }
        });
        titleBar.setRightIcon(plugin.getDrawable(R.drawable.p));
        titleBar.setRightButtonVisible(true);
        titleBar.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(v);
            }
        });
        return titleBar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers the page with the plugin through a weak reference, so the plugin can reach it
        // without keeping it alive.
        PiNorleZo.getInstance().addActivity(new WeakReference<>(this));

        iconLoader = new ImageLoader.Builder(getActivity()).build();

        items = new ArrayList<ListItem>();
        listView = (ListView)NorleZoPlugin.findView(this, R.id.d5);
        View headerView = NorleZoPlugin.getInstance().inflate(getActivity(), R.layout.a6, null);
        // Header and footer are added before setAdapter, which ListView requires on older platform
        // versions.
        listView.addHeaderView(headerView);
        countText = (QTextView)NorleZoPlugin.findView(headerView, R.id.d8);
        View footerView = NorleZoPlugin.getInstance().inflate(getActivity(), R.layout.a5, null);
        listView.addFooterView(footerView);
        footerText = (QTextView)NorleZoPlugin.findView(footerView, R.id.d7);
        footerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PluginIntent intent = new PluginIntent(22609922);
                PiNorleZo.getInstance().startPage(intent, false);
            }
        });

        // The adapter gets the page's items list and both listeners. Later updates edit items and
        // call notifyDataSetChanged rather than handing over a new list.
        adapter = new ClickableListAdapter(getActivity(), items, checkListener, itemListener, listView, iconLoader);

        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The scroll state goes to the adapter, which decides from it whether row icons
                // load.
                adapter.setIconLoadState(scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // ListView shows this view while the adapter is empty. Its button opens the same page as
        // the footer link.
        View emptyView = NorleZoPlugin.findView(this, R.id.cv);

        BackgroundView backgroundView = (BackgroundView) NorleZoPlugin.findView(emptyView, R.id.d6);
        backgroundView.setIntroduce1(NorleZoPlugin.getInstance().getString(R.string.ay));
        backgroundView.setIntroduce2(NorleZoPlugin.getInstance().getString(R.string.az));
        NorleZoPlugin.findView(emptyView, R.id.d7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PluginIntent intent = new PluginIntent(22609922);
                PiNorleZo.getInstance().startPage(intent, false);
            }
        });
        listView.setEmptyView(emptyView);

        batchBar = (QBatchOperationBar) NorleZoPlugin.findView(this, R.id.cx);

        // Expires the selected reminders. Storage work runs on a TaskService task, and removing
        // the rows from items is posted back to mHandler so the list and views change on the main
        // looper.
        expiredAction = new BatchOperationItem( NorleZoPlugin.getInstance().getString(R.string.a9), 19, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskService task = (TaskService)NorleZoEnv.getPluginContext().getService(4);
                task.addTask(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<Integer> ids = markSelectedAsExpired();
                        // When nothing was selected, a toast is shown and the list is left as is.
                        if (ids == null || ids.size() < 1) {
                            ToastUtil.showShort(mContext,  NorleZoPlugin.getInstance().getString(R.string.a8));
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Every id is checked against the whole list, so any row with
                                    // that id is removed, including duplicates.
                                    for (Integer integer : ids) {
                                        Iterator<ListItem> iter = items.iterator();
                                        while (iter.hasNext()) {
                                            ListItem item = iter.next();
                                            if (item.info.id == integer.intValue()) {
                                                iter.remove();
                                            }
                                        }
                                    }
                                    // refreshCount also exits edit mode, so a batch action ends
                                    // edit mode once rows are removed.
                                    adapter.notifyDataSetChanged();
                                    refreshCount();
                                }
                            });
                        }
                    }
                }, "add expired");
            }
        });

        deleteAction = new BatchOperationItem( NorleZoPlugin.getInstance().getString(R.string.ac), 17, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskService task = (TaskService) NorleZoEnv.getPluginContext().getService(4);
                task.addTask(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<Integer> ids = deleteSelected();
                        if (ids == null || ids.size() < 1) {
                            ToastUtil.showShort(mContext, NorleZoPlugin.getInstance().getString(R.string.a8));
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    for (Integer integer : ids) {
                                        Iterator<ListItem> iter = items.iterator();
                                        while (iter.hasNext()) {
                                            ListItem item = iter.next();
                                            if (item.info.id == integer.intValue()) {
                                                iter.remove();
                                            }
                                        }
                                    }

                                    adapter.notifyDataSetChanged();
                                    refreshCount();
                                }
                            });
                        }
                    }
                }, "delete expired");
            }
        });

        // Delete is placed before expire in the bar's model.
        ArrayList<BatchOperationItem> list = new ArrayList<BatchOperationItem>();
        list.add(deleteAction);
        list.add(expiredAction);
        batchBar.setDataModel(list);

        // The click has already flipped the box. Checked switches the adapter to inverse
        // selection, where the selected set lists exclusions (see getSelectedIdMap), so everything
        // counts as chosen. Unchecked clears the selection.
        batchBar.getCheckBox().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    if (batchBar.getCheckBox().isChecked()) {
                        adapter.enableInverseSelection();
                    } else {
                        adapter.clearSelection();
                    }

                    adapter.notifyDataSetChanged();
                    updateSelectionState();
                }
            }
        });

        // Bound to the main looper so its cases may touch views. Background tasks hand over
        // results only through message 101.
        mHandler = new MainHandler(Looper.getMainLooper()) {
           @Override
           public void handleMessage(Message msg) {
               switch (msg.what) {
                   // reload the list from storage
                   case 100: {
                       loadItems();
                       break;
                   }

                   // obj carries the new item list, arg2 != 0 asks for a notice toast
                   case 101: {
                       // A missing or non-list obj leaves items untouched, but the arg2 toast
                       // below is still shown.
                       if (msg.obj != null && (msg.obj instanceof ArrayList<?>)) {
                           items.clear();

                           ArrayList list = (ArrayList) msg.obj;
                           items.addAll(list);
                           Collections.sort(items, new ListItemComparator());

                           // After sorting, the list scrolls to the first row flagged
                           // needsAnimation. That flag is set on the preview row from
                           // handleMatchResults, so it is found by flag rather than by position.
                           for (int i = 0; i < items.size(); i++) {
                               ListItem item = items.get(i);
                               if (item.needsAnimation) {
                                   listView.setSelection(i);
                                   break;
                               }
                           }

                           adapter.notifyDataSetChanged();
                           // Every reload goes through refreshCount, so it also leaves edit mode.
                           refreshCount();
                       }

                       if (msg.arg2 != 0) {
                           ToastUtil.showLong(getActivity(), NorleZoPlugin.getInstance().getString(R.string.au));
                       }

                       break;
                   }
               }
            }
        };

        reportSource();

        // Without a "match_result" extra, or when ScenePrefs asks for a reset, data loads at once.
        // Otherwise the guide dialog comes first, and its confirm button calls loadFromIntent.
        if (!hasMatchResultExtra() || ScenePrefs.getInstance().needsReset()) {
            loadFromIntent();
        } else {
            showGuideDialog();
        }
    }

    /**
     * Checks only that the extra is present; an empty list still counts as present.
     */
    private boolean hasMatchResultExtra() {
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.hasExtra("match_result")) {
            return true;
        }

        return false;
    }

    /**
     * A non-empty match list goes to handleMatchResults. A null intent, missing extra or empty
     * list falls back to a plain loadItems.
     */
    private void loadFromIntent() {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            ArrayList<MatchResult> list = intent.getParcelableArrayListExtra("match_result");
            if (list != null && list.size() > 0) {
                handleMatchResults(list);
                return;
            }
        }

        loadItems();
    }

    /**
     * Reads reminders on a background task. obtainMessage(what, obj) leaves arg2 at 0, so message
     * 101 shows no toast.
     */
    private void loadItems() {
        TaskService task = (TaskService)NorleZoEnv.getPluginContext().getService(4);
        task.addTask(new Runnable() {
            @Override
            public void run() {
                ArrayList<ListItem> items = new ArrayList<ListItem>();
                ArrayList<ReminderStatus> removeList = new ArrayList<ReminderStatus>();
                collectItems(items, removeList);
                // The UI update is queued before the expired rows are written back, so the list
                // does not wait on those writes.
                Message msg = mHandler.obtainMessage(101, items);
                mHandler.sendMessage(msg);
                for (ReminderStatus item : removeList) {
                    ToDoDao.updateToDo(item);
                }
            }
        }, "load todos");
    }

    /**
     * Runs synchronously on the caller's thread: a background task in addToDoList, the main thread
     * in onResume. arg1 is 1, and arg2 carries restored, which makes message 101 show its toast.
     */
    public void reloadItems(boolean restored) {
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        ArrayList<ReminderStatus> removeList = new ArrayList<ReminderStatus>();
        collectItems(items, removeList);

        Message msg = mHandler.obtainMessage(101, 1, restored ? 1 : 0, items);
        mHandler.sendMessage(msg);

        for (ReminderStatus item : removeList) {
            ToDoDao.updateToDo(item);
        }
    }

    /**
     * Splits queried reminders by expiry and updates each state's active flag in place. A reminder
     * is active while now < expireTime. Example: expire 1000 with now 999 gives an active row; now
     * 1000 sends it to removeList. An expire time of 0 or less is never active.
     */
    public void collectItems(ArrayList<ListItem> items, ArrayList<ReminderStatus> removeList) {
        ArrayList<ReminderState> list = ToDoDao.queryToDosWithSms(true);
        for (ReminderState state : list) {
            long expire = state.reminder.getExpireTime();
            state.active = System.currentTimeMillis() < expire;
            if (state.active) {
                ListItem item = new ListItem();
                item.bindInfo(state);
                items.add(item);
            } else {
                // Only id and active (false) are carried, so the write-back marks the row inactive
                // without touching its other fields.
                ReminderStatus status = new ReminderStatus();
                status.id = state.id;
                status.active = state.active;
                removeList.add(status);
            }
        }
    }

    /**
     * Hides the count header for an empty list; otherwise it formats R.string.w with the item
     * count. Ends by leaving edit mode, which the back button, onBackPressed and every reload rely
     * on.
     */
    private void refreshCount() {
        if (items.size() < 1) {
            countText.setVisibility(View.GONE);
        } else {
            countText.setVisibility(View.VISIBLE);
            String text = String.format(NorleZoPlugin.getInstance().getString(R.string.w), items.size());
            countText.setText(text);
        }

        exitEditMode();
    }

    /**
     * The guard keeps a second call from resetting an edit session already in progress. The right
     * button is hidden so the menu can't be opened while editing.
     */
    private void enterEditMode() {
        if (adapter != null && !adapter.isEditMode()) {
            adapter.setEditMode(true);
            adapter.notifyDataSetChanged();
            updateBottomBar();
            updateSelectionState();

            titleBar.setTitle(NorleZoPlugin.getInstance().getString(R.string.ad));
            titleBar.setRightButtonVisible(false);
        }
    }

    /**
     * Unconditional: it also runs outside edit mode, via refreshCount, and restores the normal
     * title and right button.
     */
    public void exitEditMode() {
        adapter.setEditMode(false);
        adapter.notifyDataSetChanged();
        updateBottomBar();

        titleBar.setTitle(NorleZoPlugin.getInstance().getString(R.string.v));
        titleBar.setRightButtonVisible(true);
    }

    public HashMap<Integer, ArrayList<Integer>> getSelectedIdMap() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ArrayList<Integer> requests = new ArrayList<Integer>();

        HashMap<Integer, ArrayList<Integer>> map = new HashMap<Integer, ArrayList<Integer>>();

        if (adapter.isInverseSelection()) {
            for (int i = 0; i < items.size(); i++) {
                if (!adapter.getSelectedIds().contains(items.get(i).info.id)) {
                    ids.add(items.get(i).info.id);
                    if (items.get(i).info.alarmId > 0) {
                        requests.add(items.get(i).info.alarmId);
                    }
                }
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                ReminderState info = items.get(i).info;
                if (adapter.getSelectedIds().contains(info.id)) {
                    ids.add(info.id);
                    if (info.alarmId > 0) {
                        requests.add(info.alarmId);
                    }
                }
            }
        }

        // Both keys are always present, even when the lists are empty.
        map.put(1, ids);
        map.put(2, requests);

        return map;
    }

    public ArrayList<Integer> markSelectedAsExpired() {
        HashMap<Integer, ArrayList<Integer>> idMap = getSelectedIdMap();

        ArrayList<Integer> itemIds = new ArrayList<Integer>();
        ArrayList<Integer> requestIds = new ArrayList<Integer>();

        if (idMap != null && idMap.get(1) != null) {
            itemIds = idMap.get(1);
        }

        if (idMap != null && idMap.get(2) != null) {
            requestIds = idMap.get(2);
        }

        // Ids whose row can't be read are skipped here but still returned, so their rows are still
        // taken off the list.
        for (Integer id : itemIds) {
            ReminderStatus statusItem = ToDoDao.getToDoById(id.intValue());
            if (statusItem != null) {
                statusItem.active = false;
                ToDoDao.updateToDo(statusItem);
            }
        }

        // Alarm removal follows the storage updates, with the ids collected by getSelectedIdMap.
        ReminderRequests.removeReminders(requestIds);

        return itemIds;
    }

    public ArrayList<Integer> deleteSelected() {
        HashMap<Integer, ArrayList<Integer>> idMap = getSelectedIdMap();

        ArrayList<Integer> itemIds = new ArrayList<Integer>();
        ArrayList<Integer> requestIds = new ArrayList<Integer>();

        if (idMap != null && idMap.get(1) != null) {
            itemIds = idMap.get(1);
         }

        if (idMap != null && idMap.get(2) != null) {
            requestIds = idMap.get(2);
        }

        for (Integer id : itemIds) {
            ToDoDao.delete(id);
        }

        ReminderRequests.removeReminders(requestIds);

        return itemIds;
    }

    /**
     * The batch bar and its container show only in edit mode, and the footer link only outside it.
     */
    private void updateBottomBar() {
        View view = NorleZoPlugin.findView(this, R.id.cw);
        view.setVisibility(adapter.isEditMode() ? View.VISIBLE : View.GONE);
        batchBar.setVisibility(adapter.isEditMode() ? View.VISIBLE : View.GONE);
        footerText.setVisibility(adapter.isEditMode() ? View.GONE : View.VISIBLE);
    }

    /**
     * In edit mode, back is consumed and only leaves edit mode through refreshCount.
     */
    @Override
    public boolean onBackPressed() {
        if (adapter != null && adapter.isEditMode()) {
            refreshCount();
            return true;
        }

        return super.onBackPressed();
    }

    /**
     * Only the delete action follows the selection count; the expire action's state is not changed
     * here. The bar is redrawn only when the enabled state actually flips.
     */
    public void updateSelectionState() {
        if (deleteAction != null) {
            boolean enabled = false;
            if (adapter != null) {
                enabled = adapter.getSelectedCount() > 0;
            }

            if (deleteAction.isEnabled() != enabled) {
                deleteAction.setEnabled(enabled);
                batchBar.notifyDataChanged();
            }
        }
    }

    /**
     * A click on a row's time control opens editTodoTime for that row's state.
     */
    private ClickableListAdapter.ItemClickListener itemListener = new ClickableListAdapter.ItemClickListener() {

        @Override
        public void onItemCheckClick(int index) {
            ListItem item = adapter.getItemAt(index);
            editTodoTime(item.info);
        }
    };

    /**
     * Opens a picker to change one reminder's time, bounded by now and the reminder's expiry. A
     * valid choice updates or creates the alarm request, saves the new time, and refreshes the
     * row.
     */
    public void editTodoTime(final ReminderState state) {
        // Returns when the state is null or a picker from this method is already showing.
        if (state != null && (timePicker == null || !timePicker.isShowing())) {
            final Reminder reminder = state.reminder;
            if (reminder != null) {
                String title =  NorleZoPlugin.getInstance().getString(R.string.av);

                String content =  reminder.getTitle();
                // Starts from the saved remind time, falling back to the reminder's own notify
                // time when none is set (0 or less).
                long lastTime = state.remindTime;
                if (lastTime <= 0) {
                    lastTime = reminder.getNotifyTime();
                }

                long currentTime = System.currentTimeMillis();
                DateTimePickerDialog.OnTimeSelectedListener listener = new DateTimePickerDialog.OnTimeSelectedListener() {
                    @Override
                    public void onTimeSelected(String dateText) {
                        long time = DateUtil.parseWithPattern(dateText, "yyyy年MM月dd日HH:mm");
                        long expireTime = reminder.getExpireTime();
                        // Accepted only if later than now and, when an expiry exists, earlier than
                        // it. Example: now 10:00, expiry 12:00. 09:59 shows R.string.b7, 12:00
                        // shows R.string.b8, 11:00 is saved.
                        if (time <= System.currentTimeMillis()) {
                            ToastUtil.showShort(getActivity(), NorleZoPlugin.getInstance().getString(R.string.b7));
                        } else if (expireTime > 0 && time >= expireTime) {
                            ToastUtil.showShort(getActivity(), NorleZoPlugin.getInstance().getString(R.string.b8));
                        } else {
                            state.remindTime = time;
                            String[] details = reminder.getDetailLines();
                            // A positive alarmId means a request already exists and is updated.
                            // Otherwise a new one is made and its returned id is kept on the
                            // state.
                            if (state.alarmId > 0) {
                                ReminderRequests.updateReminder(state.alarmId, details[0], time, details[1], details[2], null, 0, true, true, 22609923, null);
                            } else {
                                state.alarmId = ReminderRequests.addReminderSync(details[0], time, details[1], details[2], null, 0, true, true, 22609923);
                            }

                            ReminderStatus status = new ReminderStatus();
                            status.id = state.id;
                            status.remindTime = state.remindTime;
                            status.alarmId = state.alarmId;
                            status.active = state.active;
                            // Only id, remindTime, alarmId and active are written. The state
                            // itself was changed in place, so notifyDataSetChanged shows the new
                            // time.
                            ToDoDao.updateToDo(status);

                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void cancel() {
                    }
                };

                long expireTime = reminder.getExpireTime();
                // currentTime was taken before the listener was built and is passed with the
                // expiry as the picker's bounds. The initial value uses the same pattern as the
                // parser above.
                timePicker = new DateTimePickerDialog(getActivity(), listener, currentTime, expireTime, title, content);
                String lastTimeText = DateUtil.formatLongWithPattern(lastTime, "yyyy年MM月dd日HH:mm");
                timePicker.setInitialTime(lastTimeText);
                timePicker.setOptions(true, true);

                timePicker.show();
            }
        }
    }

    /**
     * When the plugin flagged new data (addToDoList sets dataChanged when plugin 255 isn't
     * running), the list is cleared and rebuilt synchronously on the main thread. The flag is
     * reset before reloading.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (PiNorleZo.getInstance().dataChanged) {
            items.clear();
            PiNorleZo.getInstance().dataChanged = false;
            reloadItems(false);
        }
    }

    /**
     * Set by handleMatchResults when entries are added through the picker or in bulk. onStop then
     * shows the unread notice once.
     */
    private boolean needsRefresh;

    @Override
    public void onStop() {
        // The self-wakeup preference is turned off after the notice, so later stops don't show it
        // again.
        if (needsRefresh) {
            if (ScenePrefs.getInstance().isSelfWakeupEnabled()) {
                ReminderNotifier.showUnreadNotice();
                ScenePrefs.getInstance().setSelfWakeupEnabled(false);
            }
        }

        super.onStop();
    }

    /**
     * Dismissing the picker keeps a showing dialog from outliving its activity.
     */
    @Override
    public void onDestroy() {
        if (timePicker != null && timePicker.isShowing()) {
            timePicker.dismiss();
        }

        iconLoader.shutdown();
        // Drops pending 101 messages and the 300ms delayed runnables from handleMatchResults, so
        // none touch the page after it is destroyed.
        mHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    /**
     * Reports a nonzero "come_from" extra as a string under event 264524. With 0 or no extra,
     * nothing is sent.
     */
    private void reportSource() {
        Intent intent = getActivity().getIntent();
        int code = intent.getIntExtra("come_from", 0);
        if (code != 0) {
            StatReporter.reportEventString(PiNorleZo.getInstance().getPluginContext(), 264524, String.valueOf(code), 4);
        }
    }

    /**
     * A single result picks a flow by match type. Types 2, 13 and 9 are shown as a preview, then
     * stored with their own notify times. Type 14 is stored with no remind time. Other types open
     * a picker first. Several results are stored together with notify times, and an empty or null
     * list just reloads.
     */
    public void handleMatchResults(final ArrayList<MatchResult> matchResults) {
        if (matchResults != null && matchResults.size() > 0) {
            if (matchResults.size() == 1) {
                final MatchResult result = matchResults.get(0);
                int matchType = getMatchType(result);

                // Types 2, 13 and 9 take the last else branch. Type 14 and all others stay in this
                // one.
                if (matchType != 2 && matchType != 13 && matchType != 9) {
                    if (matchType == 14) {
                        // collectItems runs on the calling thread here. Only the other-types
                        // branch below moves it to a background task.
                        final ArrayList<ListItem> listItems = new ArrayList<ListItem>();
                        collectItems(listItems, new ArrayList<ReminderStatus>());

                        ListItem tempItem = null;
                        if (result != null) {
                            // The preview row is never stored. It is inactive, has remindTime 0
                            // and alarmId -1, and is flagged needsAnimation so message 101 scrolls
                            // to it.
                            Reminder reminder = ReminderFactory.create(getMatchType(result));
                            reminder.applyMatch(result);
                            if (reminder != null) {
                                reminder.body = result.content;
                                if (result.smsEntity != null && result.smsEntity.date > 0) {
                                    reminder.eventTime = result.smsEntity.date;
                                } else {
                                    reminder.eventTime = System.currentTimeMillis();
                                }
                            }

                            ReminderState state = new ReminderState();
                            state.active = false;
                            state.remindTime = 0;
                            state.alarmId = -1;
                            state.reminder = reminder;

                            ListItem item = new ListItem();
                            item.bindInfo(state);
                            item.needsAnimation = true;

                            tempItem = item;
                        }

                        final ArrayList<ListItem> list = new ArrayList<ListItem>();
                        if (tempItem != null) {
                            list.add(tempItem);
                        }
                        list.addAll(listItems);
                        // With arg2 0, no toast is shown for the preview.
                        mHandler.obtainMessage(101, 0, 0, list).sendToTarget();
                        // Storing starts 300ms after the preview is posted. In the plugin-running
                        // path of addToDoList, reloadItems then replaces the preview with stored
                        // rows.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addToDoList(matchResults, 0, false);
                            }
                        }, 300);
                    } else {
                        // Reading the list and building the preview run on a background task;
                        // showing the picker is posted back to mHandler.
                        TaskService task = (TaskService)NorleZoEnv.getPluginContext().getService(4);
                        task.addTask(new Runnable() {
                            @Override
                            public void run() {
                                final ArrayList<ListItem> listItems = new ArrayList<ListItem>();
                                ArrayList<ReminderStatus> removeList = new ArrayList<ReminderStatus>();
                                collectItems(listItems, removeList);

                                ListItem tempItem = null;

                                long time = 0;
                                String title = "";
                                final MatchResult result = matchResults.get(0);
                                if (result != null) {
                                    Reminder reminder = ReminderFactory.create(getMatchType(result));
                                    if (reminder != null) {
                                        reminder.applyMatch(result);
                                        if (reminder != null) {
                                            reminder.body = result.content;
                                            if (result.smsEntity != null && result.smsEntity.date > 0) {
                                                reminder.eventTime = result.smsEntity.date;
                                            } else {
                                                reminder.eventTime = System.currentTimeMillis();
                                            }

                                            // The reminder's notify time and title seed the
                                            // picker's initial value and content.
                                            time = reminder.getNotifyTime();
                                            title = reminder.getTitle();
                                        }

                                        ReminderState state = new ReminderState();
                                        state.active = false;
                                        state.remindTime = 0;
                                        state.alarmId = -1;
                                        state.reminder = reminder;

                                        ListItem item = new ListItem();
                                        item.bindInfo(state);
                                        item.needsAnimation = true;

                                        tempItem = item;
                                    }
                                }

                                final ArrayList<ListItem> list = new ArrayList<ListItem>();
                                if (tempItem != null) {
                                    list.add(tempItem);
                                }
                                list.addAll(listItems);

                                // The preview list is posted first; the picker follows 300ms
                                // later.
                                mHandler.obtainMessage(101, 0, 0, list)
                                        .sendToTarget();
                                if (tempItem != null) {
                                    final String pickerTitle =  NorleZoPlugin.getInstance().getString(R.string.av);
                                    final ListItem tempItemFinal = tempItem;
                                    final String content = title;
                                    final long initialTime = time;
                                    // The picker shows only when a preview row was built.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            long currentTime = System.currentTimeMillis();
                                            DateTimePickerDialog.OnTimeSelectedListener listener = new DateTimePickerDialog.OnTimeSelectedListener() {
                                                @Override
                                                public void onTimeSelected(String dateText) {
                                                    long time = DateUtil.parseWithPattern(dateText, "yyyy年MM月dd日HH:mm");
                                                    long expireTime = tempItemFinal.info.reminder.getExpireTime();
                                                    if (time <= System.currentTimeMillis()) {
                                                        ToastUtil.showShort(getActivity(), NorleZoPlugin.getInstance().getString(R.string.b7));
                                                        // An out-of-range choice still stores the entry, but
                                                        // with remind time 0, so addToDoList makes no alarm
                                                        // request.
                                                        addToDoList(matchResults, 0, false);
                                                    } else if (expireTime > 0 && time >= expireTime) {
                                                        ToastUtil.showShort(getActivity(), NorleZoPlugin.getInstance().getString(R.string.b8));
                                                        addToDoList(matchResults, 0, false);
                                                    } else {
                                                        addToDoList(matchResults, time, false);
                                                    }

                                                    StatReporter.reportEvent(PiNorleZo.getInstance().getPluginContext(), 264527, 4);
                                                }

                                                @Override
                                                public void cancel() {
                                                    // Cancelling also stores the entry with remind time
                                                    // 0, and reports event 264528 instead of 264527.
                                                    addToDoList(matchResults, 0, false);
                                                    StatReporter.reportEvent(PiNorleZo.getInstance().getPluginContext(), 264528, 4);
                                                }
                                            };
                                            long expireTime = tempItemFinal.info.reminder.getExpireTime();
                                            DateTimePickerDialog picker = new DateTimePickerDialog(getActivity(), listener, currentTime, expireTime, pickerTitle, content);
                                            picker.setInitialTime(DateUtil.formatLongWithPattern(initialTime, "yyyy年MM月dd日HH:mm"));
                                            picker.setOptions(true, false);
                                            picker.show();
                                        }
                                    }, 300);
                                }
                            }
                        }, "loadItem");
                        // Set right away on the main thread, before the background task has run.
                        needsRefresh = true;
                    }
                } else {
                    // For types 2, 13 and 9, the preview is built the same way, and the entry is
                    // then stored with needsUpdate true so its notify time is used.
                    final ArrayList<ListItem> listItems = new ArrayList<ListItem>();
                    collectItems(listItems, new ArrayList<ReminderStatus>());

                    ListItem tempItem = null;
                    if (result != null) {
                        Reminder reminder = ReminderFactory.create(getMatchType(result));
                        reminder.applyMatch(result);
                        if (reminder != null) {
                            reminder.body = result.content;
                            if (result.smsEntity != null && result.smsEntity.date > 0) {
                                reminder.eventTime = result.smsEntity.date;
                            } else {
                                reminder.eventTime = System.currentTimeMillis();
                            }
                        }

                        ReminderState state = new ReminderState();
                        state.active = false;
                        state.remindTime = 0;
                        state.alarmId = -1;
                        state.reminder = reminder;

                        ListItem item = new ListItem();
                        item.bindInfo(state);
                        item.needsAnimation = true;

                        tempItem = item;
                    }

                    final ArrayList<ListItem> list = new ArrayList<ListItem>();
                    if (tempItem != null) {
                        list.add(tempItem);
                    }
                    list.addAll(listItems);
                    mHandler.obtainMessage(101, 0, 0, list).sendToTarget();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addToDoList(matchResults, 0, true);
                        }
                    }, 300);
                }
            } else {
                // Several results: the current list is shown without preview rows, then all
                // results are stored with their notify times.
                ArrayList<ListItem> items = new ArrayList<ListItem>();
                ArrayList<ReminderStatus> removeList = new ArrayList<ReminderStatus>();
                collectItems(items, removeList);
                Message msg = mHandler.obtainMessage(101, 0, 0, items);
                msg.sendToTarget();

                addToDoList(matchResults, 0, true);
                needsRefresh = true;
            }
        } else {
            // A null or empty list falls back to a plain background reload.
            loadItems();
        }
    }

    private void addToDoList(final ArrayList<MatchResult> matchResults, final long time, final boolean needsUpdate) {
        // If plugin 255 is running, alarm requests are made and the page reloads itself. If not,
        // no requests are made and the new entries are handed to PiNorleZo.
        if (PiNorleZo.getInstance().isPluginRunning(255)) {
            TaskService task = (TaskService)NorleZoEnv.getPluginContext().getService(4);
            task.addTask(new Runnable() {
                @Override
                public void run() {
                    boolean needsRequest = false;
                    for (MatchResult result : matchResults) {
                        if (result != null) {
                            final int matchType = getMatchType(result);
                            Reminder reminder = ReminderFactory.create(matchType);
                            if (reminder != null) {
                                reminder.applyMatch(result);
                                ReminderStatus status = new ReminderStatus();
                                long eventTime = 0;
                                if (result.smsEntity != null && result.smsEntity.date > 0) {
                                    eventTime = result.smsEntity.date;
                                } else {
                                    eventTime = System.currentTimeMillis();
                                }

                                if (reminder != null) {
                                    if (needsUpdate) {
                                        // With needsUpdate, each reminder supplies its own notify
                                        // time; otherwise every result gets the same time, and 0
                                        // means no alarm.
                                        status.remindTime = reminder.getNotifyTime();
                                    } else {
                                        status.remindTime = time;
                                    }

                                    reminder.body = result.content;
                                    reminder.type = matchType;
                                    reminder.eventTime = eventTime;
                                    NorleZoModel model = reminder.toRecord();

                                    // The insert id is narrowed to int for smsParseId, so only its
                                    // low 32 bits are kept.
                                    long insertId = NorleZoDao.insertModel(model);
                                    status.addTime = System.currentTimeMillis();
                                    status.active = true;
                                    status.smsParseId = (int) insertId;

                                    String[] contentLines = reminder.getDetailLines();

                                    // An alarm request is made only for a positive remind time,
                                    // and needsRequest records that at least one was made.
                                    if (status.remindTime > 0) {
                                        status.alarmId = ReminderRequests.addReminderSync(contentLines[0], status.remindTime, contentLines[1], contentLines[2], null, 0, true, true, 22609923);
                                        needsRequest = true;
                                    }

                                    if (needsUpdate) {
                                        if (matchType == 2 || matchType == 9 || matchType == 13) {
                                            status.remindTime = 0;
                                        }
                                    }

                                    ToDoDao.insertToDo(status);
                                }
                            }
                        }
                    }
                    // The toast flag needs more than one result and at least one alarm request.
                    // Example: three results with one request gives true; a single result gives
                    // false whatever happens.
                    boolean restored = matchResults.size() > 1 && needsRequest;

                    reloadItems(restored);
                }
            }, "add to do list");
        } else {
            // Without plugin 255 running, entries are stored but no alarm requests are made here.
            // The lists are passed on for that plugin instead.
            TaskService task = (TaskService) NorleZoEnv.getPluginContext().getService(4);
            task.addTask(new Runnable() {
                @Override
                public void run() {
                    ArrayList<ReminderStatus> statusList = new ArrayList<ReminderStatus>();
                    ArrayList<NorleZoModel> modelList = new ArrayList<NorleZoModel>();
                    for (MatchResult result : matchResults) {
                        if (result != null) {
                            final int matchType = getMatchType(result);
                            Reminder reminder = ReminderFactory.create(matchType);
                            if (reminder != null) {
                                reminder.applyMatch(result);
                                ReminderStatus status = new ReminderStatus();
                                if (needsUpdate) {
                                    status.remindTime = reminder.getNotifyTime();
                                } else {
                                    status.remindTime = time;
                                }

                                if (reminder != null) {
                                    reminder.body = result.content;
                                    reminder.type = matchType;
                                    if (result.smsEntity != null && result.smsEntity.date > 0) {
                                        reminder.eventTime = result.smsEntity.date;
                                    } else {
                                        reminder.eventTime = System.currentTimeMillis();
                                    }

                                    NorleZoModel model = reminder.toRecord();

                                    long insertId = NorleZoDao.insertModel(model);
                                    status.addTime = System.currentTimeMillis();
                                    status.active = true;
                                    status.smsParseId = (int) insertId;

                                    long statusId = ToDoDao.insertToDo(status);
                                    status.id = (int) statusId;

                                    modelList.add(model);
                                    statusList.add(status);
                                }
                            }
                        }
                    }

                    // hand the new entries over to the running plugin instance
                    synchronized (PiNorleZo.getInstance().lock) {
                        // All three fields are set under the shared lock, so a reader holding it
                        // sees the lists and the flag together. onResume later acts on
                        // dataChanged.
                        PiNorleZo.getInstance().remindItems = statusList;
                        PiNorleZo.getInstance().remindRecords = modelList;
                        PiNorleZo.getInstance().dataChanged = true;
                    }

                    // Sent after the handover, so the lists are in place before plugin 255 is
                    // signalled.
                    PluginMessageSender.sendIntPair(PiNorleZo.getInstance(), 255, 16711681);
                }
            }, "add to do list");
        }
    }

    /**
     * Returns -1 when the result, its styles or the type element is missing.
     */
    public int getMatchType(MatchResult result) {
        int type = -1;
        if (result != null && result.styles != null) {
            StyleElement element = result.styles.get(MatchResult.STYLE_KEY_TYPE);
            if (element != null) {
                // Integer.valueOf throws NumberFormatException when the style value is not a
                // decimal integer.
                type = Integer.valueOf(element.value);
            }
        }

        return type;
    }
}
