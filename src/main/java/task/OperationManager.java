/*
 * Runs a batch of OperationTasks in order on one shared background thread. Because the executor is
 * single-threaded, later batches wait for earlier ones. After each task, the optional callback
 * gets the task and its outcome on the main thread. After the whole batch, the optional listener
 * gets the list and the success count, also on the main thread.
 */
package task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.fileop.FileOperation;
import result.OperationResult;
import util.AppContext;
import utils.MainHandler;

/**
 * Runs OperationTasks one by one on a background thread, reporting each end and the total.
 */
public class OperationManager {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public interface OperationEndListener {
        void onResult(List<OperationTask<? extends OperationResult>> all, int successCount);
    }

    private OperationManager() {
    }

    public static void execute(final List<OperationTask<? extends OperationResult>> tasks,
                               final FileOperation.OperationCallback callback,
                               final OperationEndListener listener) {
        // Copied so that changes to the caller's list after this call affect neither the batch nor
        // the list given to the listener.
        final List<OperationTask<? extends OperationResult>> all = new ArrayList<>(tasks);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                for (final OperationTask<? extends OperationResult> task : all) {
                    // OperationTask.execute() catches exceptions, so a failing task is only marked
                    // unsuccessful and the loop goes on to the next one.
                    task.execute();
                    final boolean ok = task.isSuccess();
                    if (ok) {
                        count++;
                    }
                    if (callback != null) {
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onOperationEnd(AppContext.getInstance().getApplication(),
                                        task, ok);
                            }
                        });
                    }
                }
                // Counts successes only: with three tasks of which one throws, successCount is 2.
                final int successCount = count;
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResult(all, successCount);
                        }
                    }
                });
            }
        });
    }
}
