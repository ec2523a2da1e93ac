/*
 * Collects the message, background and position for ToastHelper.show(), which reads these
 * package-private fields directly; every setter returns this for chaining.
 */
package toast;

import android.content.Context;

/**
 * Content of a custom toast, shown by ToastHelper.
 */
public class ToastBuilder {

    final Context context;
    String message;
    ToastBackground background = new ToastBackground();
    ToastPosition position = new ToastPosition();

    public ToastBuilder(Context context) {
        // Keeps the application context, so a builder held after an activity ends does not keep
        // that activity; the toast view is built from it.
        this.context = context.getApplicationContext();
    }

    public ToastBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public ToastBuilder setBackground(ToastBackground background) {
        this.background = background;
        return this;
    }

    public ToastBuilder setPosition(ToastPosition position) {
        this.position = position;
        return this;
    }
}
