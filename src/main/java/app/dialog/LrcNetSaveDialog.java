/*
 * Shows an editable copy of a lyric text and hands the edited text back to the host activity.
 * newInstance saves the text under a preference key instead of in the arguments bundle, and
 * onCreateContentView reads it back from that same key when arguments are present, so both must
 * use the same key. OK passes non-empty text to the host's saveLyric after dismissing, and Cancel
 * only dismisses.
 */
package app.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.view.LyricScrollView;

import theme.ThemeConfig;
import app.ui2.ThemedMusicDialog;
import util.DensityUtils;
import util.EditTextUtils;
import util.PreferenceUtil;
import util.ScreenUtils;
import util.ToastUtil;
import util.ViewUtils;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * 编辑歌词对话框
 */
public class LrcNetSaveDialog extends ThemedMusicDialog implements View.OnClickListener {
    private EditText lyricInput;
    private String pendingLyric;

    /**
     * The bundle carries no values. Its presence is what lets onCreateContentView pass the
     * getArguments check and load the stored text.
     */
    public static LrcNetSaveDialog newInstance(String pendingLyric) {
        LrcNetSaveDialog dialog = new LrcNetSaveDialog();
        Bundle bundle = new Bundle();
        PreferenceUtil.put("DialogLyricNetSave_lyricContent", pendingLyric);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * A down event marks the content as touched, and up or cancel clears the mark. Move events
     * leave it unchanged, so it stays true for the whole gesture.
     */
    private void onLyricTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.setContentTouching(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.setContentTouching(false);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            pendingLyric = (String) PreferenceUtil.get("DialogLyricNetSave_lyricContent", true);
        }
        View root = inflater.inflate(R.layout.dialog_lrc_net_save, null);
        root.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        root.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        LyricScrollView scrollView = root.findViewById(R.id.lrc_edit_scroll_view);
        // Caps the scroll area at 52% of screen height, so long lyrics scroll inside it. For
        // example, a 2000 px tall screen gives a 1040 px limit.
        scrollView.setMaxHeight((int) (ScreenUtils.getScreenHeight(activity) * 0.52F));
        scrollView.setOnDispatchTouchListener((v, event) -> onLyricTouch(v, event));
        lyricInput = root.findViewById(R.id.lrc_edit_input);
        lyricInput.setText(pendingLyric);
        return root;
    }

    @Override
    public boolean applyThemeToView(ThemeConfig theme, Object tag, View view) {
        // Each handled tag returns true, and any other tag falls through to the base dialog's
        // theming.
        if ("dialogEditText".equals(tag)) {
            EditText editText = (EditText) view;
            editText.setTextColor(theme.getPrimaryTextColor());
            editText.setHintTextColor(theme.getSecondaryTextColor());
            editText.setHintTextColor(theme.isLightTheme() ? 0x4d000000 : 0x4dffffff);
            ViewUtils.setBackground(view, new ColorDrawable(Color.TRANSPARENT));
            return true;
        }
        // Outlines the input area with a 1 dp stroke and 2 dp corners, using faint black on light
        // themes and faint white on dark ones.
        if ("dialogEditTextBackground".equals(tag)) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setStroke(DensityUtils.dp2px(view.getContext(), 1.0f), theme.isLightTheme() ? 0x1a000000 : 0x26ffffff);
            gradientDrawable.setCornerRadius(DensityUtils.dp2px(view.getContext(), 2.0f));
            ViewUtils.setBackground(view, gradientDrawable);
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    protected int getSoftInputMode() {
        // Resize mode lets the window shrink when the soft keyboard opens, so the input stays in
        // view.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_ok:
                // An empty result shows an error toast and keeps the dialog open.
                String newLyric = EditTextUtils.getText(lyricInput, true);
                if (TextUtils.isEmpty(newLyric)) {
                    ToastUtil.showWithDuration(activity, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
                } else {
                    // The dialog is dismissed before saving. The cast requires the host activity
                    // to be ActivityLrcNetSearch, otherwise it throws a ClassCastException.
                    dismiss();
                    ((ActivityLrcNetSearch) activity).saveLyric(newLyric);
                }
                break;
            case R.id.dialog_button_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested on every resume, so returning to the dialog puts the cursor back in
        // the input.
        lyricInput.requestFocus();
    }
}
