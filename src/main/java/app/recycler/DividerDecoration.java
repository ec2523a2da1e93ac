/*
 * Draws a divider sizePx thick beneath each row except the last adapter position. getItemOffsets
 * reserves that gap under the row, and onDraw paints a rectangle into it with the same position
 * rule. DividerBuilder collects the colour, size and inset before building the decoration.
 */
package app.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A coloured line below every row but the last, inset at the start and end.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Divider thickness in pixels. It is used both as the bottom offset and as the height of the
     * painted rectangle, so the line fills exactly the reserved gap.
     */
    private final int sizePx;
    /**
     * Inset in pixels, applied only on the start side (left in LTR, right in RTL).
     */
    private final int paddingPx;
    private final Paint paint = new Paint();

    /**
     * Package-private, so code outside this package creates instances through DividerBuilder.
     */
    DividerDecoration(int color, int sizePx, int paddingPx) {
        this.sizePx = sizePx;
        this.paddingPx = paddingPx;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // With 5 items, positions 0 to 3 get the gap and position 4 gets none. A view with
        // NO_POSITION, such as a row being removed, also gets none.
        if (position != RecyclerView.NO_POSITION && position < count - 1) {
            outRect.set(0, 0, 0, sizePx);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        boolean rtl = ViewCompat.getLayoutDirection(parent) == ViewCompat.LAYOUT_DIRECTION_RTL;
        // With width 400, no parent padding and paddingPx 16, LTR draws from 16 to 400 and RTL
        // draws from 0 to 384.
        int left = parent.getPaddingLeft() + (rtl ? 0 : paddingPx);
        int right = parent.getWidth() - parent.getPaddingRight() - (rtl ? paddingPx : 0);
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // This is the same rule as getItemOffsets, so a line is drawn only where a gap was
            // reserved.
            if (position == RecyclerView.NO_POSITION || position >= count - 1) {
                continue;
            }
            // Adding translationY makes the line follow a row while it animates or is dragged.
            int top = child.getBottom() + Math.round(child.getTranslationY());
            canvas.drawRect(left, top, right, top + sizePx, paint);
        }
    }

    public static class DividerBuilder {
        private final Context context;
        private int color;
        /**
         * Defaults are 1 px thick with no inset. The colour stays 0 (fully transparent) unless a
         * setter is called.
         */
        private int size = 1;
        private int padding;

        public DividerBuilder(Context context) {
            this.context = context;
        }

        public DividerBuilder setColorRes(int colorRes) {
            color = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public DividerBuilder setColor(int color) {
            this.color = color;
            return this;
        }

        public DividerBuilder setSize(int px) {
            size = px;
            return this;
        }

        public DividerBuilder setPadding(int px) {
            padding = px;
            return this;
        }

        public DividerDecoration build() {
            return new DividerDecoration(color, size, padding);
        }
    }
}
