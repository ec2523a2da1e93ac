/*
 * Applies an Action to each OperationItem in list order on one shared background thread, marks
 * every item with its outcome, and posts the list of succeeded items back to the main thread.
 * Because the executor is single-threaded, operations from separate execute calls run one after
 * another, never at the same time. An Action that throws is logged and counted as a failure, so
 * one bad item does not stop the rest.
 */
package app.fileop;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.media.MediaItem;
import result.OperationResult;
import task.OperationTask;
import util.LogUtils;
import utils.MainHandler;

/**
 * Runs a file action (delete, rename ...) over media items on a background thread and reports
 * the succeeded items on the main thread.
 */
public class FileOperation {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    /** The work done for one item; true on success. Runs on the background thread. */
    public interface Action {
        boolean perform(OperationItem<? extends MediaItem> item) throws Exception;
    }

    private FileOperation() {
    }

    /**
     * The items list is read on the worker thread after this method returns, so callers should
     * leave it unchanged; a null callback simply drops the result.
     */
    public static void execute(final List<OperationItem<? extends MediaItem>> items,
                               final Action action, final OperationCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final List<OperationItem<? extends MediaItem>> succeed = new ArrayList<>();
                for (OperationItem<? extends MediaItem> item : items) {
                    boolean ok;
                    try {
                        ok = action.perform(item);
                    } catch (Exception e) {
                        LogUtils.error("FileOperation", e);
                        ok = false;
                    }
                    // Failures get their flag set too, so a caller holding the full list can tell
                    // which items did not succeed.
                    item.setSuccess(ok);
                    if (ok) {
                        succeed.add(item);
                    }
                }
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // The count always equals succeed.size(); for example, 3 of 5 items
                            // succeeding gives a list of 3 and a result of 3.
                            callback.onResult(succeed, succeed.size());
                        }
                    }
                });
            }
        });
    }

    /**
     * Hooks of an operation, both on the main thread; override the one needed.
     */
    public static abstract class OperationCallback {

        public OperationCallback() {
        }

        public void onOperationEnd(Context context,
                                   OperationTask<? extends OperationResult> task, boolean result) {
        }

        public void onResult(List<OperationItem<? extends MediaItem>> succeed, int result) {
        }
    }
}
