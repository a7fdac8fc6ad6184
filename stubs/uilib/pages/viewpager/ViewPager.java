// Stand-in for the host app's UI library view pager: shows one page of its adapter at a time; a swipe turns the page.
package uilib.pages.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    private final List<Object> mItems = new ArrayList<>(); // key object of each position
    private final int mTouchSlop;
    private PagerAdapter mAdapter;
    private OnPageChangeListener mListener;
    private int mCurItem;
    private float mDownX;
    private boolean mDragging;

    public interface OnPageChangeListener {

        void onScrollOffsetChanged(float offset);

        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);
    }

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.setPager(null);
            clearItems();
        }
        mAdapter = adapter;
        mCurItem = 0;
        if (adapter != null) {
            adapter.setPager(this);
            populate();
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setCurrentItem(int item) {
        int count = mItems.size();
        item = Math.max(0, Math.min(item, count - 1));
        if (item != mCurItem && count > 0) {
            mCurItem = item;
            showCurrent();
            if (mListener != null) {
                mListener.onPageSelected(item);
            }
        }
    }

    // Drops all pages and asks the adapter for them again.
    void populate() {
        mAdapter.startUpdate(this);
        clearItems();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            mItems.add(mAdapter.instantiateItem(this, i));
        }
        mAdapter.finishUpdate(this);
        mCurItem = Math.max(0, Math.min(mCurItem, mItems.size() - 1));
        showCurrent();
    }

    private void clearItems() {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i) != null) {
                mAdapter.destroyItem(this, i, mItems.get(i));
            }
        }
        mItems.clear();
    }

    private void showCurrent() {
        Object current = mCurItem < mItems.size() ? mItems.get(mCurItem) : null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean shown = current != null && mAdapter.isViewFromObject(child, current);
            child.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getX() - mDownX) > mTouchSlop) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - mDownX;
                if (Math.abs(dx) > mTouchSlop) {
                    setCurrentItem(dx < 0 ? mCurItem + 1 : mCurItem - 1);
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
            default:
                return true;
        }
    }
}
