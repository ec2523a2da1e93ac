/*
 * Delivers the songs a LoadSelectedMusicsTask loaded to its activity, as the action for the anchor
 * view's id, and skips delivery once that activity is destroyed.
 */
package com.prisario.music.activity;

import com.prisario.music.entity.Music;

import java.util.List;

/**
 * Hands the loaded songs of a LoadSelectedMusicsTask to its activity on the UI thread.
 */
class ResultRunnable implements Runnable {
    private final LoadSelectedMusicsTask task;
    private final List<Music> musics;

    ResultRunnable(LoadSelectedMusicsTask task, List<Music> musics) {
        this.task = task;
        this.musics = musics;
    }

    @Override
    public void run() {
        // A destroyed activity can no longer act on the result.
        if (!task.activity.isDestroyed()) {
            task.activity.handleMainInfoAction(task.anchorView.getId(), musics);
        }
    }
}
