/*
 * Wraps DialogFactory so the equalizer dialogs share its themed parameters.
 */
package app.equalizer;

import android.app.Activity;

import java.util.List;

import app.config.DialogFactory;

import dialog.Dialog2;
import dialog.ListDialog;

/**
 * Themed dialog parameters for the equalizer dialogs.
 */
public class EqualizerDialogFactory {

    public static Dialog2.DialogParams createParams(Activity activity) {
        return DialogFactory.createDialogParams(activity);
    }

    public static ListDialog.ListDialogParams createListParams(Activity activity, String title, List<String> items) {
        ListDialog.ListDialogParams params = DialogFactory.createListDialogParams(activity);
        params.title = title;
        params.items = items;
        // -1 leaves no row marked as selected.
        params.selectedIndex = -1;
        return params;
    }
}
