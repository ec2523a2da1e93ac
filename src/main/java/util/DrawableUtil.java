/*
 * Builds ripple, selector, stroke and progress drawables in code from colours and pixel sizes. The
 * selectors share one rule: states are added most specific first and the empty catch-all last.
 * Pressed colours are laid over the base colour, so a translucent pressed colour darkens or tints
 * the fill rather than replacing it.
 */
package util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;

import androidx.core.graphics.ColorUtils;

/**
 * Background drawables built in code. Radii and widths are in px.
 */
public class DrawableUtil {

    /**
     * Shared state sets for the selectors below; STATE_NORMAL is empty, matches every state and is
     * always added last.
     */
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    private static final int[] STATE_NORMAL = {};

    /**
     * A transparent normal colour gives no content layer, so only the ripple draws. The opaque
     * white mask limits the ripple to the drawable's rectangle; only its alpha is used.
     */
    public static Drawable createRippleDrawable(int normalColor, int pressedColor) {
        return new RippleDrawable(ColorStateList.valueOf(pressedColor),
                normalColor == Color.TRANSPARENT ? null : new ColorDrawable(normalColor), new ColorDrawable(Color.WHITE));
    }

    /**
     * Like createRippleDrawable, but the oval mask keeps the ripple inside the oval and any
     * content is an oval of the normal colour.
     */
    public static Drawable createCircleRippleDrawable(int normalColor, int pressedColor) {
        ShapeDrawable mask = new ShapeDrawable(new OvalShape());
        mask.getPaint().setColor(Color.WHITE);
        Drawable content = null;
        if (normalColor != Color.TRANSPARENT) {
            ShapeDrawable oval = new ShapeDrawable(new OvalShape());
            oval.getPaint().setColor(normalColor);
            content = oval;
        }
        return new RippleDrawable(ColorStateList.valueOf(pressedColor), content, mask);
    }

    public static Drawable createSelector(int color, int pressedColor, float radius) {
        // compositeColors lays pressedColor over color; for example 0x33000000 over opaque white
        // gives 0xFFCCCCCC, a light grey.
        Drawable pressed = createRoundRect(radius, ColorUtils.compositeColors(pressedColor, color));
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_PRESSED, pressed);
        // Pressed and selected share one drawable, so a selected item looks the same as a pressed
        // one.
        drawable.addState(STATE_SELECTED, pressed);
        drawable.addState(STATE_NORMAL, createRoundRect(radius, color));
        return drawable;
    }

    public static Drawable createRoundRect(float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * The normal state is only an outline with a transparent fill; when pressed, the whole shape
     * fills with pressedColor and the outline is not drawn.
     */
    public static Drawable createRoundedStroke(float radius, int strokeWidth, int strokeColor, int pressedColor) {
        GradientDrawable normal = new GradientDrawable();
        normal.setCornerRadius(radius);
        normal.setColor(Color.TRANSPARENT);
        normal.setStroke(strokeWidth, strokeColor);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_PRESSED, createRoundRect(radius, pressedColor));
        drawable.addState(STATE_NORMAL, normal);
        return drawable;
    }

    public static Drawable createStrokeRoundRectSelector(float radius, int strokeWidth, int strokeColor,
                                                         int fillColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed fill again lays pressedColor over fillColor; the stroke stays the same in
        // every state.
        Drawable pressed = createStrokeRoundRect(radius, strokeWidth, strokeColor,
                ColorUtils.compositeColors(pressedColor, fillColor));
        drawable.addState(STATE_PRESSED, pressed);
        drawable.addState(STATE_SELECTED, pressed);
        drawable.addState(STATE_NORMAL, createStrokeRoundRect(radius, strokeWidth, strokeColor, fillColor));
        return drawable;
    }

    private static Drawable createStrokeRoundRect(float radius, int strokeWidth, int strokeColor, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /** For SeekBar.setProgressDrawable. */
    public static Drawable createProgressDrawable(int bgColor, int progressColor, float radius) {
        // The bar's level clips this layer horizontally from the start edge, so only the played
        // part of the progress colour shows.
        ClipDrawable progress = new ClipDrawable(createRoundRect(radius, progressColor),
                Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{createRoundRect(radius, bgColor), progress});
        // SeekBar finds its track and progress layers by these two ids.
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }
}
