/*
 * Null-safe view setters for background, visibility, enabled and selected state; a null view is
 * ignored.
 */
package util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Null-safe view helpers.
 */
public class ViewUtils {

    /** Sets the background and keeps the view padding. */
    public static void setBackground(View view, Drawable drawable) {
        if (view == null) {
            return;
        }
        // Padding is saved first because setting a background can replace the view's padding with
        // the drawable's own.
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackground(drawable);
        view.setPadding(left, top, right, bottom);
    }

    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            // visible false gives GONE, which frees the space; setGone is the same switch with the
            // flag reversed.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void setGone(View view, boolean gone) {
        if (view != null) {
            view.setVisibility(gone ? View.GONE : View.VISIBLE);
        }
    }

    public static void setHidden(View view, boolean hidden) {
        if (view != null) {
            // INVISIBLE keeps the view's space in the layout, unlike GONE.
            view.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /** Sets the enabled state on the view and on every child. */
    public static void setEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        // Descendants are visited depth-first, so nested groups change along with their own
        // children.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    public static void setSelected(View view, boolean selected) {
        if (view != null) {
            view.setSelected(selected);
        }
    }
}
