/*
 * Tracks whether a finger is on the list: dispatchTouchEvent sets the flag on a down and clears it
 * on an up or cancel, before the list handles the event.
 */
package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that tells whether the user's finger is on it.
 */
public class MusicRecyclerView extends RecyclerView {

    private boolean touching;

    public MusicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isTouching() {
        return touching;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        // Because the flag is updated before super, it is set even when a child handles the touch.
        return super.dispatchTouchEvent(ev);
    }
}
