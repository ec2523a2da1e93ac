/*
 * Creates the Spec values that SquareImageView reads in onMeasure; from outside the package only
 * of can make one, and it returns null for a ratio that is not positive, which makes the view
 * measure normally.
 */
package com.prisario.music.view.square;

/**
 * Builds aspect specs for SquareImageView.
 */
public class SquareUtils {

    private SquareUtils() {
    }

    /** base 0: height from width; base 1: width from height. A ratio of 0 or less gives null. */
    public static Spec of(int base, float ratio) {
        if (ratio <= 0)
            return null;
        return new Spec(base, ratio);
    }

    public static final class Spec {
        /**
         * SquareImageView treats any base other than 0 as width-from-height.
         */
        final int base;
        final float ratio;

        Spec(int base, float ratio) {
            this.base = base;
            this.ratio = ratio;
        }
    }
}
