package app.equalizer;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Selection;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import app.config.MusicShareUtil;

import com.prisario.music.entity.TempoEffect;

import java.util.ArrayList;
import java.util.List;

import dialog.Dialog2;
import dialog.DialogDismisser;
import dialog.ListDialog;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import data.EffectManager;

import app.theme.ThemeManager;

import util.EditTextUtils;
import util.KeyboardHelper;
import util.ToastUtil;

// Equalizer editing dialogs: add/rename/delete.
public class EqualizerDialogs2 {

    /**
     * Names the current effect and saves it as a new preset. The default name is the localized
     * base plus the lowest unused counter, so with "X 1" and "X 2" taken it offers "X 3".
     */
    public static void showNewEffectDialog(final Activity activity) {
        final TempoEffect effect = EqualizerManager.getInstance().getTempoEffect();
        final EditText input = (EditText) activity.getLayoutInflater()
            .inflate(R.layout.layout_edittext, null);
        EditTextUtils.applyColors(input, ThemeManager.getInstance().getCurrentTheme().getTextColor(),
            activity.getResources().getColor(R.color.color_theme));
        final List<TempoEffect> effects = EffectManager.getInstance().getTempoEffects();
        List<String> names = new ArrayList<>(effects.size());
        for (TempoEffect tempoEffect : effects) {
            names.add(tempoEffect.getName());
        }
        String base = activity.getString(R.string.equalizer_new_effect) + " ";
        int suffix = 1;
        // Exact string match against every stored name. A name typed by the user, such as "X 1 "
        // with a trailing space, does not block this suffix.
        while (names.contains(base + suffix)) {
            ++suffix;
        }
        input.setText(base + suffix);
        // Selecting the whole suggestion lets the first keystroke replace it.
        Selection.selectAll(input.getText());
        KeyboardHelper.showKeyboard(input, activity);
        EditTextUtils.setMaxLength(input, 50);
        final Dialog2.DialogParams params = EqualizerDialogFactory.createParams(activity);
        params.title = activity.getString(R.string.save);
        params.contentView = input;
        params.inputType = 37;
        DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = EditTextUtils.getText(input, false);
                // Each failed check returns before dismiss(), so the dialog stays open for
                // correction. The invalid-name check runs before the duplicate check.
                if (MusicShareUtil.isInvalidName(name)) {
                    ToastUtil.show(activity, R.string.equalizer_edit_input_error);
                    return;
                }
                if (EffectManager.getInstance().hasTempoEffectNamed(name)) {
                    ToastUtil.show(activity, R.string.name_exist);
                    return;
                }
                // The dialog is dismissed only after both checks pass, and before the effect is
                // changed.
                dialog.dismiss();
                // The name is set before addEffect so the stored copy carries it. The same object
                // is then applied as the current effect.
                effect.setName(name);
                EffectManager.getInstance().addEffect(effect);
                EqualizerManager.getInstance().applyEffect(effect);
            }
        };
        DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogDismisser.dismiss(activity, params);
            }
        };
        params.positiveText = activity.getString(R.string.ok).toUpperCase();
        params.positiveListener = positive;
        params.negativeText = activity.getString(R.string.cancel).toUpperCase();
        params.negativeListener = negative;
        // Hides the keyboard on every way out: OK, Cancel, back or an outside tap.
        params.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardHelper.hideKeyboard(input, activity);
            }
        };
        Dialog2.show(activity, params);
    }

    /**
     * Rename is always at position 0. Delete is at position 1 and is listed only when editable, so
     * position 1 can occur only for editable effects.
     */
    public static void showEffectMenu(final Activity activity, final TempoEffect effect,
                                      boolean editable) {
        List<String> items = new ArrayList<>(2);
        items.add(activity.getString(R.string.rename));
        if (editable) {
            items.add(activity.getString(R.string.delete));
        }
        final ListDialog.ListDialogParams params =
            EqualizerDialogFactory.createListParams(activity,
                activity.getString(R.string.equalizer_edit), items);
        params.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position,
                                    long id) {
                // The menu closes first so the rename dialog does not open on top of it.
                DialogDismisser.dismiss(activity, params);
                if (position == 0) {
                    showRenameDialog(activity, effect);
                } else if (position == 1) {
                    EffectManager.getInstance().removeEffect(effect);
                    ToastUtil.show(activity, R.string.delete_success);
                    // Ids are compared rather than references. If the deleted preset was active,
                    // the preset with id 1 is applied in its place.
                    if (EqualizerManager.getInstance().getTempoEffect().getId() == effect.getId()) {
                        EqualizerManager.getInstance()
                            .applyEffect(EffectManager.getInstance().findTempoEffectById(1));
                    }
                }
            }
        };
        ListDialog.show(activity, params);
    }

    /**
     * Same input rules as creating an effect: 50 characters maximum, rejected if invalid or if the
     * name is already taken.
     */
    public static void showRenameDialog(final Activity activity, final TempoEffect effect) {
        final EditText input = (EditText) activity.getLayoutInflater()
            .inflate(R.layout.layout_edittext, null);
        EditTextUtils.applyColors(input, ThemeManager.getInstance().getCurrentTheme().getTextColor(),
            activity.getResources().getColor(R.color.color_theme));
        input.setText(effect.getName());
        input.selectAll();
        KeyboardHelper.showKeyboard(input, activity);
        EditTextUtils.setMaxLength(input, 50);
        final Dialog2.DialogParams params = EqualizerDialogFactory.createParams(activity);
        params.title = activity.getString(R.string.rename);
        params.contentView = input;
        params.inputType = 37;
        DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = EditTextUtils.getText(input, false);
                if (MusicShareUtil.isInvalidName(name)) {
                    ToastUtil.show(activity, R.string.equalizer_edit_input_error);
                    return;
                }
                if (EffectManager.getInstance().hasTempoEffectNamed(name)) {
                    ToastUtil.show(activity, R.string.name_exist);
                    return;
                }
                dialog.dismiss();
                effect.setName(name);
                EffectManager.getInstance().updateEffect(effect);
                // Only the active preset is reapplied. Any other renamed preset is just persisted.
                if (EqualizerManager.getInstance().getTempoEffect().getId() == effect.getId()) {
                    EqualizerManager.getInstance().applyEffect(effect);
                }
                ToastUtil.show(activity, R.string.rename_success);
            }
        };
        DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        params.positiveText = activity.getString(R.string.ok).toUpperCase();
        params.positiveListener = positive;
        params.negativeText = activity.getString(R.string.cancel).toUpperCase();
        params.negativeListener = negative;
        params.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardHelper.hideKeyboard(input, activity);
            }
        };
        Dialog2.show(activity, params);
    }
}
