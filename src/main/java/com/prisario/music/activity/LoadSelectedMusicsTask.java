/*
 * Loads the songs of the given playlists off the main thread for the playlist edit screen. An
 * empty result shows a toast and stops there. Otherwise ResultRunnable gets this task, which
 * carries the activity, addMode and the clicked view, together with the songs, on the UI thread.
 */
package com.prisario.music.activity;

import android.view.View;

import com.prisario.music.entity.Music;

import java.util.List;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import player.MusicQuery;

import util.ToastUtil;

class LoadSelectedMusicsTask implements Runnable {
    final ActivityPlaylistEdit activity;
    final List musicSets;
    final boolean addMode;
    final View anchorView;

    LoadSelectedMusicsTask(ActivityPlaylistEdit activity, List musicSets, boolean addMode, View anchorView) {
        this.activity = activity;
        this.musicSets = musicSets;
        this.addMode = addMode;
        this.anchorView = anchorView;
    }

    @Override
    public void run() {
        // addMode is passed to the query unchanged; it is true only for the add button.
        final List<Music> musicsFromSets = MusicQuery.queryMusics(musicSets, addMode);
        if (musicsFromSets.isEmpty()) {
            ToastUtil.show(activity, R.string.select_musics_empty);
            return;
        }
        activity.runOnUiThread(
                new ResultRunnable(this, musicsFromSets));
    }
}
