/*
 * Checks whether an ImageView currently holds decoded bitmap or Glide GIF artwork.
 */
package image;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

public class ImageUtil {

    private ImageUtil() {
    }

    /** True only when the view shows loaded artwork, not the vector placeholder. */
    public static boolean hasDrawable(ImageView view) {
        if (view == null) {
            return false;
        }
        Drawable drawable = view.getDrawable();
        // Any other drawable type, and a null drawable, counts as having no artwork.
        return drawable instanceof BitmapDrawable || drawable instanceof GifDrawable;
    }
}
