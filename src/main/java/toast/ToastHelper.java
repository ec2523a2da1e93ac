/*
 * Builds a TextView with white text on a GradientDrawable made from the ToastBackground values,
 * taken as px, and shows it as a short toast at the ToastPosition.
 */
package toast;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import utils.MainHandler;

/**
 * Shows a toast with a custom background and position.
 */
public class ToastHelper {

    public static void show(final ToastBuilder builder) {
        // Called off the main thread, it reposts itself there and returns, so the view and the
        // toast are always built on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MainHandler.getInstance().post(() -> show(builder));
            return;
        }
        ToastBackground bg = builder.background;
        TextView textView = new TextView(builder.context);
        textView.setText(builder.message);
        textView.setTextColor(Color.WHITE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(bg.color);
        drawable.setCornerRadius(bg.cornerRadius);
        textView.setBackground(drawable);
        textView.setPadding(bg.padding, bg.padding, bg.padding, bg.padding);
        Toast toast = new Toast(builder.context);
        toast.setView(textView);
        // Only the vertical offset is configurable; the horizontal offset is always 0.
        toast.setGravity(builder.position.gravity, 0, builder.position.offsetY);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
