/*
 * Bottom-bar variant of the main control fragment. It sets the icons of the inherited buttons,
 * shows album art and the favorite state for each bound song, and turns the left and right buttons
 * into a favorite toggle and a queue shortcut.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.entity.Music;

import app.config.FavoriteAnimator;

import app.image.AlbumArtLoader;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import player.PlayerManager;

public class BottomControlFragment extends MainControlFragment {
    public static BottomControlFragment newInstance() {
        BottomControlFragment fragment = new BottomControlFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected void initViews() {
        previousButton.setImageResource(R.drawable.vector_main_play_previous);
        playPauseButton.setImageResource(R.drawable.vector_main_play_pause_selector);
        nextButton.setImageResource(R.drawable.vector_main_play_next);
        leftButton.setImageResource(R.drawable.vector_bottom_favorite_selector);
        leftButton.setOnClickListener(this::onFavoriteClick);
        rightButton.setImageResource(R.drawable.video_vector_queue_list);
        rightButton.setOnClickListener(this::onQueueClick);
        leftButton.setTag("favoriteIcon");
    }

    @Override
    protected void bindMusic(Music music) {
        AlbumArtLoader.loadAlbumArt(albumView, music, R.drawable.th_music_small);
        // The selected state drives the favorite selector drawable set in initViews, so the icon
        // follows the song's favorite flag.
        leftButton.setSelected(music.isFavorite());
    }

    private void onQueueClick(View v) {
        // When the host is already the queue screen, the panel is collapsed instead of starting
        // another queue activity.
        if (activity instanceof ActivityPlayQueue) {
            collapsePanel();
        } else {
            ActivityPlayQueue.start(activity, false);
        }
    }

    private void onFavoriteClick(View v) {
        // The animation plays only when toggleFavorite returns true.
        if (PlayerManager.getInstance().toggleFavorite(currentMusic)) {
            FavoriteAnimator.getInstance().start(v);
        }
    }
}
