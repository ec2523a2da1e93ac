/*
 * Builds the rename and delete dialogs for effect groups through Dialog2, with
 * EqualizerDialogFactory providing the themed parameters. Rename validates the typed name, rejects
 * a name used by another group, then stores the trimmed name with EffectManager and posts
 * ALL_CHANGED. Delete removes the group. If the deleted group was the active one, it applies the
 * default group; otherwise it only posts ALL_CHANGED.
 */
package app.equalizer;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.EditText;

import com.prisario.music.entity.EffectGroup;

import java.util.List;

import app.config.MusicShareUtil;
import app.theme.ThemeManager;

import data.EffectManager;

import dialog.Dialog2;

import event.EffectGroupEvent;

import org.greenrobot.eventbus.EventBus;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import util.EditTextUtils;
import util.KeyboardHelper;
import util.ToastUtil;

/**
 * Rename and delete dialogs for the user's effect groups. Built-in groups (ids below 0) are
 * never renamed or deleted; a group not saved yet (id 0) gets its first name and is saved.
 */
public class EffectGroupHelper {

    public static void showRenameDialog(final Activity activity, final EffectGroup group) {
        // Negative ids are built-in groups and are left as they are; id 0 passes, so an unsaved
        // group can be named and saved.
        if (group.getId() < 0) {
            return;
        }
        // The field is inflated with no parent because Dialog2 receives it as the content view.
        final EditText editText = (EditText) activity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        EditTextUtils.applyColors(editText, ThemeManager.getInstance().getCurrentTheme().getTextColor(),
                activity.getResources().getColor(R.color.color_theme));
        editText.setText(group.getName());
        editText.selectAll();
        KeyboardHelper.showKeyboard(editText, activity);
        EditTextUtils.setMaxLength(editText, 50);
        Dialog2.DialogParams params = EqualizerDialogFactory.createParams(activity);
        // Id 0 is a group that is not saved yet, so the title offers Save instead of Rename.
        params.title = activity.getString(group.getId() == 0 ? R.string.save : R.string.rename);
        params.contentView = editText;
        // ALWAYS_VISIBLE keeps the keyboard open while the dialog shows; ADJUST_PAN shifts the
        // window instead of resizing it.
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        params.positiveText = activity.getString(R.string.ok).toUpperCase();
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = EditTextUtils.getText(editText, false);
                if (MusicShareUtil.isInvalidName(value)) {
                    // The dialog stays open after a rejected name, so the user can edit it.
                    ToastUtil.show(activity, R.string.equalizer_edit_input_error);
                    return;
                }
                // The group's own id is skipped, so keeping or re-saving its current name is not
                // counted as a clash.
                if (isNameTaken(value, group)) {
                    ToastUtil.show(activity, R.string.name_exist);
                    return;
                }
                // Dismissing only after both checks pass keeps the field open for correction on
                // any error.
                dialog.dismiss();
                group.setName(value.trim());
                // The id is read before saveEffectGroup runs, so a first save shows the save
                // message and not the rename message.
                ToastUtil.show(activity, group.getId() == 0 ? R.string.save_success : R.string.rename_success);
                EffectManager.getInstance().saveEffectGroup(group);
                // ALL_CHANGED tells every effect-group list to reload with the new name.
                EventBus.getDefault().post(new EffectGroupEvent(EffectGroupEvent.ALL_CHANGED));
            }
        };
        params.negativeText = activity.getString(R.string.cancel).toUpperCase();
        params.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        // Runs on every way the dialog closes (OK, Cancel or back), so the keyboard never stays
        // open.
        params.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardHelper.hideKeyboard(editText, activity);
            }
        };
        Dialog2.show(activity, params);
    }

    private static boolean isNameTaken(String name, EffectGroup self) {
        List<EffectGroup> groups = EffectManager.getInstance().getEffectGroups();
        for (EffectGroup g : groups) {
            // The typed name is trimmed before it is compared, the same way it is trimmed when
            // stored; for example, " Rock " clashes with a stored "Rock".
            if (g.getId() != self.getId() && name.trim().equals(g.getName())) {
                return true;
            }
        }
        return false;
    }

    public static void showDeleteDialog(final Activity activity, final EffectGroup group) {
        // Unlike rename, id 0 is rejected too: an unsaved group has nothing stored to delete.
        if (group.getId() <= 0) {
            return;
        }
        Dialog2.DialogParams params = EqualizerDialogFactory.createParams(activity);
        params.title = activity.getString(R.string.delete);
        params.message = group.getName();
        params.positiveText = activity.getString(R.string.ok).toUpperCase();
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EffectManager.getInstance().deleteEffectGroup(group);
                // setEffectGroup with notify true posts ALL_CHANGED itself, so each branch sends
                // the event exactly once.
                if (EqualizerManager.getInstance().getEffectGroupId() == group.getId()) {
                    EqualizerManager.getInstance().setEffectGroup(EffectGroupFactory.createDefault(activity), true);
                } else {
                    EventBus.getDefault().post(new EffectGroupEvent(EffectGroupEvent.ALL_CHANGED));
                }
                ToastUtil.show(activity, R.string.delete_success);
            }
        };
        params.negativeText = activity.getString(R.string.cancel).toUpperCase();
        params.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        Dialog2.show(activity, params);
    }
}
