/*
 * Loads artwork models from ArtworkUtils into ImageViews through Glide, choosing the placeholder,
 * error and fallback drawables per call. Every public method first gets a RequestManager from
 * with(), which ties the request to the hosting Activity's lifecycle and returns null for a
 * destroyed Activity; in that case the load is skipped. Placeholders come either from a resource
 * id or from an AlbumPlaceholder that drawableOf turns into a drawable. The background loader adds
 * a private transformation that shrinks the cover and box-blurs it.
 */
package app.image;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import artwork.ArtworkUtils;
import util.DensityUtils;

/**
 * Loads song and set artwork into image views with Glide.
 */
public class AlbumArtLoader {

    private AlbumArtLoader() {
    }

    /**
     * A view's context may wrap its Activity, so ContextWrapper layers are unwrapped until an
     * Activity appears. With no Activity in the chain, the application context is used and the
     * request is tied to no screen's lifecycle.
     */
    private static RequestManager with(ImageView view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            if (ArtworkUtils.isActivityDestroyed((Activity) context)) {
                return null;
            }
            return Glide.with((Activity) context);
        }
        return Glide.with(view.getContext().getApplicationContext());
    }

    private static Drawable drawableOf(ImageView view, AlbumPlaceholder placeholder) {
        Drawable drawable = ContextCompat.getDrawable(view.getContext(), placeholder.getDrawableRes());
        // A colour of 0 means no background, so the drawable is returned alone; otherwise the
        // colour is layered beneath it.
        if (placeholder.getBackgroundColor() != 0 && drawable != null) {
            return new LayerDrawable(new Drawable[]{
                    new ColorDrawable(placeholder.getBackgroundColor()), drawable});
        }
        return drawable;
    }

    public static void loadAlbumArt(ImageView view, Music music, int placeholderRes) {
        RequestManager manager = with(view);
        if (manager == null) {
            return;
        }
        // The placeholder resource doubles as the error drawable, so a failed load looks the same
        // as having no cover.
        manager.load(ArtworkUtils.getCoverModel(music))
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .into(view);
    }

    public static void loadAlbumArt(ImageView view, MusicSet set, int placeholderRes) {
        RequestManager manager = with(view);
        if (manager == null) {
            return;
        }
        // The fallback covers a null model, so a set without a cover model still shows the
        // placeholder.
        manager.load(ArtworkUtils.getSetCoverModel(set))
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .fallback(placeholderRes)
                .into(view);
    }

    public static void load(ImageView view, MusicSet set, AlbumPlaceholder placeholder) {
        RequestManager manager = with(view);
        if (manager == null) {
            return;
        }
        Drawable drawable = drawableOf(view, placeholder);
        manager.load(ArtworkUtils.getSetCoverModel(set))
                .placeholder(drawable)
                .error(drawable)
                .fallback(drawable)
                .into(view);
    }

    public static void loadDefault(ImageView view, AlbumPlaceholder placeholder) {
        RequestManager manager = with(view);
        // Clearing first cancels any pending Glide load, which could otherwise finish later and
        // replace the placeholder set below.
        if (manager != null) {
            manager.clear(view);
        }
        view.setImageDrawable(drawableOf(view, placeholder));
    }

    public static void loadThumbnail(ImageView view, Music music) {
        RequestManager manager = with(view);
        if (manager == null) {
            return;
        }
        // 48 dp converted to pixels (for example 144 px at density 3), so Glide decodes a small
        // square instead of the full cover.
        int size = DensityUtils.dp2px(view.getContext(), 48f);
        Drawable drawable = drawableOf(view, AlbumPlaceholder.forMusic());
        manager.load(ArtworkUtils.getCoverModel(music))
                .override(size, size)
                .centerCrop()
                .placeholder(drawable)
                .error(drawable)
                .into(view);
    }

    public static void loadBackground(ImageView view, Music music, int defaultRes) {
        RequestManager manager = with(view);
        if (manager == null) {
            return;
        }
        // CenterCrop runs before the blur, so the blur works on the already cropped image.
        manager.load(ArtworkUtils.getCoverModel(music))
                .transform(new CenterCrop(), new BlurTransformation())
                .placeholder(defaultRes)
                .error(defaultRes)
                .into(view);
    }

    public static void loadImage(ImageView view, int drawableRes) {
        RequestManager manager = with(view);
        if (manager == null) {
            return;
        }
        manager.load(drawableRes).into(view);
    }

    /**
     * Blurs the cover: scaled down by 8, a box blur, scaled back by the view.
     */
    private static class BlurTransformation extends BitmapTransformation {

        /**
         * Used for equality, the hash and the disk cache key; changing the blur without changing
         * this string would let earlier cached blurred images be reused.
         */
        private static final String ID = "app.image.AlbumArtLoader.Blur";

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
                                   int outWidth, int outHeight) {
            // Each side shrinks by 8 but never below 1; for example, 800x600 becomes 100x75, and
            // an image 5 pixels wide becomes 1 wide.
            int w = Math.max(1, toTransform.getWidth() / 8);
            int h = Math.max(1, toTransform.getHeight() / 8);
            Bitmap small = pool.get(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(small);
            canvas.scale(w / (float) toTransform.getWidth(), h / (float) toTransform.getHeight());
            canvas.drawBitmap(toTransform, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
            int[] pixels = new int[w * h];
            small.getPixels(pixels, 0, w, 0, 0, w, h);
            boxBlur(pixels, w, h, 4);
            small.setPixels(pixels, 0, w, 0, 0, w, h);
            // The returned bitmap is smaller than outWidth and outHeight; the view scales it up,
            // which adds to the blur.
            return small;
        }

        /**
         * Runs two passes, horizontal then vertical, each averaging up to 2r+1 = 9 pixels per
         * channel. Near the edges only in-range pixels count, and n is at least 1 because k = 0 is
         * always inside.
         */
        private static void boxBlur(int[] p, int w, int h, int r) {
            int[] out = new int[p.length];
            for (int pass = 0; pass < 2; pass++) {
                boolean horizontal = pass == 0;
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int a = 0, rr = 0, g = 0, b = 0, n = 0;
                        for (int k = -r; k <= r; k++) {
                            int xx = horizontal ? x + k : x;
                            int yy = horizontal ? y : y + k;
                            if (xx < 0 || yy < 0 || xx >= w || yy >= h) {
                                continue;
                            }
                            int c = p[yy * w + xx];
                            // Alpha uses the unsigned shift so its top bit does not spread into
                            // the sum as a sign.
                            a += c >>> 24;
                            rr += (c >> 16) & 0xff;
                            g += (c >> 8) & 0xff;
                            b += c & 0xff;
                            n++;
                        }
                        out[y * w + x] = (a / n) << 24 | (rr / n) << 16 | (g / n) << 8 | (b / n);
                    }
                }
                // Copying back after each pass makes the vertical pass read the horizontally
                // blurred pixels, not the originals.
                System.arraycopy(out, 0, p, 0, p.length);
            }
        }

        @Override
        public boolean equals(Object o) {
            // All instances blur the same way, so any two are equal and share one cache key.
            return o instanceof BlurTransformation;
        }

        @Override
        public int hashCode() {
            return ID.hashCode();
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
        }
    }
}
