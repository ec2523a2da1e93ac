/*
 * Runs when the sleep timer fires and reads the after-timer setting: 0 only pauses the shared
 * player, and any other value stops it and then finishes and removes every task of this app.
 */
package callback;

import android.app.ActivityManager;
import android.content.Context;

import app.config.PlayerPreferences;

import player.PlayerManager;

import util.AppContext;

/**
 * What happens when the sleep timer ends: 0 = pause playback, 1 = exit (pause, stop the playback
 * service and notification, finish every activity).
 */
public class SleepTimerCallback implements Runnable {

    public SleepTimerCallback() {
    }

    @Override
    public void run() {
        if (PlayerPreferences.getInstance().getAfterTimerOperation() == 0) {
            PlayerManager.getInstance().pause();
            return;
        }
        PlayerManager.getInstance().stop();
        Context context = AppContext.getInstance().getApplication();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getAppTasks lists only this app's own tasks, so the loop closes all of its screens.
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            task.finishAndRemoveTask();
        }
    }
}
