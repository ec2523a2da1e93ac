/*
 * Shows the equalizer screen's dialogs for saving, picking, renaming and deleting effects, in two
 * parallel sets: one for EqualizerEffect, switched through EqualizerManager.setCurrentEffect, and
 * one for TempoEffect, switched through applyEffect. Each text dialog inflates layout_edittext,
 * themes it, caps input at 50 characters and opens the keyboard, which its dismiss listener hides
 * again. On OK it checks MusicShareUtil.isInvalidName and then a duplicate-name lookup before it
 * touches EffectManager. List dialogs get their params from EqualizerDialogFactory and dismiss
 * themselves before acting on the chosen row. All methods are static and keep no state between
 * calls.
 */
package app.equalizer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.text.Selection;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.config.MusicShareUtil;
import app.ui.fragment.EqualizerFragment;

import dialog.Dialog2;
import dialog.DialogDismisser;
import dialog.ListDialog;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.entity.EqualizerEffect;
import com.prisario.music.entity.TempoEffect;

import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import data.EffectManager;

import util.EditTextUtils;
import util.KeyboardHelper;
import util.ToastUtil;

/**
 * 均衡器弹窗工厂：把各种 Dialog/菜单的创建集中在这里
 */
public class EqualizerDialogs {

    /**
     * Saves the effect that EqualizerManager holds as current when the dialog opens. On a valid OK
     * that same object is given the typed name, added through EffectManager and set as current
     * again. The suggested name is built from the stored effects before the dialog shows.
     */
    public static void showAddEffectDialog(final Activity activity) {
        final EqualizerEffect effect = EqualizerManager.getInstance().getCurrentEffect();
        final EditText editText = (EditText)
                activity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        EditTextUtils.applyColors(editText, ThemeManager.getInstance().getCurrentTheme().getTextColor(),
                activity.getResources().getColor(R.color.color_theme));
        // 默认名 "新效果 N"，N 从 1 递增到不冲突为止
        List<EqualizerEffect> all = EffectManager.getInstance().getEffects();
        List<String> names = new ArrayList<>(all.size());
        for (EqualizerEffect item : all) {
            names.add(item.name);
        }
        String base = activity.getString(R.string.equalizer_new_effect) + " ";
        // Example: if base+"1" and base+"2" are taken, the loop tests 1 and 2 and stops at 3; if
        // only base+"2" is taken, 1 is offered. The match is exact and case-sensitive.
        int i = 1;
        while (names.contains(base + i)) {
            i++;
        }
        editText.setText(base + i);
        // The whole text is selected so that the first keystroke replaces the suggestion instead
        // of appending to it.
        Selection.selectAll(editText.getText());
        KeyboardHelper.showKeyboard(editText, activity);
        EditTextUtils.setMaxLength(editText, 50);
        // The shared dialog settings come from EqualizerDialogFactory; the lines below fill in the
        // title, content, keyboard mode and buttons.
        final Dialog2.DialogParams params = EqualizerDialogFactory.createParams(activity);
        params.title = activity.getString(R.string.save);
        params.contentView = editText;
        // ADJUST_PAN pans the window so the field stays visible above the keyboard, and
        // STATE_ALWAYS_VISIBLE requests the keyboard when the window gains focus.
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        OnClickListener onPositiveListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = EditTextUtils.getText(editText, false);
                // The checks run in order: an invalid name shows input_error, a taken name shows
                // name_exist, and only a name that passes both reaches dismiss and the
                // EffectManager change.
                if (MusicShareUtil.isInvalidName(value)) {
                    ToastUtil.show(activity, R.string.equalizer_edit_input_error);
                } else if (EffectManager.getInstance().hasEffectNamed(value)) {
                    ToastUtil.show(activity, R.string.name_exist);
                } else {
                    dialog.dismiss();
                    // The name is set before addEffect so that the stored effect carries it.
                    effect.name = value;
                    EffectManager.getInstance().addEffect(effect);
                    EqualizerManager.getInstance().setCurrentEffect(effect);
                    ToastUtil.show(activity, R.string.save_success);
                }
            }
        };
        OnClickListener onNegativeListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes the dialog through DialogDismisser, using the same params the
                // dialog was shown with.
                DialogDismisser.dismiss(activity, params);
            }
        };
        // toUpperCase() with no argument uses the default locale.
        params.positiveText = activity.getString(R.string.ok).toUpperCase();
        params.positiveListener = onPositiveListener;
        params.negativeText = activity.getString(R.string.cancel).toUpperCase();
        params.negativeListener = onNegativeListener;
        // The keyboard was opened above, so it is hidden here when the dialog is dismissed,
        // whichever button closed it.
        params.dismissListener = new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardHelper.hideKeyboard(editText, activity);
            }
        };
        Dialog2.show(activity, params);
    }

    /**
     * Preselects the row whose name equals the current effect's name. If none matches, or the
     * current name is null, row 0 is preselected. With duplicate names the last match wins,
     * because later rows overwrite selectIndex.
     */
    public static void showEffectListDialog(final Activity activity) {
        final List<EqualizerEffect> effects = EffectManager.getInstance().getEffects();
        List<String> names = new ArrayList<>(effects.size());
        String effectName = EqualizerManager.getInstance().getCurrentEffect().name;
        int selectIndex = 0;
        for (int i = 0; i < effects.size(); i++) {
            names.add(effects.get(i).name);
            // equals is called on effectName after its null check, so a null name among the stored
            // effects does no harm.
            if (effectName != null && effectName.equals(effects.get(i).name)) {
                selectIndex = i;
            }
        }
        final int initialIndex = selectIndex;
        final ListDialog.ListDialogParams params = EqualizerDialogFactory.createListParams(activity,
                activity.getString(R.string.equalizer_effect_msg), names);
        params.itemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogDismisser.dismiss(activity, params);
                // Tapping the preselected row only closes the dialog and skips setCurrentEffect.
                // When no name matched, row 0 is that row, so tapping it changes nothing either.
                if (position == initialIndex) {
                    return;
                }
                EqualizerEffect effect = effects.get(position);
                EqualizerManager.getInstance().setCurrentEffect(effect);
            }
        };
        params.selectedIndex = selectIndex;
        ListDialog.show(activity, params);
    }

    public static void showReverbDialog(final ActivityEqualizer activity) {
        final List<String> reverbNames = Arrays.asList(activity.getResources().getStringArray(R.array.equalizer_free_verb));
        final ListDialog.ListDialogParams params = EqualizerDialogFactory.createListParams(activity,
                activity.getString(R.string.equalizer_reverb_msg), reverbNames);
        // Rows are one ahead of reverb indices, so row 0 stands for index -1. Example: stored
        // index 2 preselects row 3, and tapping row 0 stores -1.
        params.selectedIndex = EqualizerManager.getInstance().getReverbIndex() + 1;
        params.itemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogDismisser.dismiss(activity, params);
                EqualizerManager.getInstance().setReverbIndex(position - 1);
                // Only page 0 is told of the change, and only if it is an EqualizerFragment. It
                // receives the row position, not the shifted reverb index.
                Fragment fragment = activity.getPageFragment(0);
                if (fragment instanceof EqualizerFragment) {
                    ((EqualizerFragment) fragment).showReverbName(position);
                }
            }
        };
        ListDialog.show(activity, params);
    }

    /**
     * Rename is always row 0. Delete is row 1 and is listed only when showDelete is true, so
     * position 1 arrives only when deletion was offered.
     */
    public static void showEffectMenu(final Activity activity, final EqualizerEffect effect, boolean showDelete) {
        List<String> items = new ArrayList<>(2);
        items.add(activity.getString(R.string.rename));
        if (showDelete) {
            items.add(activity.getString(R.string.delete));
        }
        final ListDialog.ListDialogParams params = EqualizerDialogFactory.createListParams(activity,
                activity.getString(R.string.equalizer_edit), items);
        params.itemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu is dismissed first, before the rename dialog opens or the deletion
                // runs.
                DialogDismisser.dismiss(activity, params);
                if (position == 0) {
                    showRenameDialog(activity, effect);
                } else if (position == 1) {
                    EffectManager.getInstance().removeEffect(effect);
                    ToastUtil.show(activity, R.string.delete_success);
                    // The check runs after removeEffect and compares by id. If the deleted effect
                    // was current, the effect EffectManager finds for id 1 becomes current.
                    if (EqualizerManager.getInstance().getCurrentEffect().getId() == effect.getId()) {
                        EqualizerManager.getInstance().setCurrentEffect(
                                EffectManager.getInstance().findEffectById(1));
                    }
                }
            }
        };
        ListDialog.show(activity, params);
    }

    /**
     * Renames the given object in place and stores it with updateEffect. It is set as current
     * again only when its id matches the current effect's id, so renaming another effect leaves
     * the selection alone.
     */
    public static void showRenameDialog(final Activity activity, final EqualizerEffect effect) {
        final EditText editText = (EditText)
                activity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        EditTextUtils.applyColors(editText, ThemeManager.getInstance().getCurrentTheme().getTextColor(), activity.getResources().getColor(R.color.color_theme));
        editText.setText(effect.name);
        editText.selectAll();
        KeyboardHelper.showKeyboard(editText, activity);
        EditTextUtils.setMaxLength(editText, 50);
        final Dialog2.DialogParams params = EqualizerDialogFactory.createParams(activity);
        params.title = activity.getString(R.string.rename);
        params.contentView = editText;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        OnClickListener onPositiveListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = EditTextUtils.getText(editText, false);
                if (MusicShareUtil.isInvalidName(value)) {
                    ToastUtil.show(activity, R.string.equalizer_edit_input_error);
                } else if (EffectManager.getInstance().hasEffectNamed(value)) {
                    ToastUtil.show(activity, R.string.name_exist);
                } else {
                    // The dialog is dismissed, then the name is set and stored; if either check
                    // fails, effect.name is left untouched.
                    dialog.dismiss();
                    effect.name = value;
                    EffectManager.getInstance().updateEffect(effect);
                    if (EqualizerManager.getInstance().getCurrentEffect().getId() == effect.getId()) {
                        EqualizerManager.getInstance().setCurrentEffect(effect);
                    }
                    ToastUtil.show(activity, R.string.rename_success);
                }
            }
        };
        OnClickListener onNegativeListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel here dismisses through the DialogInterface, where the add dialogs use
                // DialogDismisser. The dismiss listener below hides the keyboard.
                dialog.dismiss();
            }
        };
        params.positiveText = activity.getString(R.string.ok).toUpperCase();
        params.positiveListener = onPositiveListener;
        params.negativeText = activity.getString(R.string.cancel).toUpperCase();
        params.negativeListener = onNegativeListener;
        params.dismissListener = new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardHelper.hideKeyboard(editText, activity);
            }
        };
        Dialog2.show(activity, params);
    }

    // Equalizer editing dialogs: add/rename/delete.
    public static void showNewEffectDialog(final Activity activity) {
        // TempoEffect counterpart of showAddEffectDialog. The effect comes from getTempoEffect,
        // the names come from getTempoEffects and are checked with hasTempoEffectNamed, and the
        // saved effect is activated with applyEffect. No success toast is shown.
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
        // Only tempo effect names are checked, so the suggestion can match a name that an
        // EqualizerEffect already uses.
        while (names.contains(base + suffix)) {
            ++suffix;
        }
        input.setText(base + suffix);
        Selection.selectAll(input.getText());
        KeyboardHelper.showKeyboard(input, activity);
        EditTextUtils.setMaxLength(input, 50);
        final Dialog2.DialogParams params = EqualizerDialogFactory.createParams(activity);
        params.title = activity.getString(R.string.save);
        params.contentView = input;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = EditTextUtils.getText(input, false);
                // Each failed check returns before dismiss, so nothing is stored unless both
                // checks pass.
                if (MusicShareUtil.isInvalidName(name)) {
                    ToastUtil.show(activity, R.string.equalizer_edit_input_error);
                    return;
                }
                if (EffectManager.getInstance().hasTempoEffectNamed(name)) {
                    ToastUtil.show(activity, R.string.name_exist);
                    return;
                }
                dialog.dismiss();
                // setName runs before addEffect and applyEffect, so both see the new name.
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
        params.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardHelper.hideKeyboard(input, activity);
            }
        };
        Dialog2.show(activity, params);
    }

    /**
     * TempoEffect overload, chosen at compile time by the argument's declared type. editable alone
     * decides whether Delete is listed. If the deleted tempo effect was active (compared by id),
     * the tempo effect found for id 1 is applied in its place.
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
                DialogDismisser.dismiss(activity, params);
                if (position == 0) {
                    // This resolves to the TempoEffect overload of showRenameDialog because effect
                    // is declared as TempoEffect.
                    showRenameDialog(activity, effect);
                } else if (position == 1) {
                    EffectManager.getInstance().removeEffect(effect);
                    ToastUtil.show(activity, R.string.delete_success);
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
     * Uses the same validation order as the EqualizerEffect rename. The effect is reapplied
     * through applyEffect only when its id equals the active tempo effect's id.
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
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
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
