/*
 * Holds integer resource ID constants for four layouts, used by reference.
 */
package app.resid;

public final class ResLayout {
    public static final int layoutFirst = 2131493115;
    public static final int layoutFourth = 2131493118;
    public static final int layoutSecond = 2131493116;
    public static final int layoutThird = 2131493117;
}
