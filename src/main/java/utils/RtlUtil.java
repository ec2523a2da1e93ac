/*
 * Reads the layout direction, colours and pixel dimensions from a context.
 */
package utils;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Layout direction and resource helpers.
 */
public class RtlUtil {

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static int getDimension(Context context, int dimenRes) {
        // getDimensionPixelSize rounds to whole pixels and gives at least 1 for a non-zero size.
        return context.getResources().getDimensionPixelSize(dimenRes);
    }
}
