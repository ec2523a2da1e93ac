/*
 * Returns false for a null view or drawable, and for a BitmapDrawable whose bitmap is missing or
 * recycled. Drawing a recycled bitmap fails, so such a view counts as empty.
 */
package app.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Whether an ImageView shows a usable drawable.
 */
public class ImageViewHelper {

    public static boolean hasDrawable(ImageView view) {
        if (view == null) {
            return false;
        }
        Drawable drawable = view.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            return bitmap != null && !bitmap.isRecycled();
        }
        return drawable != null;
    }
}
