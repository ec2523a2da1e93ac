package display;

import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import app.theme.ThemeManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import theme.ThemeConfig;
import util.DensityUtils;
import util.ScreenUtils;

/**
 * Activity style, top inset and list row height for the current theme.
 */
public class ItemSizeHelper {

    private ItemSizeHelper() {
    }

    /**
     * Light or dark app style; the image variant also draws under the navigation bar.
     */
    public static int getThemeRes(Context context, ThemeConfig theme) {
        if (theme.isImageBackground()) {
            return R.style.BaseTheme_Image;
        }
        return theme.isLightTheme() ? R.style.BaseTheme_Light : R.style.BaseTheme_Dark;
    }

    /**
     * Status bar height when the window content starts under the status bar without a
     * status_bar_space view of its own (image backgrounds), else 0.
     */
    public static int getTopInset(Context context, ThemeConfig theme) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && theme.isImageBackground()) {
            return ScreenUtils.getStatusBarHeight(context);
        }
        return 0;
    }

    public static int getItemHeight(Context context) {
        return DensityUtils.dp2px(context, 64);
    }

    /**
     * Shows the current theme background in the image, centre-cropped.
     */
    public static void applyBackground(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageDrawable(ThemeManager.getInstance().getCurrentTheme().getBackground());
    }
}
