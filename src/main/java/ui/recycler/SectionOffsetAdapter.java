/*
 * Computes for each adapter position a start offset plus a total content height, so a scroll
 * position can be read or set as a fraction of the scrollable range. The value getSpanSizeForType
 * returns for a view type is used as the height each item of that type adds. An internal data
 * observer rebuilds the table on attach, full changes, inserts and removals, picking a grid or
 * linear helper from the RecyclerView's layout manager, and the optional listener receives each
 * new helper. getScrollFraction and scrollToFraction delegate to the current helper.
 */
package ui.recycler;

import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SectionOffsetAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private OnOffsetChangedListener offsetListener;
    private OffsetHelper offsetHelper;
    private RecyclerView recyclerView;

    /**
     * Registered while attached; through AdapterChangeObserver, full changes, inserts and removals
     * all rebuild the offsets.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new AdapterChangeObserver() {
        @Override
        public void onChanged() {
            rebuildOffsets();
        }
    };

    public SectionOffsetAdapter() {
    }

    protected abstract int getSpanSizeForType(int viewType);

    public interface OnOffsetChangedListener {
        void onOffsetsChanged(OffsetHelper offsetHelper);
    }

    public static abstract class OffsetHelper {
        protected int totalHeight;
        protected final RecyclerView recyclerView;
        protected final LinearLayoutManager layoutManager;
        protected final SectionOffsetAdapter<?> adapter;
        /**
         * offsets[i] is where item i starts, in the same units as the values from
         * getSpanSizeForType.
         */
        protected int[] offsets;

        public OffsetHelper(RecyclerView recyclerView, LinearLayoutManager layoutManager, SectionOffsetAdapter<?> adapter) {
            this.recyclerView = recyclerView;
            this.layoutManager = layoutManager;
            this.adapter = adapter;
        }

        final void computeOffsets() {
            int itemCount = this.adapter.getItemCount();
            // A new array sized to the current item count, with the total reset, so a rebuild
            // never mixes in stale entries.
            this.offsets = new int[itemCount];
            this.totalHeight = 0;
            // Caches by view type so getSpanSizeForType runs once per distinct type in each
            // rebuild.
            SparseIntArray spanSizeCache = new SparseIntArray();
            for (int i = 0; i < itemCount; i++) {
                int viewType = this.adapter.getItemViewType(i);
                int spanSize;

                int cacheIndex = spanSizeCache.indexOfKey(viewType);
                if (cacheIndex >= 0) {
                    spanSize = spanSizeCache.valueAt(cacheIndex);
                } else {
                    spanSize = this.adapter.getSpanSizeForType(viewType);
                    spanSizeCache.put(viewType, spanSize);
                }

                assignOffset(i, viewType, itemCount, spanSize);

            }
        }

        protected abstract void assignOffset(int position, int viewType, int itemCount, int spanSize);

        public int getTotalHeight() {
            return this.totalHeight;
        }

        public float getScrollFraction() {
            if (this.offsets == null) return 0f;
            int height = this.recyclerView.getHeight();
            // Returns 0 when the view has no height yet or the content fits, which also keeps the
            // divisor below positive.
            if (height == 0 || this.totalHeight <= height) return 0f;
            int firstVisible = this.layoutManager.findFirstVisibleItemPosition();
            if (firstVisible < 0 || firstVisible >= this.offsets.length) return 0f;
            int offset = this.offsets[firstVisible];
            View firstChild = this.layoutManager.getChildAt(0);
            if (firstChild != null) {
                // getTop of the first child is zero or negative when it is partly scrolled off, so
                // subtracting it adds the hidden part.
                offset -= firstChild.getTop();
            }
            // With total 2000, view height 800, the first visible item at 600 and its top at -50,
            // the result is 650 / 1200, about 0.54.
            return (float) offset / (float) (this.totalHeight - height);
        }

        public void scrollToFraction(float fraction) {
            if (this.offsets == null) return;
            int height = this.recyclerView.getHeight();
            if (height == 0 || this.totalHeight <= height) return;
            int targetOffset = (int) (fraction * (this.totalHeight - height));
            int targetPosition = -1;
            // Finds the first item starting at or after the target; if none does, the last item is
            // used.
            for (int i = 0; i < this.offsets.length; i++) {
                if (this.offsets[i] >= targetOffset) {
                    targetPosition = i;
                    break;
                }
            }
            if (targetPosition == -1) targetPosition = this.offsets.length - 1;
            // With offsets 0, 100, 200, 300, total 400 and view height 200, fraction 0.6 targets
            // 120; item 2 is chosen and placed 80 below the top, leaving 120 scrolled.
            int offset = Math.abs(this.offsets[targetPosition] - targetOffset);
            this.layoutManager.scrollToPositionWithOffset(targetPosition, offset);
        }
    }

    /**
     * Discards the old helper and builds a new one, so the row tracking in GridOffsetHelper starts
     * from zero on each rebuild.
     */
    private void rebuildOffsets() {
        if (this.offsetHelper != null) {
            this.offsetHelper = null;
        }
        if (this.recyclerView == null) return;
        RecyclerView.LayoutManager rvLayoutManager = this.recyclerView.getLayoutManager();
        OffsetHelper helper;
        // GridLayoutManager extends LinearLayoutManager, so it must be tested first or a grid
        // would get the linear helper.
        if (rvLayoutManager instanceof GridLayoutManager) {
            helper = new GridOffsetHelper(this.recyclerView, (GridLayoutManager) rvLayoutManager, this);
        } else if (rvLayoutManager instanceof LinearLayoutManager) {
            helper = new LinearOffsetHelper(this.recyclerView, (LinearLayoutManager) rvLayoutManager, this);
        } else {
            // Any other layout manager leaves no helper, so the fraction stays 0, scrolling does
            // nothing and the listener is not called.
            return;
        }
        this.offsetHelper = helper;
        this.offsetHelper.computeOffsets();

        if (this.offsetListener != null) {
            this.offsetListener.onOffsetsChanged(this.offsetHelper);
        }
    }

    public float getScrollFraction() {
        return this.offsetHelper == null ? 0 : this.offsetHelper.getScrollFraction();
    }

    public void refreshOffsets() {
        // Rebuilds only while attached and after a helper has been built.
        if (this.recyclerView == null || this.offsetHelper == null) return;
        this.rebuildOffsets();
    }

    public void scrollToFraction(float fraction) {
        if (this.offsetHelper == null) return;
        this.offsetHelper.scrollToFraction(fraction);
    }

    public void setOffsetListener(OnOffsetChangedListener offsetListener) {
        this.offsetListener = offsetListener;
        // A listener set after the first build receives the current helper at once.
        if (offsetListener != null && this.offsetHelper != null) {
            offsetListener.onOffsetsChanged(this.offsetHelper);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registering the same observer twice throws, so each attach needs the matching detach
        // before the next.
        this.registerAdapterDataObserver(this.dataObserver);
        this.recyclerView = recyclerView;
        this.rebuildOffsets();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.unregisterAdapterDataObserver(this.dataObserver);
        this.recyclerView = null;
    }

    private static class GridOffsetHelper extends OffsetHelper {
        private final int spanCount;
        private final GridLayoutManager.SpanSizeLookup spanSizeLookup;
        private int currentSpan;

        public GridOffsetHelper(RecyclerView recyclerView, GridLayoutManager layoutManager, SectionOffsetAdapter<?> adapter) {
            super(recyclerView, layoutManager, adapter);
            this.spanCount = layoutManager.getSpanCount();
            this.spanSizeLookup = layoutManager.getSpanSizeLookup();
        }

        @Override
        public void assignOffset(int position, int viewType, int itemCount, int spanSize) {
            // Without a lookup each item counts as one span.
            int effectiveSpan = this.spanSizeLookup == null ? 1 : this.spanSizeLookup.getSpanSize(position);
            // An item that does not fit in the current row opens a new one: the running total
            // grows by this item's height and the item starts there.
            if (this.currentSpan + effectiveSpan > this.spanCount) {
                this.currentSpan = effectiveSpan;
                this.totalHeight += spanSize;
                this.offsets[position] = this.totalHeight;
            } else {
                this.currentSpan += effectiveSpan;
                this.offsets[position] = this.totalHeight;
            }

            // After the last item, the height of the unfinished row, taken from that item, is
            // added. With 2 spans and 3 items of height 100 and one span each, offsets are 0, 0,
            // 100 and the total is 200.
            if (position == itemCount - 1 && this.currentSpan > 0) {
                this.totalHeight += spanSize;
            }
        }
    }

    private static class LinearOffsetHelper extends OffsetHelper {
        public LinearOffsetHelper(RecyclerView recyclerView, LinearLayoutManager layoutManager, SectionOffsetAdapter<?> adapter) {
            super(recyclerView, layoutManager, adapter);
        }

        @Override
        protected void assignOffset(int position, int viewType, int itemCount, int spanSize) {
            // Each item starts where the previous ones end; heights 100, 50, 50 give offsets 0,
            // 100, 150 and a total of 200.
            this.offsets[position] = this.totalHeight;
            this.totalHeight += spanSize;
        }
    }
}
