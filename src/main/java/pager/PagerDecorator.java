/*
 * ViewPager transformer that picks one of four page animations by the effectIndex given at
 * construction. ViewPager calls transformPage for each page with its position relative to the
 * current page: -1 fully left, 0 centred, 1 fully right. Each effect sets only some properties, so
 * reset clears whatever an earlier call left behind.
 */
package pager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The page-turn effect of the cover pager: 0 none, 1 depth, 2 zoom-out, 3 cube.
 */
public class PagerDecorator implements ViewPager.PageTransformer {

    private final int effectIndex;

    public PagerDecorator(int effectIndex) {
        this.effectIndex = effectIndex;
    }

    @Override
    public void transformPage(View page, float position) {
        // Pages beyond one width are reset and hidden, except with effect 0. An unknown index is
        // also hidden there.
        if (position < -1 || position > 1) {
            reset(page);
            page.setAlpha(effectIndex == 0 ? 1f : 0f);
            return;
        }
        switch (effectIndex) {
            case 1:
                // Depth: the page moving out to the right fades and shrinks in place.
                if (position <= 0) {
                    reset(page);
                } else {
                    // Example: position 0.5 gives alpha 0.5 and scale 0.875. The translation of
                    // -0.5 width cancels the slide, so the page stays in place.
                    page.setAlpha(1 - position);
                    page.setTranslationX(page.getWidth() * -position);
                    float scale = 0.75f + 0.25f * (1 - position);
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                }
                break;
            case 2: {
                // Zoom-out.
                float scale = Math.max(0.85f, 1 - Math.abs(position));
                float vMargin = page.getHeight() * (1 - scale) / 2;
                float hMargin = page.getWidth() * (1 - scale) / 2;
                // Shifts the shrunken page toward the centre by its horizontal margin less half
                // its vertical margin.
                page.setTranslationX(position < 0 ? hMargin - vMargin / 2 : -hMargin + vMargin / 2);
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setAlpha(0.5f + (scale - 0.85f) / 0.15f * 0.5f);
                break;
            }
            case 3:
                // Cube: the page turns about its edge next to the neighbouring page.
                page.setAlpha(1f);
                // A page on the left turns about its right edge and a page on the right about its
                // left edge. At the edges, positions ±1 give a rotation of ±90 degrees.
                page.setPivotX(position < 0 ? page.getWidth() : 0);
                page.setPivotY(page.getHeight() * 0.5f);
                page.setRotationY(90f * position);
                break;
            default:
                reset(page);
                break;
        }
    }

    /** Clears every transform property of the page. */
    public void reset(View page) {
        page.setAlpha(1f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setTranslationX(0f);
        page.setTranslationY(0f);
        page.setRotation(0f);
        page.setRotationX(0f);
        page.setRotationY(0f);
        // The pivot goes back to the centre, because the cube effect moves it to an edge.
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
    }
}
