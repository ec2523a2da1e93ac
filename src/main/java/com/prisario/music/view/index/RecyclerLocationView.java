/*
 * Shows a button that jumps the attached list to the adapter position given by setPosition. The
 * scroll listener drives it: while the list moves, checkShown fades the button in when that
 * position is outside the visible rows and hides it otherwise. Once scrolling stops, hideRunnable
 * is posted to hide it after HIDE_DELAY. canShow holds every condition, and hide cancels both the
 * pending hide and the fade.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * A "locate the playing song" button. It fades in while the attached list scrolls with the
 * playing row out of sight, and hides about 3 s after scrolling stops. A click scrolls to it.
 */
public class RecyclerLocationView extends AppCompatImageView implements View.OnClickListener {

    private static final long HIDE_DELAY = 3000;

    private RecyclerView recyclerView;
    private int position = -1;
    private boolean allowShown = true;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                removeCallbacks(hideRunnable);
                // Each stop restarts the countdown, so the button stays up for the full delay
                // after the last scroll.
                postDelayed(hideRunnable, HIDE_DELAY);
            } else {
                removeCallbacks(hideRunnable);
                checkShown();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Callbacks that come while the list is idle do not show the button.
            if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE)
                checkShown();
        }
    };

    public RecyclerLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(this);
        setVisibility(View.GONE);
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        // Moves the listener from the previous list to the new one, so only one list drives the
        // button; passing null just detaches.
        if (this.recyclerView != null)
            this.recyclerView.removeOnScrollListener(scrollListener);
        this.recyclerView = recyclerView;
        if (recyclerView != null)
            recyclerView.addOnScrollListener(scrollListener);
    }

    public void detachRecyclerView(RecyclerView recyclerView) {
        // A list other than the attached one is ignored, so a late detach from an old list leaves
        // the current one alone.
        if (recyclerView != null && recyclerView == this.recyclerView) {
            recyclerView.removeOnScrollListener(scrollListener);
            this.recyclerView = null;
            hide();
        }
    }

    public void setPosition(int adapterPosition) {
        position = adapterPosition;
        // A button already shown is hidden once the new position is on screen or negative; showing
        // it again waits for the next scroll.
        if (getVisibility() == View.VISIBLE && !canShow())
            hide();
    }

    public void setAllowShown(boolean allowShown) {
        this.allowShown = allowShown;
        if (!allowShown)
            hide();
    }

    private boolean canShow() {
        if (!allowShown || recyclerView == null || position < 0)
            return false;
        // A view tag under R.id.id_glide_album equal to "Disable" keeps the button hidden.
        if ("Disable".equals(getTag(R.id.id_glide_album)))
            return false;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager))
            return false;
        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
        int first = manager.findFirstVisibleItemPosition();
        int last = manager.findLastVisibleItemPosition();
        // Compares adapter positions. Example: with rows 10 to 20 visible, position 5 or 25 shows
        // the button and 15 does not.
        return position < first || position > last;
    }

    private void checkShown() {
        if (canShow()) {
            if (getVisibility() != View.VISIBLE) {
                // The fade runs only on the change from hidden, so repeated scroll callbacks do
                // not restart it.
                setAlpha(0f);
                setVisibility(View.VISIBLE);
                animate().alpha(1f).setDuration(200).start();
            }
        } else {
            hide();
        }
    }

    private void hide() {
        removeCallbacks(hideRunnable);
        animate().cancel();
        setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (recyclerView != null && position >= 0) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, recyclerView.getHeight() / 3);
            } else {
                recyclerView.scrollToPosition(position);
            }
        }
        hide();
    }
}
