/*
 * Insets RecyclerView items so that grid cells, or list rows, are separated by fixed gaps. For a
 * GridLayoutManager, the span lookup gives each item's column, width in spans and row, and the
 * left and right insets are derived from these. Rows after the first also get a top inset. Other
 * layout managers get only the top gap between consecutive items.
 */
package com.prisario.music.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps between grid cells only. The outer edges get none, because the callers pad the
 * RecyclerView by the same amount.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int horizontal;
    private final int vertical;

    public GridSpacingDecoration(int spacingPx) {
        this(spacingPx, spacingPx);
    }

    public GridSpacingDecoration(int horizontalPx, int verticalPx) {
        this.horizontal = horizontalPx;
        this.vertical = verticalPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Items with no adapter position, such as ones being removed, get no offsets at all.
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            int spanCount = grid.getSpanCount();
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            int spanIndex = lookup.getSpanIndex(position, spanCount);
            int spanSize = lookup.getSpanSize(position);
            int groupIndex = lookup.getSpanGroupIndex(position, spanCount);
            // Each cell gives away its share of the gaps, so all cells keep the same width.
            int left = spanIndex * horizontal / spanCount;
            // Example with 3 spans and 30px: span 0 gets left 0 and right 20, span 1 gets 10 and
            // 10, and span 2 gets 20 and 0. Each cell loses 20px, and every gap adds up to 30px.
            int right = horizontal - (spanIndex + spanSize) * horizontal / spanCount;
            outRect.set(left, groupIndex > 0 ? vertical : 0, right, 0);
        } else {
            outRect.set(0, position > 0 ? vertical : 0, 0, 0);
        }
    }
}
