/*
 * Declares only a success flag for an operation's outcome to report.
 */
package result;

/**
 * Outcome of one OperationTask.
 */
public interface OperationResult {

    boolean isSuccess();
}
