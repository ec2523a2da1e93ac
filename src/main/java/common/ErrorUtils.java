/*
 * Builds a one-line text for an exception and its cause chain, made of "SimpleName: message" parts
 * joined by "; caused by ".
 */
package common;

import java.util.ArrayList;
import java.util.List;

/**
 * One-line description of an exception and its causes, for debug logs.
 */
public class ErrorUtils {

    public static String describe(Throwable t) {
        if (t == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        append(sb, t);
        List<Throwable> seen = new ArrayList<>();
        seen.add(t);
        Throwable cause = t.getCause();
        // The loop stops at a cause already listed, so a looping chain ends. At most five causes
        // follow the top exception, because seen grows from one entry to six.
        while (cause != null && seen.size() <= 5 && !seen.contains(cause)) {
            sb.append("; caused by ");
            append(sb, cause);
            seen.add(cause);
            cause = cause.getCause();
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, Throwable t) {
        sb.append(t.getClass().getSimpleName()).append(": ").append(t.getMessage());
    }
}
