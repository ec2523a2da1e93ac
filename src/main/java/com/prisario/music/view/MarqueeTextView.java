/*
 * Switches a single-line label between endless marquee scrolling and an end ellipsis.
 */
package com.prisario.music.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A single-line text that can scroll as a marquee without having focus.
 */
public class MarqueeTextView extends AppCompatTextView {

    private boolean scrollable;

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHorizontalScrollable(boolean scrollable) {
        this.scrollable = scrollable;
        setSingleLine(true);
        if (scrollable) {
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
            setMarqueeRepeatLimit(-1);
        } else {
            setEllipsize(TextUtils.TruncateAt.END);
        }
        // TextView runs the marquee only while the view is selected and focused. Both therefore
        // follow the flag, and isFocused returns it so the marquee runs without real focus.
        setSelected(scrollable);
    }

    @Override
    public boolean isFocused() {
        return scrollable;
    }
}
