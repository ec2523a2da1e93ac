/*
 * Holds one integer resource ID constant for an attribute.
 */
package app.resid;

public final class ResAttr {
    public static final int attrId = 2130772018;
}
