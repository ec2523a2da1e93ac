/*
 * Wraps another drawable and recolours it. draw() paints the wrapped drawable into an offscreen
 * layer, then fills the bounds with the tint using SRC_ATOP, which covers only pixels the wrapped
 * drawable already drew. Bounds, alpha and colour filter pass through to the wrapped drawable. A
 * null wrapped drawable makes this one draw nothing.
 */
package skin;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a drawable, then paints the tint colour over its shape only. The tint alpha decides how
 * much of the drawable shows through.
 */
public class TintDrawable extends Drawable {

    private final Drawable wrapped;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int tintColor;

    public TintDrawable(Drawable wrapped) {
        this.wrapped = wrapped;
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    public void setTintColor(int argb) {
        tintColor = argb;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (wrapped == null) {
            return;
        }
        Rect bounds = getBounds();
        // The layer confines the SRC_ATOP pass to the wrapped drawable's pixels; drawing straight
        // onto the canvas would also tint whatever lies underneath.
        int save = canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, null);
        wrapped.draw(canvas);
        paint.setColor(tintColor);
        canvas.drawRect(bounds, paint);
        canvas.restoreToCount(save);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (wrapped != null) {
            // Keeps the wrapped drawable the same size, because it draws at its own bounds, not at
            // this drawable's.
            wrapped.setBounds(bounds);
        }
    }

    /**
     * Alpha and colour filter reach only the wrapped drawable, never the tint paint, so the tint
     * keeps its own alpha.
     */
    @Override
    public void setAlpha(int alpha) {
        if (wrapped != null) {
            wrapped.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (wrapped != null) {
            wrapped.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return wrapped == null ? android.graphics.PixelFormat.TRANSPARENT : wrapped.getOpacity();
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 is the Drawable convention for having no intrinsic size.
        return wrapped == null ? -1 : wrapped.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return wrapped == null ? -1 : wrapped.getIntrinsicHeight();
    }
}
