/*
 * Chainable gravity and vertical offset for a toast, read by ToastHelper; the default is
 * bottom-centre with no offset.
 */
package toast;

import android.view.Gravity;

/**
 * Position of a custom toast.
 */
public class ToastPosition {

    int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    int offsetY;

    public ToastPosition() {
    }

    public ToastPosition setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ToastPosition setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }
}
