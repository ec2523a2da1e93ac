/*
 * Adapts view holders to PagerAdapter. instantiateItem takes a holder from a small pool or asks
 * the subclass for one, sets its position, binds it and adds its view. destroyItem removes the
 * view and returns the holder to the pool. The holders list tracks what is live, and both
 * notifyDataSetChanged and getItemPosition rebind live holders that needsUpdate reports stale, so
 * refreshed pages keep their views instead of being recreated.
 */
package com.prisario.music.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter built on view holders: pages are created once, recycled when destroyed, and
 * rebound when their data goes stale.
 */
public abstract class HolderPagerAdapter extends PagerAdapter {

    /**
     * At most three destroyed holders are kept for reuse; destroyItem drops any beyond that.
     */
    private static final int POOL_SIZE = 3;

    private final List<Holder> holders = new ArrayList<>();
    private final List<Holder> pool = new ArrayList<>();

    public HolderPagerAdapter() {
    }

    @Override
    public abstract int getCount();

    /** True when the holder shows stale data for its position. */
    public abstract boolean needsUpdate(Holder holder);

    public abstract void onBindHolder(Holder holder);

    public abstract Holder onCreateHolder(int position);

    /** The live (instantiated) holders. */
    public List<Holder> getHolders() {
        return holders;
    }

    @Override
    public void notifyDataSetChanged() {
        int count = getCount();
        for (Holder holder : holders) {
            // Holders past the new count are skipped here; getItemPosition later reports them as
            // POSITION_NONE so the pager destroys them.
            if (holder.position < count && needsUpdate(holder))
                onBindHolder(holder);
        }
        super.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Taking the last pooled holder means onCreateHolder sees the position only for new
        // holders; the position is set and bound in both cases.
        Holder holder = pool.isEmpty() ? onCreateHolder(position) : pool.remove(pool.size() - 1);
        holder.position = position;
        onBindHolder(holder);
        container.addView(holder.itemView);
        holders.add(holder);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Holder holder = (Holder) object;
        container.removeView(holder.itemView);
        holders.remove(holder);
        if (pool.size() < POOL_SIZE)
            pool.add(holder);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Holder) object).itemView == view;
    }

    @Override
    public int getItemPosition(Object object) {
        Holder holder = (Holder) object;
        // Rebinding in place and answering POSITION_UNCHANGED keeps in-range pages from being
        // destroyed and recreated.
        if (holder.position >= getCount())
            return POSITION_NONE;
        if (needsUpdate(holder))
            onBindHolder(holder);
        return POSITION_UNCHANGED;
    }

    public static class Holder {
        public final View itemView;
        int position;

        public Holder(View itemView) {
            this.itemView = itemView;
        }

        public int getPosition() {
            return position;
        }
    }
}
