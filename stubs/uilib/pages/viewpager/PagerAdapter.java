// Stand-in for the host app's UI library pager adapter: makes the pages of a ViewPager (View-container API).
package uilib.pages.viewpager;

import android.os.Parcelable;
import android.view.View;

public abstract class PagerAdapter {
    private ViewPager mPager;

    public abstract int getCount();

    public abstract void startUpdate(View container);

    // Adds the page for position to container; returns the key object of the page.
    public abstract Object instantiateItem(View container, int position);

    public abstract void destroyItem(View container, int position, Object object);

    public abstract void finishUpdate(View container);

    public abstract boolean isViewFromObject(View view, Object object);

    public abstract Parcelable saveState();

    public abstract void restoreState(Parcelable state, ClassLoader loader);

    // Makes the pager showing this adapter rebuild its pages.
    public void notifyDataSetChanged() {
        if (mPager != null) {
            mPager.populate();
        }
    }

    void setPager(ViewPager pager) {
        mPager = pager;
    }
}
