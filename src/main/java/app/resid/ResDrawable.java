/*
 * Holds integer resource ID constants for two drawables.
 */
package app.resid;

public final class ResDrawable {
    public static final int background = 2131231040;
    public static final int icon = 2131231036;
}
