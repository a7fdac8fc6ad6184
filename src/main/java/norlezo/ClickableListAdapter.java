/*
 * Backs a ListView of reminder cards, one ListItem per row, picking a card class by the item's
 * type and keeping it in the row view's tag for reuse. Outside edit mode a tap on a card reports
 * its position to itemClickListener. In edit mode the tap flips the card's check box, which fires
 * the owner's checkedChangeListener. Selection is a set of reminder ids that means either the
 * chosen ids or, after enableInverseSelection, the unchosen ones. Icon loads are held back while
 * the list scrolls: the owner passes scroll states to setIconLoadState, and an idle state reloads
 * icons for the rows on screen.
 */
package norlezo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.tencent.qqpimsecure.plugin.norlezo.R;
import com.tencent.qqpimsecure.plugin.norlezo.fg.PiNorleZo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import tcs.BackgroundTask;
import tcs.DensityUtil;
import tcs.ImageLoader;
import tcs.MainHandler;
import tcs.TaskScheduler;

import uilib.components.QCheckBox;

public class ClickableListAdapter extends BaseAdapter {

    /**
     * Receives the position of a card tapped while the adapter is not in edit mode.
     */
    public interface ItemClickListener {
        void onItemCheckClick(int index);
    }

    /**
     * Read when a tap happens, not when the row is bound, so replacing it also affects rows
     * already on screen; a null value drops taps.
     */
    public ItemClickListener itemClickListener;

    /**
     * Kept by reference from the constructor, so the adapter sees changes the caller makes to this
     * list; a null list reports zero rows.
     */
    private ArrayList<ListItem> items;
    private boolean editMode;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private Context mContext;
    /**
     * Maps ListItem.getType() values 0 to 5 to the card class built for that type; a type with no
     * entry, such as -1 from ListItem.bindInfo, gets no view.
     */
    private static SparseArray<Class> typeViewClasses = new SparseArray<Class>();
    /**
     * Holds reminder ids read from item.info.id, not row positions, so a selection stays with its
     * reminder if rows move.
     */
    private Set<Integer> selectedIds;
    static {
        typeViewClasses.put(0, TicketCard.class);
        typeViewClasses.put(1, FlightCard.class);
        typeViewClasses.put(2, TrainCard.class);
        typeViewClasses.put(3, MovieTicketCard.class);
        typeViewClasses.put(4, HotelCard.class);
        typeViewClasses.put(5, ShippingCard.class);
    }
    private boolean inverseSelection; // when true, selectedIds holds the ids that are not selected
    private Handler mHandler;

    private boolean iconLoadsPostponed; // when true, icon loading waits until the user stops scrolling
    private ListView listView;
    private ImageLoader iconLoader;
    private int itemHeight;
    /**
     * ListView requires view types in the range 0 to count minus 1, so this must cover every type
     * getItemViewType can return apart from ITEM_VIEW_TYPE_IGNORE; six matches the six entries in
     * typeViewClasses.
     */
    private final int viewTypeCount = 6;

