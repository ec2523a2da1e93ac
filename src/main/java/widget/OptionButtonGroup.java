/*
 * Treats every descendant of a layout that carries a given tag as one option in a single-choice
 * group. bindButtons collects the options and makes the group their click listener; a click on an
 * unselected option asks the listener and then marks that option selected and clears all others.
 * Positions are the order in which the depth-first walk finds the options.
 */
package widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the descendants of a layout that carry one tag behave as a single-choice group.
 */
public class OptionButtonGroup implements View.OnClickListener {

    /**
     * Options in layout order; a button's position in this list is the position reported to the
     * listener.
     */
    private final List<View> buttons = new ArrayList<>();
    private OnButtonSelectedListener onButtonSelectedListener;

    public OptionButtonGroup() {
    }

    /** Collects the descendants of root whose tag equals tag, in layout order. */
    public void bindButtons(ViewGroup root, String tag) {
        // Clearing first means binding again replaces the options instead of adding to them.
        buttons.clear();
        collect(root, tag);
        for (View button : buttons)
            button.setOnClickListener(this);
    }

    private void collect(ViewGroup group, String tag) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // tag must not be null. A matching ViewGroup is added and its children are still
            // searched, so nested options come right after it.
            if (tag.equals(child.getTag()))
                buttons.add(child);
            if (child instanceof ViewGroup)
                collect((ViewGroup) child, tag);
        }
    }

    public void setSelectedPosition(int position) {
        // A position outside the list, such as -1, deselects every option.
        for (int i = 0; i < buttons.size(); i++)
            buttons.get(i).setSelected(i == position);
    }

    public void setOnButtonSelectedListener(OnButtonSelectedListener listener) {
        onButtonSelectedListener = listener;
    }

    @Override
    public void onClick(View v) {
        // A second click on the selected option does nothing and calls no listener.
        if (v.isSelected())
            return;
        int position = buttons.indexOf(v);
        // A listener that returns false vetoes the choice, and the old selection stays.
        if (onButtonSelectedListener == null || onButtonSelectedListener.onButtonSelected(v, position))
            setSelectedPosition(position);
    }

    public interface OnButtonSelectedListener {
        boolean onButtonSelected(View button, int position);
    }
}
