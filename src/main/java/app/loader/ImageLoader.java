/*
 * Applies the page effect chosen in PlayerPreferences to each cover page as the pager scrolls. The
 * effect index is read on every call, so a settings change shows on the next frame.
 */
package app.loader;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.config.PlayerPreferences;

/**
 * Page transformer of the cover pager: the page effect chosen in the settings.
 */
public class ImageLoader implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Every call starts from a reset page, so switching effects leaves no scale or rotation
        // behind. Pages one or more pages away stay reset.
        applyTo(page);
        if (position <= -1f || position >= 1f) {
            return;
        }
        int width = page.getWidth();
        float abs = Math.abs(position);
        switch (PlayerPreferences.getInstance().getPageEffectIndex()) {
            case 1:
                // depth: the leaving page shrinks and fades behind the next one
                if (position > 0) {
                    // Only the page on the right is changed; the translation cancels its slide so
                    // it stays in place. For example, at 0.5 it scales to 0.875 and alpha 0.5.
                    page.setTranslationX(-width * position);
                    float scale = 0.75f + 0.25f * (1 - abs);
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                    page.setAlpha(1 - position);
                }
                break;
            // At offset 0.1 the scale is 0.9, while any offset of 0.15 or more stays at 0.85.
            case 2:
                // zoom out
                float scale = Math.max(0.85f, 1 - abs);
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setAlpha(0.5f + 0.5f * (1 - abs));
                break;
            // The pivot sits on the edge shared with the neighbouring page, so the two pages turn
            // like cube faces.
            case 3:
                // cube
                page.setPivotX(position < 0 ? width : 0);
                page.setPivotY(page.getHeight() * 0.5f);
                page.setRotationY(90f * position);
                break;
            case 4:
                // rotate
                page.setPivotX(width * 0.5f);
                page.setPivotY(page.getHeight());
                page.setRotation(-15f * position);
                break;
            default:
                // plain slide
                break;
        }
    }

    /** Resets a page after a programmatic jump. */
    public void applyTo(View page) {
        page.setTranslationX(0f);
        page.setTranslationY(0f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setAlpha(1f);
        page.setRotation(0f);
        page.setRotationY(0f);
    }
}
