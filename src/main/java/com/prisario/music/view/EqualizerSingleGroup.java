/*
 * Makes the children inflated into this row act as one-choice buttons. Each child's click comes to
 * onClick, which selects that child, clears the others and then tells the listener the parent, the
 * child and its index. setSelectIndex does the same marking without calling the listener, so code
 * can set the choice silently. Disabling the group disables and dims every child, and clicks are
 * ignored while the group is disabled or when the child is already selected.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row of options of which exactly one is selected. Only user clicks reach the listener.
 */
public class EqualizerSingleGroup extends LinearLayout implements View.OnClickListener {

    private OnSingleSelectListener onSingleSelectListener;

    public EqualizerSingleGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only children present when inflation finishes get the click listener; children added
        // later stay unwired.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
    }

    public void setOnSingleSelectListener(OnSingleSelectListener listener) {
        onSingleSelectListener = listener;
    }

    public void setSelectIndex(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setEnabled(enabled);
            child.setAlpha(enabled ? 1f : 0.4f);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.isSelected() || !isEnabled())
            return;
        int index = indexOfChild(v);
        setSelectIndex(index);
        if (onSingleSelectListener != null)
            onSingleSelectListener.onSingleSelect(this, v, index);
    }

    public interface OnSingleSelectListener {
        void onSingleSelect(ViewGroup parent, View child, int index);
    }
}
