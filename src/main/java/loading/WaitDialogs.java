/*
 * Builds a themed modal progress dialog in code and shows it. A weak reference to the last dialog
 * lets a new call dismiss the previous one. Each dialog is registered with DialogDismisser before
 * it is shown, and that is how callers close it; WaitDialogs has no hide method of its own.
 */
package loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import app.theme.ThemeManager;
import dialog.DialogDismisser;
import theme.ThemeConfig;
import util.DensityUtils;

/**
 * Non-cancelable progress dialog with a message. DialogDismisser closes it.
 */
public class WaitDialogs {

    /**
     * Weak, so this static field does not keep a closed dialog and its activity context alive. It
     * may read as null once the dialog has been collected.
     */
    private static WeakReference<Dialog> current;

    private WaitDialogs() {
    }

    /**
     * Main thread only. Replaces a wait dialog that is still open.
     */
    public static void show(Context context, String message) {
        Dialog old = current == null ? null : current.get();
        if (old != null && old.isShowing()) {
            old.dismiss();
        }
        ThemeConfig theme = ThemeManager.getInstance().getCurrentTheme();
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither the Back key nor a tap outside can close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        // The same 24dp value pads the frame and also spaces the text away from the spinner.
        int pad = DensityUtils.dp2px(context, 24);
        root.setPadding(pad, pad, pad, pad);
        root.setBackground(theme.getActivityDialogBackground());
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        root.addView(progressBar, new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 40), DensityUtils.dp2px(context, 40)));
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(theme.getActivityPrimaryTextColor());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setPadding(pad, 0, 0, 0);
        root.addView(text);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // Transparent window, so the theme background set on root is the only visible frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Recorded before show(), so the next call can find and dismiss this dialog.
        current = new WeakReference<>(dialog);
        DialogDismisser.register(dialog);
        dialog.show();
    }
}
