package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Closes the dialogs opened by Dialog2, ListDialog and WaitDialogs.
 */
public class DialogDismisser {

    private static final List<WeakReference<Dialog>> DIALOGS = new ArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private DialogDismisser() {
    }

    public static void register(Dialog dialog) {
        synchronized (DIALOGS) {
            DIALOGS.add(new WeakReference<>(dialog));
        }
    }

    /**
     * Dismisses every registered dialog still showing. May be called from any thread.
     */
    public static void dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
            return;
        }
        List<Dialog> open = new ArrayList<>();
        synchronized (DIALOGS) {
            for (Iterator<WeakReference<Dialog>> it = DIALOGS.iterator(); it.hasNext(); ) {
                Dialog dialog = it.next().get();
                it.remove();
                if (dialog != null) {
                    open.add(dialog);
                }
            }
        }
        for (Dialog dialog : open) {
            dismissSafely(dialog);
        }
    }

    /**
     * Dismisses the dialog shown for these params, while the activity is alive.
     */
    public static void dismiss(Activity activity, Dialog2.DialogParams params) {
        if (activity == null || activity.isFinishing() || params == null || params.dialog == null) {
            return;
        }
        dismissSafely(params.dialog);
        params.dialog = null;
    }

    private static void dismissSafely(Dialog dialog) {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // the window was already detached
        }
    }
}