    public ClickableListAdapter(Context context, ArrayList<ListItem> items, CompoundButton.OnCheckedChangeListener checkedChangeListener, ItemClickListener itemClickListener, ListView listView, ImageLoader iconLoader) {
        this.mContext = context;
        this.items = items;
        this.checkedChangeListener = checkedChangeListener;
        this.itemClickListener = itemClickListener;
        selectedIds = new HashSet<Integer>();
        // Bound to the main looper so work posted from background icon tasks runs on the UI
        // thread.
        mHandler = new MainHandler(Looper.getMainLooper());
        this.listView = listView;
        this.iconLoader = iconLoader;
        itemHeight = DensityUtil.dipToPx(mContext, 40.0f);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Returns null for a null list or a position outside 0 to size minus 1 instead of throwing;
     * getItemViewType and loadIcon test for that null.
     */
    public ListItem getItemAt(int postion) {
        if (items != null && postion >= 0 && postion < items.size()) {
            return items.get(postion);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable when items change.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = getItemAt(position);
        // A row with no item gets ITEM_VIEW_TYPE_IGNORE, which tells ListView not to recycle its
        // view.
        return item != null ? item.getType() : AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItem item = getItemAt(position);
        ResultItemBase holder = null;
        if (convertView == null) {
            Class viewClass = typeViewClasses.get(item.getType());
            // An item whose type has no card class yields no view.
            if (viewClass == null) {
                return null;
            }
            try {
                // Cards are created reflectively, so each card class needs an accessible
                // no-argument constructor; any failure is printed and leaves holder null.
                holder = (ResultItemBase) viewClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            if (holder != null) {
                convertView = holder.createView(mContext);
                // Storing the holder in the tag lets a recycled view be rebound without building a
                // new card.
                convertView.setTag(holder);
            }
        } else {
            holder = (ResultItemBase) convertView.getTag();
        }
        if (holder != null) {
            // Rebinds on every call, recycled or not, because a recycled card still shows its
            // previous item.
            holder.bindItem(item, editMode, true);
            final ResultItemBase boundHolder = holder;
            // Replaced on every bind because it captures this call's position and holder; a
            // recycled view keeping its old listener would report the old position.
            holder.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!editMode) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemCheckClick(position);
                        }
                    } else {
                        // Flipping the box fires checkedChangeListener, attached below in edit
                        // mode, so a tap anywhere on the card acts like a tap on the box.
                        boolean oldChecked = boundHolder.getCheckBox().isChecked();
                        boundHolder.getCheckBox().setChecked(!oldChecked);
                    }
                }
            });

            QCheckBox checkBox = holder.getCheckBox();
            // In edit mode the box shows the stored selection for this reminder id, read through
            // isItemSelected so inverse mode is honored; outside edit mode neither state nor
            // listener is touched here.
            if (editMode) {
                checkBox.setChecked(isItemSelected(item.info.id));
                checkBox.setOnCheckedChangeListener(checkedChangeListener);
            }
            ImageView icon = holder.getIconView();
            if (icon != null) {
                // Passes the current postponement, so a row bound while the list is moving does
                // not schedule a background icon task.
                loadIcon(icon, item, iconLoadsPostponed);
            }
        }
        // needsAnimation works as a one-shot flag: clearing it after starting keeps the animation
        // from replaying when the row is bound again.
        if (item.needsAnimation) {
            convertView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.a));
            item.needsAnimation = false;
        }
        return convertView;
    }

    public int getSelectedCount() {
        // In inverse mode the set lists unselected ids, so for example 10 rows with 3 ids in the
        // set gives 7 selected.
        return inverseSelection ? getCount() - selectedIds.size() : selectedIds.size();
    }

    /**
     * With an empty set in inverse mode nothing is excluded, so every row counts as selected at
     * once, including rows added later.
     */
    public void enableInverseSelection() {
        inverseSelection = true;
        selectedIds.clear();
    }

    /**
     * Back to normal mode with an empty set, meaning nothing is selected.
     */
    public void clearSelection() {
        inverseSelection = false;
        selectedIds.clear();
    }

    public boolean isAllSelected() {
        // Normal mode compares with >= rather than ==, so a set holding more ids than there are
        // rows still reads as all selected; for example 5 ids and 4 rows returns true.
        return inverseSelection ? selectedIds.size() == 0 : selectedIds.size() >= getCount();
    }

    /**
     * Entering or leaving edit mode always starts from an empty, normal selection; no
     * notifyDataSetChanged call is made here, so visible cards keep their drawn state until
     * rebound.
     */
    public void setEditMode(boolean enabled) {
        editMode = enabled;
        inverseSelection = false;
        selectedIds.clear();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isItemSelected(int id) {
        return inverseSelection ? !selectedIds.contains(Integer.valueOf(id)) : selectedIds.contains(Integer.valueOf(id));
    }

    /**
     * Stores whatever makes isItemSelected return the requested state: in inverse mode selecting
     * removes the id from the exclusion set and deselecting adds it. Adding an id already present
     * or removing an absent one changes nothing.
     */
    public void setItemSelected(int id, boolean selected) {
        if (inverseSelection) {
            if (selected) {
                selectedIds.remove(id);
            } else {
                selectedIds.add(id);
            }
        } else {
            if (selected) {
                selectedIds.add(id);
            } else {
                selectedIds.remove(id);
            }
        }
    }

    public boolean isInverseSelection() {
        return inverseSelection;
    }

    /**
     * Returns the live set, not a copy; what it means depends on isInverseSelection, so callers
     * need both.
     */
    public Set<Integer> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Takes an AbsListView scroll state. Dragging or flinging only sets the postponed flag;
     * reaching idle clears it and loads icons for the rows bound while it was set.
     */
    public void setIconLoadState(int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                iconLoadsPostponed = false;
                loadVisibleIcons();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                iconLoadsPostponed = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                iconLoadsPostponed = true;
                break;
            default:
                break;
        }
    }

    /**
     * Child views are indexed from the first visible position, and item indexes subtract the
     * list's header view count.
     */
    private void loadVisibleIcons() {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        for (int i = first; i <= last; ++i) {
            View convertView = listView.getChildAt(i - first);
            ListItem item = getItemAt(i - listView.getHeaderViewsCount());
            ResultItemBase holder = (ResultItemBase) convertView.getTag();
            if (holder != null) {
                loadIcon(holder.getIconView(), item, iconLoadsPostponed);
            }
        }
    }

    /**
     * Cancels any load still tied to this ImageView first, since a recycled view may carry a
     * request from its previous item. The reminder's own drawable and the item's iconKey go to the
     * loader; only when that reports no load and scrolling is not postponed is a background task
     * scheduled.
     */
    private void loadIcon(ImageView iconView, final ListItem item, boolean postponed) {
        if (iconView == null || item == null) {
            return;
        }
        if (item.info == null || item.info.reminder == null) {
            return;
        }
        iconLoader.cancelLoad(iconView);
        final Drawable cachedIcon = item.info.reminder.getIcon();
        boolean loaded = iconLoader.loadImage(iconView, cachedIcon, item.iconKey);
        if (!loaded) {
            if (!postponed) {
                TaskScheduler scheduler = (TaskScheduler) PiNorleZo.getInstance().getServiceManager().getService(7);
                // The query runs as a scheduled background task because SyncQueryHelper.querySync
                // blocks its thread until the host replies.
                scheduler.addTask(new BackgroundTask() {
                    @Override
                    public void run() {
                        String url = SyncQueryHelper.querySync(item.info.reminder.body);
                        if (!TextUtils.isEmpty(url)) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    }
                }, 2);
            }
        }
    }

}
