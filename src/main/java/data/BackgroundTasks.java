/*
 * Runs submitted jobs one at a time, in submission order, on a single daemon thread at background
 * priority.
 */
package data;

import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.LogUtils;

/**
 * One background thread for menu and database work, so those jobs run in order.
 */
public class BackgroundTasks {

    private static final String TAG = "BackgroundTasks";

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(() -> {
            // The priority is set inside the new thread before the executor's worker loop runs, so
            // every job runs at it.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            r.run();
        }, "background-tasks");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(final Runnable task) {
        EXECUTOR.execute(() -> {
            // Catching Throwable logs a failing job instead of letting it reach the thread's
            // uncaught-exception handler, and later jobs still run.
            try {
                task.run();
            } catch (Throwable t) {
                LogUtils.error(TAG, t);
            }
        });
    }
}
