/*
 * Draws a list of items as a vertical wheel driven by a single scrollOffset in pixels. During a
 * drag, touch events move the offset directly; for a fling or a short snap they hand it to an
 * OverScroller. computeScroll copies the scroller's position back each frame and, once motion
 * stops, snaps to the nearest row and then reports the result. The listener hears when scrolling
 * starts, each time a new row passes the centre, when the selection changes and when scrolling
 * ends. onDraw renders only the rows near the offset, shrinking and fading them with distance from
 * the centre.
 */
package com.prisario.music.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

import widget.OnWheelChangedListener;

/**
 * A vertical picker wheel. It is dragged or flung and settles on the nearest row; rows away from
 * the centre are drawn smaller and fainter. A cyclic wheel wraps past its ends.
 */
public class WheelView extends View {

    /**
     * Length in milliseconds of the snap animation started by settleTo.
     */
    private static final int SETTLE_DURATION = 250;
    /**
     * A cyclic wheel may scroll this many pixels either side of zero; onSettled later pulls the
     * offset back to the selected row's own position.
     */
    private static final int CYCLIC_RANGE = 1000000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final float textSize;
    private final float density;
    private VelocityTracker velocityTracker;

    private final List<Object> items = new ArrayList<>();
    private boolean cyclic;
    private int visibleItemCount = 5;
    private int textColor = 0x80FFFFFF;
    private int selectedTextColor = Color.WHITE;
    private int indicatorColor = 0x33FFFFFF;

    private int itemHeight;
    /** Scroll position in pixels: row k is centred when scrollOffset == k * itemHeight. */
    private int scrollOffset;
    /**
     * selectedIndex is the last settled item; changingIndex is the item last seen at the centre
     * during motion, so each new row is reported only once.
     */
    private int selectedIndex;
    private int changingIndex;
    /**
     * scrolling lasts from the start of a drag or tap until onSettled reports the end; settling is
     * true while a snap runs, which tells computeScroll that the next stop is final.
     */
    private boolean scrolling;
    private boolean settling;
    private float lastY;
    private float downY;
    /**
     * Also set when a touch interrupts a running animation, so the finger takes over without a
     * slop check.
     */
    private boolean dragging;

    private OnWheelChangedListener listener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        density = getResources().getDisplayMetrics().density;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Copies the items and resets the wheel to the first item with any animation stopped; later
     * changes to data do not reach the wheel, and no listener is called.
     */
    public void setData(List<?> data) {
        items.clear();
        if (data != null)
            items.addAll(data);
        scroller.forceFinished(true);
        selectedIndex = 0;
        changingIndex = 0;
        scrollOffset = 0;
        invalidate();
    }

    public void setDefaultPosition(int position) {
        if (position < 0 || position >= items.size())
            return;
        scroller.forceFinished(true);
        selectedIndex = position;
        changingIndex = position;
        // Before the first layout itemHeight is 0, so the offset becomes 0; onSizeChanged then
        // rebuilds it from selectedIndex.
        scrollOffset = position * itemHeight;
        invalidate();
    }

    public void setCyclicEnabled(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        this.listener = listener;
    }

    /** The item at the centre row. */
    public Object getCurrentItem() {
        if (items.isEmpty())
            return null;
        return items.get(centreIndex());
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    public void setVisibleItemCount(int count) {
        // An even count is raised to the next odd one so a row sits exactly at the centre: 4
        // becomes 5, and 0 or less becomes 1.
        visibleItemCount = Math.max(1, count % 2 == 0 ? count + 1 : count);
        requestLayout();
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    private int centreRow() {
        // The row nearest the offset, rounded: with itemHeight 60, offset 95 gives row 2 and
        // offset 85 gives row 1. Before layout it falls back to the selected index.
        return itemHeight == 0 ? selectedIndex : Math.round((float) scrollOffset / itemHeight);
    }

    private int wrap(int row) {
        int n = items.size();
        // Adding n before the second remainder keeps negative rows in range, so with 5 items row
        // -1 maps to 4; n is the divisor, so there must be at least one item.
        return ((row % n) + n) % n;
    }

    private int centreIndex() {
        int row = centreRow();
        if (cyclic)
            return wrap(row);
        // A non-cyclic wheel clamps to the first or last item, so an offset past either end still
        // names a real item.
        return Math.max(0, Math.min(row, items.size() - 1));
    }

    private int minOffset() {
        return cyclic ? -CYCLIC_RANGE : 0;
    }

    private int maxOffset() {
        return cyclic ? CYCLIC_RANGE : Math.max(0, (items.size() - 1) * itemHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each row wants 2.2 times the text size, so 5 rows at 50 px text ask for 550 px plus
        // padding; resolveSize lets the parent's spec limit or override both sizes.
        int wantedHeight = (int) (textSize * 2.2f) * visibleItemCount + getPaddingTop() + getPaddingBottom();
        int wantedWidth = (int) (textSize * 3) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The row height comes from the actual height and is at least 1, so later divisions by
        // itemHeight stay defined; the offset is rebuilt so the selected item stays centred.
        itemHeight = Math.max(1, (h - getPaddingTop() - getPaddingBottom()) / visibleItemCount);
        scroller.forceFinished(true);
        scrollOffset = selectedIndex * itemHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty() || !isEnabled())
            return false;
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touching during an animation stops it and counts as a drag at once, so lifting
                // the finger snaps to the nearest row instead of acting as a tap.
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                    dragging = true;
                } else {
                    dragging = false;
                }
                settling = false;
                downY = event.getY();
                lastY = downY;
                // The parent may not take over the gesture until releaseTracker allows it again.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // The finger must move more than the touch slop before the wheel moves, so a small
                // wobble still counts as a tap.
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    startScrolling();
                }
                if (dragging) {
                    // Moving the finger down lowers the offset, which brings earlier rows to the
                    // centre.
                    scrollBy(-(int) (event.getY() - lastY));
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Velocity is measured in pixels per second and capped at the system maximum.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getYVelocity();
                if (dragging && Math.abs(velocity) > minFlingVelocity) {
                    // The fling stays within the offset limits; when it ends, computeScroll snaps
                    // it to a row.
                    scroller.fling(0, scrollOffset, 0, -(int) velocity, 0, 0, minOffset(), maxOffset());
                    postInvalidateOnAnimation();
                } else if (!dragging) {
                    // A tap on a row above or below the centre moves the wheel there.
                    int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    startScrolling();
                    settleTo(centreRow() + rows);
                } else {
                    // A slow release after a drag snaps to whichever row is nearest.
                    settleTo(centreRow());
                }
                releaseTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                settleTo(centreRow());
                releaseTracker();
                return true;
        }
        return false;
    }

