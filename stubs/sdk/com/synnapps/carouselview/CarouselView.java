/*
 * Stand-in for the CarouselView library (com.synnapps:carouselview), which no package registry serves.
 * A small working carousel: a frame holding a swipeable pager whose pages come from a ViewListener.
 */
package com.synnapps.carouselview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows pages built by the ViewListener in a ViewPager that fills the frame, and shows none until
 * a listener is set and the count is above zero; each call to setViewListener or setPageCount
 * rebuilds every page, since the adapter reports each old page as gone.
 */
public class CarouselView extends FrameLayout {

    private final ViewPager mViewPager;
    private final CarouselPagerAdapter mAdapter = new CarouselPagerAdapter();
    private ViewListener mViewListener = null;
    private int mPageCount = 0;

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = createPager(context);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mViewPager = createPager(context);
    }

    private ViewPager createPager(Context context) {
        ViewPager pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(mAdapter);
        return pager;
    }

    public void setViewListener(ViewListener viewListener) {
        mViewListener = viewListener;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the number of pages; the pages are (re)built from the view listener.
     */
    public void setPageCount(int pageCount) {
        mPageCount = Math.max(0, pageCount);
        mAdapter.notifyDataSetChanged();
        if (mPageCount > 0 && mViewPager.getCurrentItem() >= mPageCount) {
            mViewPager.setCurrentItem(0, false);
        }
    }

    private class CarouselPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mViewListener != null ? mPageCount : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = mViewListener.setViewForPosition(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt whenever the count or the listener changes.
            return POSITION_NONE;
        }
    }
}
