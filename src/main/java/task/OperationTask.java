/*
 * Holds a task's input and the result of run(). execute() is package-private and final, so only
 * this package can run a task. It turns any exception into a logged null result.
 */
package task;

import result.OperationResult;

/**
 * One unit of work of an OperationManager: its input data and the result its run produced.
 */
public abstract class OperationTask<R extends OperationResult> {

    private final Object data;
    private R result;

    public OperationTask(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    /** Does the work on the background thread. */
    protected abstract R run() throws Exception;

    public R getResult() {
        return result;
    }

    void setResult(R result) {
        this.result = result;
    }

    /**
     * False both when run() returned null and when it threw.
     */
    public boolean isSuccess() {
        return result != null && result.isSuccess();
    }

    final void execute() {
        try {
            setResult(run());
        } catch (Exception e) {
            util.LogUtils.error("OperationTask", e);
            setResult(null);
        }
    }
}
