/*
 * Collects the songs of a copied list of selected sets off the UI thread. It then either shows an
 * empty-selection toast or posts MenuActionTask to the activity's UI thread. The clicked view is
 * kept so its id can choose the action later.
 */
package com.prisario.music.activity;

import android.view.View;

import com.prisario.music.entity.Music;

import java.util.List;

import player.MusicQuery;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import util.ToastUtil;

class MusicSelectionTask implements Runnable {
    final ActivityMusicSetEdit activity;
    final List sets;
    final boolean includeAll;
    final View view;

    MusicSelectionTask(ActivityMusicSetEdit activity, List sets, boolean includeAll, View view) {
        this.activity = activity;
        this.sets = sets;
        this.includeAll = includeAll;
        this.view = view;
    }

    @Override
    public void run() {
        // With no songs found, no menu action runs and the selection is left unchanged.
        List<Music> musics = MusicQuery.queryMusics(sets, includeAll);
        if (musics.isEmpty()) {
            ToastUtil.show(this.activity, R.string.select_musics_empty);
        } else {
            this.activity.runOnUiThread(new MenuActionTask(this, musics));
        }
    }
}
