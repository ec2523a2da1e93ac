/*
 * Loads a drawable through AppCompatResources, which also handles vector drawables, and returns
 * null instead of throwing when the resource id is not found.
 */
package res;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Vector-safe drawable loading.
 */
public class DrawableUtils {

    public static Drawable getDrawable(Context context, int resId) {
        try {
            return AppCompatResources.getDrawable(context, resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
