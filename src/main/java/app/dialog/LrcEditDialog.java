/*
 * Lets the user view, type or replace the lyrics of one track and writes them to a lyric file.
 * newInstance puts the track in the argument bundle but hands the lyric over through
 * PreferenceUtil under a fixed key, which onCreateView reads back. An existing lyric is turned
 * into styled text on a background task and posted back to the main thread, where it is written
 * into the edit field only if the field is still empty. OK writes the text on TaskExecutor, then
 * reports on the main thread and binds the file path to the track on success.
 */
package app.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisario.music.entity.Music;
import com.prisario.music.view.LyricScrollView;

import app.lyric.LyricBinder;
import lyric.LyricFileUtils;
import lyric.LyricTextBuilder;

import app.ui2.ThemedActivityDialog;

import executor.TaskExecutor;
import data.BackgroundTasks;
import app.lrc.LyricText;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import theme.ThemeConfig;
import app.theme.ThemeManager;

import util.DensityUtils;
import util.EditTextUtils;
import utils.MainHandler;
import util.PreferenceUtil;
import util.ScreenUtils;
import util.ToastUtil;
import util.ViewUtils;

public class LrcEditDialog extends ThemedActivityDialog implements View.OnClickListener {
    private LyricText lyric;
    private EditText editText;
    private Music music;
    /**
     * Starts as blue but is always replaced in onCreateView before any lyric is built.
     */
    private int textColor = Color.BLUE;

    /**
     * Because the key is fixed, a second newInstance before the first dialog reads its lyric
     * replaces the stored one.
     */
    public static LrcEditDialog newInstance(Music music, LyricText lyric) {
        LrcEditDialog dialog = new LrcEditDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        PreferenceUtil.put("DialogLrcEdit_lyricText", lyric);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * LyricTextBuilder.build runs off the main thread. Only setLyricText, which touches views, is
     * posted back to MainHandler.
     */
    private void loadLyric(final LyricText lyric, final int textColor) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                final CharSequence data = LyricTextBuilder.build(lyric, textColor);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        setLyricText(data);
                    }
                });
            }
        });
    }

    private void setLyricText(CharSequence data) {
        // Filling only an empty field keeps anything typed while the background build was running.
        // The example hint is also set only in this case.
        if (TextUtils.isEmpty(editText.getText())) {
            editText.setText(data);
            editText.setHint(activity.getString(R.string.add_lyric_hint) + "\n\nExample:\n\n[04:18.14]Michael Jackson - Beat It \n[00:38.36]They told him\n[00:39.38]Don't you ever come around here\n[00:41.38]Don't wanna see your face\n[00:42.87]You better disappear\n[00:44.88]The fire's in their eyes\n[00:46.37]And their words are really clear\n[00:48.12]So beat it, just beat it\n\n\n\n\n");
            // The selection is posted so it runs after setText is applied, leaving the cursor at
            // the start of a loaded lyric.
            if (data != null && data.length() > 0) {
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        editText.setSelection(0);
                    }
                });
            }
        }
    }

    /**
     * Styles views by their tag. The edit field gets the theme text color, a hint at 0x4D alpha
     * (about 30%) in black or white, and a transparent background. Its container gets a 1dp border
     * at about 15% black or 30% white, with 2dp corners. Other tags go to the parent class.
     */
    @Override
    public boolean applyThemeToView(ThemeConfig themeConfig, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            EditText editText = (EditText) view;
            editText.setTextColor(themeConfig.getTextColor());
            editText.setHintTextColor(themeConfig.getHintColor());
            editText.setHintTextColor(themeConfig.isLightTheme() ? 0x4D000000 : 0x4DFFFFFF);
            ViewUtils.setBackground(view, new ColorDrawable(Color.TRANSPARENT));
            return true;
        } else if ("dialogEditTextBackground".equals(tag)) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setStroke(DensityUtils.dp2px(view.getContext(), 1), themeConfig.isLightTheme() ? 0x26000000 : 0x4DFFFFFF);
            gradientDrawable.setCornerRadius(DensityUtils.dp2px(view.getContext(), 2));
            ViewUtils.setBackground(view, gradientDrawable);
            return true;
        }
        return super.applyThemeToView(themeConfig, tag, view);
    }

    @Override
    protected int getSoftInputMode() {
        // ADJUST_RESIZE shrinks the window above the soft keyboard so the edit field stays
        // visible.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_ok:
                final String text = EditTextUtils.getText(editText, true);
                // Empty input shows a toast and returns early, so the dialog stays open.
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.showWithDuration(activity, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
                    return;
                }
                // The dialog closes before the write, and the result toast later uses activity,
                // not the dialog's views.
                this.dismiss();
                TaskExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The lyric path is derived from the track and its file path on the worker
                        // thread, and the same path is reused for binding.
                        final String path = LyricFileUtils.getLyricPath(music, music.getPath());
                        final boolean result = LyricFileUtils.write(text, path);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (result) {
                                    ToastUtil.show(activity, R.string.audio_editor_succeed);
                                    // The track is bound to the new file only when the write
                                    // succeeded.
                                    LyricBinder.bind(music, path);
                                } else {
                                    ToastUtil.show(activity, R.string.save_lyric_failed);
                                }
                            }
                        });
                    }
                });
                break;
            case R.id.dialog_button_cancel:
                dismiss();
                break;
            case R.id.dialog_button_clear:
                editText.setText("");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, music and lyric stay null and the dialog opens as an empty "add
        // lyric" editor.
        if (getArguments() != null) {
            music = getArguments().getParcelable("music");
            lyric = (LyricText) PreferenceUtil.get("DialogLrcEdit_lyricText", true);
        }
        View view = inflater.inflate(R.layout.dialog_music_play_lrc_edit, null);
        view.findViewById(R.id.dialog_button_clear).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        LyricScrollView scrollView = view.findViewById(R.id.lrc_edit_scroll_view);
        // Caps the lyric area at 52% of the screen height, for example 1248 px on a 2400 px
        // screen, so the buttons stay on screen.
        scrollView.setMaxHeight((int) (ScreenUtils.getScreenHeight(activity) * 0.52f));
        editText = view.findViewById(R.id.lrc_edit_input);
        // Dark themes color the lyric text with the theme color; light themes use a fixed color
        // value.
        textColor = !ThemeManager.getInstance().getCurrentTheme().isLightTheme() ? ThemeManager.getInstance().getCurrentTheme().getThemeColor() : -19712;
        // With no lyric, setLyricText(null) only sets the example hint, since the field is still
        // empty.
        if (lyric != null) {
            loadLyric(lyric, textColor);
        } else {
            setLyricText(null);
        }
        ((TextView) view.findViewById(R.id.lrc_edit_title)).setText(lyric != null ? R.string.edit_lyric : R.string.add_lyric);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested on every resume, so the field is active again after the app returns.
        editText.requestFocus();
    }
}
