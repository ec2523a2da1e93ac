/*
 * Floating button tied to a RecyclerView that either shuffle-plays a music set or runs a click
 * action supplied by the caller. The two setup methods choose the icon, click listener and set,
 * then bindRecyclerView attaches the scroll handling and shows the button, or hides it when no
 * list is given. When scrolling stops, the button reappears at once if the list can still scroll
 * down, or after 3000 ms if it is at the bottom. show and hide both cancel that pending delayed
 * show.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.libfloatingbutton.FloatingActionButton;
import com.prisario.music.entity.MusicSet;

import app.config.MusicSetUtil;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import player.PlayerManager;

public class CustomFloatingActionButton extends FloatingActionButton implements View.OnClickListener {

    private RecyclerView recyclerView;
    /**
     * Posted by the scroll listener; it goes through show(), so it has no effect once no list is
     * bound.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };
    private MusicSet musicSet;

    public CustomFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    private void bindRecyclerView(final RecyclerView recyclerView) {
        // Clears the scroll listener on the previously bound list before switching to the new one.
        if (this.recyclerView != null)
            this.recyclerView.setOnScrollListener(null);
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            super.attachToRecyclerView(recyclerView, null, new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Reads the currently bound list rather than the callback argument, so nothing
                    // happens after the list has been unbound.
                    if (CustomFloatingActionButton.this.recyclerView != null && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (CustomFloatingActionButton.this.recyclerView.canScrollVertically(1))
                            show();
                        else
                            postDelayed(showRunnable, 3000);
                    }
                }
            });
            show();
        } else {
            hide();
        }
    }

    @Override
    public void hide(final boolean animate) {
        // Cancels a pending delayed show so the button does not come back after being hidden.
        removeCallbacks(showRunnable);
        super.hide(animate);
    }

    @Override
    public void onClick(View v) {
        // A shuffle button set up with a null set falls back to MusicSetUtil.createSongsSet, built
        // on the first click and reused afterwards.
        if (musicSet == null) {
            musicSet = MusicSetUtil.createSongsSet(getContext());
        }
        PlayerManager.getInstance().shufflePlay(musicSet, null);
    }

    @Override
    public void show() {
        removeCallbacks(showRunnable);
        // With no bound list the call does nothing, so show() only has an effect after
        // bindRecyclerView received a list.
        if (recyclerView != null) {
            super.show();
        }
    }

    public void setupAsAddButton(RecyclerView recyclerView, View.OnClickListener listener) {
        setImageResource(R.drawable.ic_add);
        setOnClickListener(listener);
        // The add button does not use musicSet; its clicks go to the given listener instead of
        // onClick.
        musicSet = null;
        bindRecyclerView(recyclerView);
    }

    public void setupAsShuffleButton(RecyclerView recyclerView, MusicSet set) {
        setImageResource(R.drawable.ic_shuffle);
        setOnClickListener(this);
        this.musicSet = set;
        bindRecyclerView(recyclerView);
    }
}
