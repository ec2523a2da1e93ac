/*
 * Wraps a HolderPagerAdapter in an inner LoopAdapter that repeats its pages LOOP_FACTOR times once
 * there are at least three. It starts the pager in the middle copy, so swipes can run either way
 * for a long time. toRealPosition folds virtual positions back to real ones for the parent pager's
 * listeners, and setCurrentItem turns a real index into the nearest virtual one. Other adapters
 * pass through unchanged.
 */
package com.prisario.music.view.viewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * A ViewPager whose pages cycle: with 3 or more pages the adapter is shown as many virtual
 * copies, and listeners and setCurrentItem use real positions.
 */
public class LoopViewPager extends ViewPager {

    private static final int LOOP_FACTOR = 100;

    private LoopAdapter loopAdapter;

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (loopAdapter != null) {
            // Releasing the old wrapper unregisters its observer, so the previous inner adapter no
            // longer triggers refreshes here.
            loopAdapter.release();
            loopAdapter = null;
        }
        if (adapter instanceof HolderPagerAdapter) {
            loopAdapter = new LoopAdapter((HolderPagerAdapter) adapter);
            super.setAdapter(loopAdapter);
            // Jumping to the middle right after the adapter is set puts real page 0 far from both
            // ends; with 4 pages the middle is virtual index 200 of 400.
            if (loopAdapter.isLooping())
                super.setCurrentItem(loopAdapter.middle(), false);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    protected int toRealPosition(int position) {
        return loopAdapter != null ? loopAdapter.toReal(position) : position;
    }

    @Override
    public void setCurrentItem(int realItem, boolean smooth) {
        if (loopAdapter == null || !loopAdapter.isLooping()) {
            super.setCurrentItem(realItem, smooth);
            return;
        }
        int count = loopAdapter.inner.getCount();
        if (realItem < 0 || realItem >= count) {
            // A virtual index, e.g. from ViewPager's own key and accessibility paging.
            super.setCurrentItem(realItem, smooth);
            return;
        }
        int current = super.getCurrentItem();
        // base is realItem in the copy that holds the current page; for example, with count 4,
        // current 201 (real 1) and realItem 3 give base 203.
        int base = current - current % count + realItem;
        int target = base;
        // Checking the neighbouring copies picks the shortest move: with count 4, current 203 and
        // realItem 0 give base 200 at distance 3, but 204 is only 1 away, so the pager steps
        // forward across the wrap.
        if (Math.abs(base - count - current) < Math.abs(target - current))
            target = base - count;
        if (Math.abs(base + count - current) < Math.abs(target - current))
            target = base + count;
        // If the nearest copy falls outside the virtual range, realItem's index in the middle copy
        // is used instead.
        if (target < 0 || target >= loopAdapter.getCount())
            target = loopAdapter.middle() + realItem;
        super.setCurrentItem(target, smooth);
    }

    private class LoopAdapter extends PagerAdapter {
        final HolderPagerAdapter inner;
        private int lastCount;
        /**
         * Routes inner adapter changes into this wrapper's own notifyDataSetChanged, so the pager
         * refreshes and recentres when needed.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };

        LoopAdapter(HolderPagerAdapter inner) {
            this.inner = inner;
            lastCount = inner.getCount();
            inner.registerDataSetObserver(observer);
        }

        void release() {
            inner.unregisterDataSetObserver(observer);
        }

        boolean isLooping() {
            return inner.getCount() >= 3;
        }

        int middle() {
            // LOOP_FACTOR / 2 is integer division, giving 50, so the middle copy starts at 50
            // times the real count.
            return inner.getCount() * (LOOP_FACTOR / 2);
        }

        int toReal(int position) {
            // The remainder maps every copy to the same real page; with count 5, virtual index 253
            // is real page 3.
            return isLooping() ? position % inner.getCount() : position;
        }

        @Override
        public void notifyDataSetChanged() {
            // super runs before lastCount is updated, so during the pager's refresh
            // getItemPosition still sees the old count and drops every page when the count has
            // changed.
            super.notifyDataSetChanged();
            int count = inner.getCount();
            // A change of count alters the virtual layout, so the pager recentres on page 0 of the
            // middle copy; a change to content only keeps the current position.
            if (count != lastCount) {
                lastCount = count;
                if (isLooping())
                    LoopViewPager.super.setCurrentItem(middle(), false);
            }
        }

        @Override
        public int getCount() {
            int count = inner.getCount();
            // Fewer than three pages are shown once, with no copies.
            return count >= 3 ? count * LOOP_FACTOR : count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Both instantiate and destroy convert to real positions, so the inner adapter's
            // holders only ever record real indices.
            return inner.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            inner.destroyItem(container, toReal(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return inner.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            if (inner.getCount() != lastCount)
                return POSITION_NONE;
            return inner.getItemPosition(object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            inner.startUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            inner.setPrimaryItem(container, toReal(position), object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            inner.finishUpdate(container);
        }
    }
}
