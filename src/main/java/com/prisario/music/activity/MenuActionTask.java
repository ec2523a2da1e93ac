/*
 * Runs on the UI thread with the songs found by MusicSelectionTask and hands them to
 * handleMenuAction. The id of the view that was clicked picks the action. Nothing runs if the
 * activity was destroyed while the query ran.
 */
package com.prisario.music.activity;

import java.util.List;

class MenuActionTask implements Runnable {
    final MusicSelectionTask selectionTask;
    final List musics;

    MenuActionTask(MusicSelectionTask selectionTask, List musics) {
        this.selectionTask = selectionTask;
        this.musics = musics;
    }

    @Override
    public void run() {
        if (!this.selectionTask.activity.isDestroyed()) {
            this.selectionTask.activity.handleMenuAction(this.selectionTask.view.getId(), this.musics);
        }
    }
}
