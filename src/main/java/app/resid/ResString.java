/*
 * Holds one integer resource ID constant for a string.
 */
package app.resid;

public final class ResString {
    public static final int stringId = 2131821303;
}
