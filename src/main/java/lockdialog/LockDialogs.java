/*
 * Shows a two-button Dialog2 over LockActivity asking whether to turn off the lock-screen player.
 * The parameters come from DialogFactory and the button labels are uppercased.
 */
package lockdialog;

import com.prisario.music.activity.LockActivity;

import app.config.DialogFactory;
import app.config.PlayerPreferences;
import dialog.Dialog2;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Dialogs shown over the lock-screen player.
 */
public class LockDialogs {

    private LockDialogs() {
    }

    /** Offers to turn the lock-screen player off; OK turns it off and closes the lock screen. */
    public static void show(final LockActivity activity) {
        Dialog2.DialogParams params = DialogFactory.createDialogParams(activity);
        params.title = activity.getString(R.string.lock_dialog_title);
        params.message = activity.getString(R.string.lock_dialog_message);
        params.positiveText = activity.getString(R.string.ok).toUpperCase();
        // The preference is cleared before finish(), so the lock screen stays off once the
        // activity closes.
        params.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            PlayerPreferences.getInstance().setLockScreen(false);
            activity.finish();
        };
        params.negativeText = activity.getString(R.string.cancel).toUpperCase();
        // Cancel only closes the dialog and leaves the lock-screen setting as it was.
        params.negativeListener = (dialog, which) -> dialog.dismiss();
        Dialog2.show(activity, params);
    }
}