    private void releaseTracker() {
        dragging = false;
        // Gives gesture interception back to the parent and recycles the tracker, so the next
        // touch obtains a fresh one.
        getParent().requestDisallowInterceptTouchEvent(false);
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void startScrolling() {
        // The start is reported once per scroll, however many drags or flings it contains, until
        // onSettled clears scrolling.
        if (!scrolling) {
            scrolling = true;
            if (listener != null)
                listener.onWheelScrollStarted(this);
        }
    }

    private void scrollBy(int dy) {
        // The offset is clamped to its limits, so a non-cyclic wheel stops at its first and last
        // rows.
        scrollOffset = Math.max(minOffset(), Math.min(scrollOffset + dy, maxOffset()));
        checkChanging();
        invalidate();
    }

    private void settleTo(int row) {
        if (!cyclic)
            row = Math.max(0, Math.min(row, items.size() - 1));
        settling = true;
        // The snap runs from the current offset to the row's exact offset; cyclic rows are not
        // wrapped here, so the wheel keeps moving the short way.
        scroller.startScroll(0, scrollOffset, 0, row * itemHeight - scrollOffset, SETTLE_DURATION);
        postInvalidateOnAnimation();
    }

    private void checkChanging() {
        int index = centreIndex();
        if (index != changingIndex) {
            changingIndex = index;
            if (listener != null) {
                // Both calls fire once for each row that crosses the centre, whether the wheel
                // moves by drag, fling or snap.
                listener.vibrate();
                listener.onWheelValueChanging(this, index);
            }
        }
    }

    @Override
    public void computeScroll() {
        // While the finger controls the offset, animation frames are ignored.
        if (dragging)
            return;
        // Each frame copies the scroller's position and keeps redrawing until the scroller
        // finishes.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            checkChanging();
            postInvalidateOnAnimation();
            if (!scroller.isFinished())
                return;
        } else if (!scrolling) {
            return;
        }
        // A finished fling is followed by a snap to the nearest row, and only the end of that snap
        // calls onSettled.
        if (!settling) {
            settleTo(centreRow());
            return;
        }
        onSettled();
    }

    private void onSettled() {
        settling = false;
        if (!scrolling)
            return;
        scrolling = false;
        int index = centreIndex();
        // A cyclic wheel is brought back near zero so the offset never runs out of range.
        scrollOffset = index * itemHeight;
        // The value-changed call fires only when the settled item differs from the previous one,
        // while the finished call fires for every completed scroll.
        if (index != selectedIndex) {
            selectedIndex = index;
            if (listener != null)
                listener.onWheelValueChanged(this, index);
        }
        if (listener != null)
            listener.onWheelScrollFinished(this, index);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty() || itemHeight == 0)
            return;
        float centreY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centreX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        int half = visibleItemCount / 2;
        // One spare row is drawn on each side so rows entering or leaving the edges appear while
        // partly visible; with 5 visible rows, itemHeight 60 and offset 150, rows -1 to 6 are
        // visited.
        int first = (int) Math.floor((float) scrollOffset / itemHeight) - half - 1;
        int last = first + visibleItemCount + 2;
        // At half+1 rows from the centre, a row reaches its smallest and faintest: text at 70
        // percent of full size and alpha at 30 percent of the colour's own.
        float maxDistance = itemHeight * (half + 1);
        for (int row = first; row <= last; row++) {
            int index;
            if (cyclic) {
                index = wrap(row);
            } else if (row < 0 || row >= items.size()) {
                continue;
            } else {
                index = row;
            }
            float dy = row * itemHeight - scrollOffset;
            float fraction = Math.min(1f, Math.abs(dy) / maxDistance);
            paint.setTextSize(textSize * (1f - 0.3f * fraction));
            // Only the row within half a row of the centre uses the selected colour, and the
            // indicator lines mark that same band.
            paint.setColor(Math.abs(dy) < itemHeight / 2f ? selectedTextColor : textColor);
            paint.setAlpha((int) (Color.alpha(paint.getColor()) * (1f - 0.7f * fraction)));
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Subtracting half the sum of ascent and descent centres the glyphs on the row's
            // position instead of putting the baseline there.
            float baseline = centreY + dy - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(String.valueOf(items.get(index)), centreX, baseline, paint);
        }
        if (Color.alpha(indicatorColor) != 0) {
            paint.setColor(indicatorColor);
            paint.setStrokeWidth(density);
            float top = centreY - itemHeight / 2f;
            float bottom = centreY + itemHeight / 2f;
            canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, paint);
            canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, paint);
        }
    }
}
