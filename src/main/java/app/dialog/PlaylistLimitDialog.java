/*
 * Lets the user pick one row from a column of playlist limit options and stores the choice through
 * PlaylistLimitHelper. Each child of limitContainer is a row group whose first child shows the
 * choice through its selected state, and the row's index is the value saved. Row index 7 takes its
 * number from the edit field, which must be a positive integer. Focusing the edit field selects
 * its parent row, and dismissing the dialog hides the keyboard.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.ui2.ThemedActivityDialog;

import helper.PlaylistLimitHelper;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import theme.ThemeConfig;

import util.EditTextUtils;
import util.EqualsUtil;
import util.KeyboardHelper;
import util.ToastUtil;

public class PlaylistLimitDialog extends ThemedActivityDialog implements View.OnClickListener {

    private ViewGroup limitContainer;
    private EditText editText;

    public static PlaylistLimitDialog newInstance() {
        return new PlaylistLimitDialog();
    }

    @Override
    public boolean applyThemeToView(ThemeConfig themeConfig, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            EditText editText = (EditText) view;
            EditTextUtils.applyColors(editText, themeConfig.getTextColor(), themeConfig.getThemeColor());
            editText.setHintTextColor(themeConfig.isLightTheme() ? 0x4D000000 : 0x4DFFFFFF);
            return true;
        }
        return super.applyThemeToView(themeConfig, tag, view);
    }

    @Override
    public void onClick(View v) {
        // Cancel and a valid OK fall through to dismiss(). Any other clicked view is treated as a
        // row, marked as selected, and the method returns with the dialog still open.
        switch (v.getId()) {
            case R.id.dialog_button_cancel:
                break;
            case R.id.dialog_button_ok:
                int index = getSelectedLimitIndex();
                // option 7 takes its limit from the input field
                if (index != 7) {
                    PlaylistLimitHelper.setLimit(index, -1);
                } else {
                    // parseInt falls back to -1 for text that is not a number. Empty, zero,
                    // negative or non-numeric input therefore shows a toast and keeps the dialog
                    // open.
                    int limit = EqualsUtil.parseInt(EditTextUtils.getText(editText, true), -1);
                    if (limit <= 0) {
                        ToastUtil.show(activity, R.string.input_error);
                        return;
                    }
                    PlaylistLimitHelper.setLimit(index, limit);
                }
                break;
            default:
                for (int i = 0; i < limitContainer.getChildCount(); i++) {
                    ViewGroup group = (ViewGroup) limitContainer.getChildAt(i);
                    // Compares by identity with the clicked view, so exactly the clicked row is
                    // marked and every other row is cleared.
                    group.getChildAt(0).setSelected(v == group);
                }
                return;
        }
        dismiss();
    }

    /**
     * Returns the index of the first marked row, or 4 when none is marked.
     */
    private int getSelectedLimitIndex() {
        for (int i = 0; i < limitContainer.getChildCount(); i++) {
            ViewGroup group = (ViewGroup) limitContainer.getChildAt(i);
            if (group.getChildAt(0).isSelected()) {
                return i;
            }
        }
        return 4;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_playlist_limit, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        limitContainer = view.findViewById(R.id.playlist_limit_container);
        int limitIndex = PlaylistLimitHelper.getLimitIndex();
        for (int i = 0; i < limitContainer.getChildCount(); i++) {
            ViewGroup group = (ViewGroup) limitContainer.getChildAt(i);
            // Pre-marks the row matching the stored index, and makes every row group a click
            // target handled by onClick.
            group.getChildAt(0).setSelected(i == limitIndex);
            group.setOnClickListener(this);
        }
        editText = view.findViewById(R.id.playlist_limit_edittext);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Passing the parent reaches onClick's default branch, which marks the row
                    // only if the parent is one of the row groups.
                    onClick((View) editText.getParent());
                }
            }
        });
        int customLimit = PlaylistLimitHelper.getCustomLimit();
        // The field is pre-filled only with a positive stored custom limit.
        if (customLimit > 0) {
            editText.setText(String.valueOf(customLimit));
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, including cancel, so an open keyboard does not outlive the
        // dialog.
        KeyboardHelper.hideKeyboard(editText, activity);
    }
}
