/*
 * Runs submitted jobs on one lazily created, process-wide pool of two to four daemon threads at
 * background priority. Each job is wrapped so that anything it throws is logged and does not end
 * the worker thread.
 */
package executor;

import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import util.LogUtils;

/**
 * Shared pool for independent background jobs. data.BackgroundTasks is the serial queue.
 */
public class TaskExecutor implements Executor {

    private static final String TAG = "TaskExecutor";
    private static volatile TaskExecutor instance;

    private final ThreadPoolExecutor pool;

    private TaskExecutor() {
        // The thread count is the CPU count clamped to between 2 and 4: 1 core gives 2, 3 cores
        // give 3, and 8 cores give 4.
        int threads = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));
        final AtomicInteger count = new AtomicInteger();
        // Core and maximum sizes are equal and the queue is unbounded, so extra jobs wait in the
        // queue instead of starting more threads, and a full queue never rejects them.
        pool = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), r -> {
                    Thread thread = new Thread(() -> {
                        // The priority is set inside the thread's own runnable because
                        // setThreadPriority applies to the calling thread.
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        r.run();
                    }, "task-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                });
        // Idle threads, core ones included, end after 30 seconds, and the pool starts new ones
        // when work arrives.
        pool.allowCoreThreadTimeOut(true);
    }

    public static TaskExecutor getExecutor() {
        // This double-checked locking relies on instance being volatile, so no thread sees a
        // half-built executor.
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    @Override
    public void execute(final Runnable command) {
        // Without this catch, a throwing job would kill its pool thread and lose the error
        // silently.
        pool.execute(() -> {
            try {
                command.run();
            } catch (Throwable t) {
                LogUtils.error(TAG, t);
            }
        });
    }
}
