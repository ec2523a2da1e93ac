/*
 * Runs the quit sequence at most once per process. execute claims a static flag under the class
 * lock, then a single background thread does the cleanup and posts a process kill to the main
 * looper 200 ms later. Since the flag is never cleared, any later call returns at once.
 */
package app.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import androidx.core.app.NotificationManagerCompat;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import player.PlayerManager;
import player.SleepTimerManager;

import util.AppContext;

/**
 * Exit cleanup after the user confirmed Quit: stops playback (position saved), cancels the sleep
 * timer and the notifications, then ends the process on the main thread (the exit dialog
 * has already finished the activities).
 */
public class LockCleanupTask {
    /**
     * Guarded by the LockCleanupTask class lock; it is set once and not reset, because the process
     * is about to end.
     */
    private static boolean running;
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public LockCleanupTask() {
    }

    public void execute() {
        synchronized (LockCleanupTask.class) {
            if (running) {
                return;
            }
            running = true;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                cleanup();
                // Posting to the main looper queues the kill behind the messages already posted
                // there.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Process.killProcess(Process.myPid());
                    }
                }, 200);
            }
        });
    }

    private void cleanup() {
        // stop() pauses, saves the position and stops the playback service; it runs on the main
        // thread before the delayed kill posted after this.
        PlayerManager.getInstance().stop();
        SleepTimerManager.getInstance().cancelTimer();
        Context context = AppContext.getInstance().getApplication();
        // With no application context the notifications are left in place; the kill still follows.
        if (context != null) {
            NotificationManagerCompat.from(context).cancelAll();
        }
    }
}
