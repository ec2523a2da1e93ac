/*
 * Draws a row of white dots, one per page of the bound pager's adapter, and dims every dot except
 * the current page. setViewPager moves a page listener and an adapter observer from the old pager
 * to the new one, then rebuilds the dots. Later page selections only change alpha, while adapter
 * changes rebuild every dot. The adapter is read only when setViewPager runs, so the pager must
 * already have its adapter at that point for adapter changes to reach the dots.
 */
package com.prisario.music.view.viewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * One dot per page of a ViewPager, the current one highlighted.
 */
public class CircleIndicator extends LinearLayout {

    private ViewPager viewPager;
    private final int dotSize;
    private final int dotMargin;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateSelection();
        }
    };

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            createDots();
        }
    };

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        // Dots are 6 dp wide with 2 dp on each side; at density 2.0 that gives 12 px dots with 8
        // px between neighbours.
        dotSize = (int) (6 * density);
        dotMargin = (int) (2 * density);
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaching from the previous pager and its adapter first stops the old pager from driving
        // these dots.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
            if (this.viewPager.getAdapter() != null)
                this.viewPager.getAdapter().unregisterDataSetObserver(dataObserver);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageListener);
            if (viewPager.getAdapter() != null)
                viewPager.getAdapter().registerDataSetObserver(dataObserver);
        }
        createDots();
    }

    private void createDots() {
        // Rebuilding from scratch keeps the dot count equal to the adapter count; with no pager or
        // no adapter the row stays empty.
        removeAllViews();
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(0xFFFFFFFF);
            dot.setBackground(drawable);
            LayoutParams lp = new LayoutParams(dotSize, dotSize);
            lp.leftMargin = dotMargin;
            lp.rightMargin = dotMargin;
            addView(dot, lp);
        }
        updateSelection();
    }

    private void updateSelection() {
        // With no pager the index -1 matches no dot, so every dot is half transparent.
        int current = viewPager != null ? viewPager.getCurrentItem() : -1;
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setAlpha(i == current ? 1f : 0.5f);
    }
}
