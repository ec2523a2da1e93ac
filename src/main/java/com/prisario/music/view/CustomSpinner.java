/*
 * Text view that acts as a drop-down: it shows the chosen entry of a string array with an arrow
 * drawable at its end and opens a list popup of all entries when tapped. entries and selectedIndex
 * together decide the text through updateText, and a pick in the popup writes selectedIndex back
 * before notifying the click listener. setCustomText puts arbitrary text in place of an entry by
 * setting selectedIndex to -1, which later updateText calls leave alone. Opening the popup needs
 * the view's context to be a BaseActivity.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.prisario.music.activity.base.BaseActivity;

import res.DrawableUtils;
import popup.ActivityListPopup;
import popup.MenuItem2;

import theme.ThemeConfig;

import androidx.core.math.MathUtils;

import java.util.ArrayList;
import java.util.List;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import util.ListUtil;
import util.DensityUtils;

public class CustomSpinner extends AppCompatTextView implements View.OnClickListener {
    private String[] entries;
    /**
     * Starts at 0, so setEntries alone displays the first entry; -1 marks custom text.
     */
    private int selectedIndex;
    private AdapterView.OnItemClickListener onItemClickListener;
    private SpinnerPopup popup;
    private Drawable arrowDrawable;

    public CustomSpinner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setOnClickListener(this);
        Drawable drawable = DrawableUtils.getDrawable(getContext(), R.drawable.vector_arrow_drop_down);
        if (drawable != null) {
            // Wrapped so setTextColor can tint the arrow later.
            arrowDrawable = DrawableCompat.wrap(drawable);
            setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
        }
    }

    private void updateText() {
        // Custom text from setCustomText stays until a real index is selected.
        if (selectedIndex == -1)
            return;
        // No entries, or an index outside them, blanks the text instead of throwing.
        if (entries == null || selectedIndex < 0 || selectedIndex >= entries.length) {
            setText("");
        } else {
            setText(entries[selectedIndex]);
        }
    }

    public int getSelection() {
        // Returns -1 while custom text is shown.
        return selectedIndex;
    }

    @Override
    public void onClick(View v) {
        // With no entries there is nothing to list, so taps are ignored. The popup is kept in a
        // field so detaching can dismiss it; the cast fails if the context is not a BaseActivity.
        if (entries == null)
            return;
        (popup = new SpinnerPopup((BaseActivity) getContext())).show(v);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismisses a popup still open when the view leaves the window.
        if (popup != null) {
            popup.dismiss();
        }
    }

    public void setCustomText(String text) {
        selectedIndex = -1;
        setText(text);
    }

    public void setEntries(String[] entries) {
        this.entries = entries;
        updateText();
    }

    public void setEntriesResourceId(int resourceId) {
        setEntries(getContext().getResources().getStringArray(resourceId));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setSelection(int index) {
        // Any int is accepted: updateText shows empty text for out-of-range values and leaves the
        // text unchanged for -1.
        selectedIndex = index;
        updateText();
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // Tints the arrow to match the text color; before the arrow exists only the text color
        // changes.
        if (arrowDrawable != null) {
            DrawableCompat.setTint(arrowDrawable, color);
            setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
        }
    }

    private class SpinnerPopup extends ActivityListPopup<BaseActivity> {

        public SpinnerPopup(BaseActivity activity) {
            super(activity, true);
        }

        @Override
        protected int getItemHeight(Context context) {
            return DensityUtils.dp2px(context, 40);
        }

        @Override
        protected int computeWidth(List<MenuItem2> items) {
            float textWidth = 0;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(DensityUtils.spToPx(activity, 16));
            for (MenuItem2 item : items) {
                float width = paint.measureText(item.getTitle(activity));
                if (width > textWidth) {
                    textWidth = width;
                }
            }
            int minWidth = DensityUtils.dp2px(activity, 168);
            int maxWidth = DensityUtils.dp2px(activity, 240);
            return MathUtils.clamp((int) (textWidth + DensityUtils.dp2px(activity, 32)), minWidth, maxWidth);
        }

        @Override
        protected void onItemClick(MenuItem2 item) {
            // Dismisses on every pick; picking the current entry again changes nothing and fires
            // no callback.
            dismiss();
            if (selectedIndex != item.getId()) {
                selectedIndex = item.getId();
                updateText();
                if (onItemClickListener != null) {
                    // The listener gets null for both parent and view, and the entry index as both
                    // position and id.
                    onItemClickListener.onItemClick(null, null, item.getId(), item.getId());
                }
            }
        }

        @Override
        protected void setupContainer(View view) {
            super.setupContainer(view);
            int padding = DensityUtils.dp2px(activity, 8);
            contentView.setPadding(0, padding, 0, padding);
        }

        @Override
        protected void bindItemView(TextView itemView, MenuItem2 item, ThemeConfig themeConfig) {
            itemView.setText(item.getTitle(activity));
            itemView.setTextColor(themeConfig.getTextColor());
            // Items are drawn at 14sp, smaller than the 16sp used to measure titles in
            // computeWidth.
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        @Override
        protected int computeHeight(List<MenuItem2> items) {
            // Caps the popup at 360dp once the rows exceed it: with 40dp rows, 9 entries (360dp)
            // still wrap content while 10 (400dp) are capped.
            int itemHeight = getItemHeight(activity);
            int maxHeight = DensityUtils.dp2px(activity, 360);
            if (itemHeight * ListUtil.size(items) > maxHeight) {
                return maxHeight;
            } else {
                return ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

        @Override
        protected List<MenuItem2> createItems() {
            List<MenuItem2> items = new ArrayList<>();
            // The item id is the entry index, which onItemClick stores as selectedIndex.
            for (int i = 0; i < entries.length; i++) {
                items.add(MenuItem2.create(i).setTitle(entries[i]));
            }
            return items;
        }
    }
}
