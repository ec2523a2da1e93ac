/*
 * Builds colour state lists and state-list drawables for selected, checked, focused, pressed and
 * disabled looks. Each builder lists its specific state sets first and the empty set last, because
 * the first set that matches wins and the empty set matches every state. The drawable loader
 * mutates what it loads, so changing one returned drawable leaves other users of the same resource
 * alone.
 */
package util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Colour state lists and state drawables. A ColorStateList takes the first matching state set.
 */
public class ColorStates {

    /**
     * Single-state sets; the minus sign in STATE_DISABLED makes the set match only when
     * state_enabled is absent.
     */
    public static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    public static final int[] STATE_DISABLED = {-android.R.attr.state_enabled};
    public static final int[] STATE_ENABLED = {android.R.attr.state_enabled};

    /**
     * Selected, checked and activated all give the selected colour, so one list serves views that
     * use any of those three flags. Any other view falls through to the empty set and gets normal.
     */
    public static ColorStateList createSelected(int normal, int selected) {
        return new ColorStateList(new int[][]{
                {android.R.attr.state_selected},
                {android.R.attr.state_checked},
                {android.R.attr.state_activated},
                {}
        }, new int[]{selected, selected, selected, normal});
    }

    /**
     * Disabled comes first, so a view that is both disabled and selected shows the disabled
     * colour, not the selected one.
     */
    public static ColorStateList createTextColors(int normal, int selected, int disabled) {
        return new ColorStateList(new int[][]{
                {-android.R.attr.state_enabled},
                {android.R.attr.state_selected},
                {android.R.attr.state_checked},
                {}
        }, new int[]{disabled, selected, selected, normal});
    }

    public static ColorStateList createFocusedColors(int normal, int focused) {
        return new ColorStateList(new int[][]{
                {android.R.attr.state_focused},
                {}
        }, new int[]{focused, normal});
    }

    /**
     * Pressed is added before the empty set; in the other order the catch-all would match first
     * and the pressed colour would never show.
     */
    public static Drawable createPressedDrawable(int normal, int pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressed));
        drawable.addState(new int[]{}, new ColorDrawable(normal));
        return drawable;
    }

    /** res[0] is the normal drawable, res[1] the selected one. */
    public static Drawable createStateDrawable(Context context, int[] res) {
        StateListDrawable drawable = new StateListDrawable();
        // res needs at least two entries: index 1 is read here for the selected state and index 0
        // below for the fallback.
        drawable.addState(new int[]{android.R.attr.state_selected}, load(context, res[1]));
        drawable.addState(new int[]{}, load(context, res[0]));
        return drawable;
    }

    /**
     * The drawable is mutated so that later tinting or alpha changes do not reach other drawables
     * loaded from the same resource; a missing drawable gives null.
     */
    private static Drawable load(Context context, int resId) {
        Drawable drawable = AppCompatResources.getDrawable(context, resId);
        return drawable == null ? null : drawable.mutate();
    }
}
