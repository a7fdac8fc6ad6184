package norlezo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tencent.qqpimsecure.plugin.norlezo.R;
import com.tencent.qqpimsecure.plugin.norlezo.fg.PiNorleZo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import tcs.ButtonModel;
import tcs.DensityUtil;
import tcs.ImageLoader;
import tcs.MainHandler;
import tcs.TaskService;

import uilib.components.BackgroundView;
import uilib.components.QBatchOperationBar;
import uilib.components.QImageView;
import uilib.components.QRelativeLayout;
import uilib.components.QTextView;
import uilib.frame.BasePage;
import uilib.frame.StatusBarHelper;

public class ExpiredTodoPage extends BasePage {
    private ListView listView;
    private QTextView countText;
    private QImageView editIcon;
    private QBatchOperationBar batchBar;
    private ButtonModel cancelAction;
    private ButtonModel deleteAction;
    private ArrayList<ListItem> todoItems;
    private SelectableListAdapter adapter;
    private ImageLoader iconLoader;
    /**
     * Assigned near the end of onCreate, after the delete action that posts to it has been built;
     * that action runs only on a click, by which time the handler is set.
     */
    private Handler mHandler;

    public ExpiredTodoPage(Context context) {
        super(context, R.layout.a1);
    }

    public uilib.frame.BaseTemplate createContent() {
        uilib.templates.EmptyTemplate template = new uilib.templates.EmptyTemplate(this.mContext);
        template.setHeaderVisible(false);
        return template;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A weak reference lets PiNorleZo track the page without keeping it reachable once the
        // page is discarded.
        WeakReference<BasePage> activityRef = new WeakReference(this);
        PiNorleZo.getInstance().addActivity(activityRef);
        // With an immersive status bar, the header is made the status bar height plus 55dp tall,
        // and its inner layout gets a top margin of the status bar height, so the header content
        // sits below the status bar.
        if (StatusBarHelper.immersiveEnabled) {
            ((LinearLayout.LayoutParams) ((LinearLayout) NorleZoPlugin.findView(this, R.id.cn)).getLayoutParams()).height = StatusBarHelper.getStatusBarHeight() + DensityUtil.dip2px(getActivity(), 55.0f);
            ((LinearLayout.LayoutParams) ((QRelativeLayout) NorleZoPlugin.findView(this, R.id.co)).getLayoutParams()).topMargin = StatusBarHelper.getStatusBarHeight();
        }
        View backButton = NorleZoPlugin.findView(this, R.id.cp);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // While in edit mode, back only leaves edit mode. The null check covers a click
                // that arrives before the adapter is assigned later in onCreate.
                if (ExpiredTodoPage.this.adapter == null || !ExpiredTodoPage.this.adapter.isEditMode()) {
                    ExpiredTodoPage.this.getActivity().finish();
                } else {
                    ExpiredTodoPage.this.exitEditMode();
                }
            }
        });
        QTextView title = (QTextView) NorleZoPlugin.findView(this, R.id.ao);
        title.setText(NorleZoPlugin.getInstance().getString(R.string.y));
        this.editIcon = (QImageView) NorleZoPlugin.findView(this, R.id.cs);
        this.editIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ExpiredTodoPage.this.enterEditMode();
            }
        });
        this.iconLoader = new ImageLoader.Builder(getActivity()).build();
        this.todoItems = new ArrayList();
        this.listView = (ListView) NorleZoPlugin.findView(this, R.id.cu);
        // countText lives in the list header row, so it is looked up inside headerView rather than
        // on the page.
        View headerView = NorleZoPlugin.getInstance().inflate(getActivity(), R.layout.a6, null);
        this.listView.addHeaderView(headerView);
        this.countText = (QTextView) NorleZoPlugin.findView(headerView, R.id.d8);
        this.adapter = new SelectableListAdapter(getActivity(), this.todoItems, this.checkedChangeListener, this.listView, this.iconLoader);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Passes each scroll state change on to the adapter's icon-loading setting.
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                ExpiredTodoPage.this.adapter.setIconLoadState(scrollState);
            }

            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        BackgroundView emptyView = (BackgroundView) NorleZoPlugin.findView(this, R.id.cv);
        emptyView.setIntroduce1(NorleZoPlugin.getInstance().getString(R.string.ay));
        emptyView.setIntroduce2(NorleZoPlugin.getInstance().getString(R.string.az));
        // The ListView shows this view in place of the list while the adapter has no rows.
        this.listView.setEmptyView(emptyView);
        this.batchBar = (QBatchOperationBar) NorleZoPlugin.findView(this, R.id.cx);
        this.cancelAction = new ButtonModel(NorleZoPlugin.getInstance().getString(R.string.aa), 17, new View.OnClickListener() {
            public void onClick(View v) {
                ExpiredTodoPage.this.exitEditMode();
            }
        });
        this.deleteAction = new ButtonModel(NorleZoPlugin.getInstance().getString(R.string.ac), 19, new View.OnClickListener() {
            public void onClick(View v) {
                ((TaskService) NorleZoEnv.getPluginContext().getService(4)).addTask(new Runnable() {
                    public void run() {
                        final ArrayList<Integer> removeIdList = ExpiredTodoPage.this.deleteSelectedTodos();
                        ExpiredTodoPage.this.mHandler.post(new Runnable() {
                            public void run() {
                                Iterator idIterator = removeIdList.iterator();
                                while (idIterator.hasNext()) {
                                    Integer id = (Integer) idIterator.next();
                                    Iterator itemIterator = ExpiredTodoPage.this.todoItems.iterator();
                                    while (itemIterator.hasNext()) {
                                        // The boxed id is unboxed with intValue so that the values
                                        // are compared, not the Integer object identities.
                                        if (((ListItem) itemIterator.next()).info.id == id.intValue()) {
                                            itemIterator.remove();
                                        }
                                    }
                                }
                                ExpiredTodoPage.this.adapter.notifyDataSetChanged();
                                // exitEditMode ends in updateEmptyState, so the count matches the
                                // shorter list. If nothing is left, the count and the edit icon
                                // are hidden.
                                ExpiredTodoPage.this.exitEditMode();
                            }
                        });
                    }
                }, "delete expired");
            }
        });
        ArrayList<ButtonModel> actions = new ArrayList();
        actions.add(this.cancelAction);
        actions.add(this.deleteAction);
        this.batchBar.setDataModel(actions);
        // When checked, the select-all box puts the adapter into inverse selection, where the
        // selected ids mean the rows to keep (see deleteSelectedTodos). When unchecked, the
        // selection is cleared.
        this.batchBar.getCheckBox().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ExpiredTodoPage.this.batchBar.getCheckBox().isChecked()) {
                    ExpiredTodoPage.this.adapter.enableInverseSelection();
                } else {
                    ExpiredTodoPage.this.adapter.clearSelection();
                }
                ExpiredTodoPage.this.adapter.notifyDataSetChanged();
            }
        });
        this.mHandler = new MainHandler(Looper.getMainLooper());
        ((TaskService) NorleZoEnv.getPluginContext().getService(4)).addTask(new Runnable() {
            public void run() {
                final ArrayList<ReminderState> expiredTodoList = ToDoDao.queryToDosWithSms(false);
                ExpiredTodoPage.this.mHandler.post(new Runnable() {
                    public void run() {
                        Iterator infoIterator = expiredTodoList.iterator();
                        while (infoIterator.hasNext()) {
                            ReminderState info = (ReminderState) infoIterator.next();
                            ListItem item = new ListItem();
                            item.bindInfo(info);
                            ExpiredTodoPage.this.todoItems.add(item);
                        }
                        ExpiredTodoPage.this.adapter.notifyDataSetChanged();
                        ExpiredTodoPage.this.updateEmptyState();
                    }
                });
            }
        }, "load_expired_todos");
    }

    private void updateEmptyState() {
        // With no items, the count and the edit icon are hidden. Otherwise the count is formatted
        // into R.string.x, so 4 items pass 4. In edit mode the icon becomes INVISIBLE rather than
        // GONE, so it keeps its layout space.
        if (this.todoItems.size() < 1) {
            this.countText.setVisibility(View.GONE);
            this.editIcon.setVisibility(View.GONE);
            return;
        }
        this.countText.setVisibility(View.VISIBLE);
        if (this.adapter.isEditMode()) {
            this.editIcon.setVisibility(View.INVISIBLE);
        } else {
            this.editIcon.setVisibility(View.VISIBLE);
        }
        this.countText.setText(String.format(NorleZoPlugin.getInstance().getString(R.string.x), new Object[]{Integer.valueOf(this.todoItems.size())}));
    }

    private void enterEditMode() {
        // The mode is set first because the three update calls below all read
        // adapter.isEditMode().
        this.adapter.setEditMode(true);
        this.adapter.notifyDataSetChanged();
        updateBatchBarVisibility();
        updateDeleteButtonState();
        updateEmptyState();
    }

    public void exitEditMode() {
        // The delete button is not refreshed here. enterEditMode recomputes it from the current
        // selection count on the next entry.
        this.adapter.setEditMode(false);
        this.adapter.notifyDataSetChanged();
        updateBatchBarVisibility();
        updateEmptyState();
    }

    // In inverse mode the selected ids are the ones to keep
    public ArrayList<Integer> deleteSelectedTodos() {
        ArrayList<Integer> removeIdList = new ArrayList();
        if (this.adapter.isInverseSelection()) {
            Iterator itemIterator = this.todoItems.iterator();
            while (itemIterator.hasNext()) {
                ListItem item = (ListItem) itemIterator.next();
                if (!this.adapter.getSelectedIds().contains(Integer.valueOf(item.info.id))) {
                    removeIdList.add(Integer.valueOf(item.info.id));
                }
            }
        } else {
            for (Integer selectedId : this.adapter.getSelectedIds()) {
                removeIdList.add(selectedId);
            }
        }
        Iterator removeIterator = removeIdList.iterator();
        while (removeIterator.hasNext()) {
            ToDoDao.delete((Integer) removeIterator.next());
        }
        return removeIdList;
    }

    private void updateBatchBarVisibility() {
        int visibility;
        // The container and the bar inside it are shown or hidden together, and they are visible
        // only in edit mode.
        View barContainer = NorleZoPlugin.findView(this, R.id.cw);
        if (this.adapter.isEditMode()) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        barContainer.setVisibility(visibility);
        if (this.adapter.isEditMode()) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        this.batchBar.setVisibility(visibility);
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press when it is used only to leave edit mode.
        if (this.adapter == null || !this.adapter.isEditMode()) {
            return super.onBackPressed();
        }
        exitEditMode();
        return true;
    }

    public void updateDeleteButtonState() {
        boolean isEnabled = true;
        if (this.deleteAction != null) {
            // Delete stays disabled until at least one row is selected. setEnabled and the bar
            // redraw run only when the state actually changes.
            if (this.adapter == null || this.adapter.getSelectedCount() == 0) {
                isEnabled = false;
            }
            if (this.deleteAction.isEnabled() != isEnabled) {
                this.deleteAction.setEnabled(isEnabled);
                this.batchBar.notifyDataChanged();
            }
        }
    }

    /**
     * This field is initialized at construction, before onCreate passes it to the adapter, so it
     * is never null there. Each row box carries its to-do id as its tag, and boxes without a tag
     * are ignored. setChecked on the select-all box does not fire that box's click listener, so
     * syncing it here does not toggle inverse selection.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Integer id = (Integer) buttonView.getTag();
            if (id != null && ExpiredTodoPage.this.adapter != null) {
                ExpiredTodoPage.this.adapter.setItemSelected(id.intValue(), isChecked);
                if (ExpiredTodoPage.this.batchBar != null) {
                    ExpiredTodoPage.this.batchBar.getCheckBox().setChecked(ExpiredTodoPage.this.adapter.isAllSelected());
                }
                ExpiredTodoPage.this.updateDeleteButtonState();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Stops the icon loader before the base page tears down.
        this.iconLoader.shutdown();
        super.onDestroy();
    }
}
