/*
 * Shows a dialog of lyric display settings: a text size slider, an auto-scroll switch, alignment
 * and typeface button groups, a desktop lyric switch and a row that opens the offset adjust
 * dialog. Each control writes its value to PlayerPreferences and then posts a LyricDisplayOptions
 * event whose single true flag tells listeners which setting changed, in the order size, color,
 * auto-scroll, align, style. The dialog is shown and looked up under the fragment tag
 * "DialogLyricSetting", so refreshTimestampError can switch an open dialog between the auto-scroll
 * row and the adjust row. It registers with DeskLrcManager when its view is built and unregisters
 * in onDestroy, and completes the overlay permission flow for the desktop lyric in onResume.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.config.PlayerPreferences;
import app.ui2.ThemedMusicDialog;

import event.LyricDisplayOptions;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.ColorSelectView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import skin.ThemeColors;
import theme.ThemeConfig;

import lyric.DeskLrcManager;

import permission.ActivityResultHelper;
import permission.PermissionCallback;

import app.lrc.LyricText;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import player.PlayerManager;

import widget.OptionButtonGroup;

import util.ColorStates;
import util.DensityUtils;
import util.DrawableUtil;
import util.ToastUtil;
import util.ViewUtils;

public class LyricSettingDialog extends ThemedMusicDialog implements ColorSelectView.OnColorChangedListener, SeekBar.OnProgressChangeListener, View.OnClickListener, DeskLrcManager.DeskLrcListener {

    /**
     * These views stay null until onCreateContentView runs, which is why callbacks that can arrive
     * earlier check them before use.
     */
    private View deskSelectView;
    private TextView adjustText;
    private View contentView;

    /**
     * @return true->时间戳错误，显示微调设置
     */
    public static boolean refreshTimestampError(BaseActivity activity, LyricText record) {
        // True only for a non-null record whose type is 5; a null record counts as no error.
        boolean isTsError = record != null && record.getType() == 5;
        // Uses the same tag as show(); if no dialog is open the result is still returned but no
        // view changes.
        LyricSettingDialog dialog = (LyricSettingDialog) activity.getSupportFragmentManager().findFragmentByTag("DialogLyricSetting");
        if (dialog != null) {
            dialog.setAdjustMode(isTsError);
        }
        return isTsError;
    }

    /**
     * The initial setSelected in onCreateContentView runs before this listener is attached, so
     * opening the dialog does not toast; fromUser is not checked, so any later change is saved and
     * posted with only the third flag set.
     */
    private void onAutoScrollChanged(SelectBox view, boolean fromUser, boolean selected) {
        ToastUtil.show(activity, selected ?
                R.string.lyric_auto_scroll_on :
                R.string.lyric_auto_scroll_off);
        PlayerPreferences.getInstance().putBoolean("lyric_auto_scroll", selected);
        PlayerManager.getInstance().postEvent(new LyricDisplayOptions(
                false,
                false,
                true,
                false,
                false));
    }

    /**
     * Saves the align position under "lyric_align" (read back with default 1) and posts an event
     * with only the fourth flag set.
     */
    private static boolean onAlignChanged(View view, int type) {
        PlayerPreferences.getInstance().putInt("lyric_align", type);
        PlayerManager.getInstance().postEvent(new LyricDisplayOptions(
                false,
                false,
                false,
                true,
                false));
        return true;
    }

    /**
     * Same pattern for the typeface: the position is saved under "lyric_style" (default 0) and
     * only the fifth flag is set.
     */
    private static boolean onStyleChanged(View view, int position) {
        PlayerPreferences.getInstance().putInt("lyric_style", position);
        PlayerManager.getInstance().postEvent(new LyricDisplayOptions(
                false,
                false,
                false,
                false,
                true));
        return true;
    }

    /**
     * Shows either the auto-scroll row or the adjust row, never both; before the content view
     * exists this does nothing, and onCreateContentView applies the argument itself.
     */
    private void setAdjustMode(boolean adjustMode) {
        if (contentView != null) {
            ViewUtils.setVisible(contentView.findViewById(R.id.lyric_auto_scroll_layout), !adjustMode);
            ViewUtils.setVisible(contentView.findViewById(R.id.lyric_adjust_settings), adjustMode);
        }
    }

    /**
     * The "TimestampError" argument is read in onCreateContentView to choose which row is visible
     * at first.
     */
    public static void show(BaseActivity baseActivity, boolean tsError) {
        LyricSettingDialog dialog = new LyricSettingDialog();
        Bundle args = new Bundle();
        args.putBoolean("TimestampError", tsError);
        dialog.setArguments(args);
        dialog.show(baseActivity.getSupportFragmentManager(), "DialogLyricSetting");
    }

    @Override
    public void onLockStateChanged(boolean isShowing) {

    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.dialog_lyric_setting, null);
        SeekBar textSizeSeekBar = contentView.findViewById(R.id.lyric_seek_bar);
        int savedLyricSize = PlayerPreferences.getInstance().getLyricTextSize();
        // progress 0..8 stands for text sizes 14..22
        textSizeSeekBar.setMax(8);
        // A saved size of 18 becomes progress 4; onProgressChanged ignores this because it does
        // not come from the user.
        textSizeSeekBar.setProgress(savedLyricSize - 14);
        textSizeSeekBar.setOnSeekBarChangeListener(this);

        contentView.findViewById(R.id.lyric_color_layout).setVisibility(View.GONE);

        deskSelectView = contentView.findViewById(R.id.lyric_desk_select);
        deskSelectView.setOnClickListener(this);

        SelectBox autoScroll = contentView.findViewById(R.id.lyric_auto_scroll_select);
        autoScroll.setSelected(PlayerPreferences.getInstance().getBoolean("lyric_auto_scroll", false));
        autoScroll.setOnSelectChangedListener((selectBox, fromUser, selected) -> onAutoScrollChanged(selectBox, fromUser, selected));

        adjustText = contentView.findViewById(R.id.lyric_adjust_text);
        contentView.findViewById(R.id.lyric_adjust_settings).setOnClickListener(this);
        contentView.findViewById(R.id.lyric_feedback).setVisibility(View.GONE);

        LinearLayout alignLayout = contentView.findViewById(R.id.lyric_align_layout);
        // Both groups bind to buttons inside the same layout and are told apart only by the tags
        // "alignButton" and "typefaceButton", which applyThemeToView also matches.
        int type = PlayerPreferences.getInstance().getInt("lyric_align", 1);
        OptionButtonGroup alignGroup = new OptionButtonGroup();
        alignGroup.bindButtons(alignLayout, "alignButton");
        alignGroup.setSelectedPosition(type);
        alignGroup.setOnButtonSelectedListener((view, position) -> onAlignChanged(view, position));
        int typefacePosition = PlayerPreferences.getInstance().getInt("lyric_style", 0);
        OptionButtonGroup typefaceGroup = new OptionButtonGroup();
        typefaceGroup.bindButtons(alignLayout, "typefaceButton");
        typefaceGroup.setSelectedPosition(typefacePosition);
        typefaceGroup.setOnButtonSelectedListener((view, position) -> onStyleChanged(view, position));

        // Only the initial state comes from preferences; later changes arrive through
        // onLrcShowChanged.
        ViewUtils.setSelected(deskSelectView, PlayerPreferences.getInstance().isShowDesktopLyrics());
        setAdjustMode(getArguments().getBoolean("TimestampError"));
        // Fills the offset text for the current track now rather than waiting for the next track
        // change.
        onMusicChanged(PlayerManager.getInstance().getCurrentMusic());
        // Paired with removeListener in onDestroy.
        DeskLrcManager.getInstance().addListener(this);
        return contentView;
    }

    @Override
    public void onLrcShowChanged(boolean selected) {
        if (deskSelectView != null) {
            ViewUtils.setSelected(deskSelectView, selected);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        setTouchIntercept(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setTouchIntercept(true);
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        updateOffsetText(music.getLyricOffset());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are saved: progress 3 maps to size 17, and if 17 is already stored
        // neither a write nor an event happens.
        if (fromUser) {
            int textSize = progress + 14;
            if (textSize != PlayerPreferences.getInstance().getLyricTextSize()) {
                PlayerPreferences.getInstance().setLyricTextSize(textSize);
                PlayerManager.getInstance().postEvent(new LyricDisplayOptions(
                        true,
                        false,
                        false,
                        false,
                        false));
            }
        }
    }

    @Override
    public boolean applyThemeToView(ThemeConfig themeConfig, Object tag, View view) {
        // Handles the four tags used in this dialog's layout and returns true so the base theming
        // is skipped for them; any other tag falls back to the superclass.
        if ("lyricSettingsSeek".equals(tag)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(DrawableUtil.createProgressDrawable(themeConfig.getHighlightColor(), themeConfig.getThemeColor(), 8));
            seekBar.setThumbColor(themeConfig.getThemeColor());
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStates.createTextColors(ThemeColors.getPrimaryColor(themeConfig.getColorMode()), themeConfig.getThemeColor(), ThemeColors.getSecondaryColor(themeConfig.getColorMode())));
            return true;
        } else if ("alignButton".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStates.createTextColors(ThemeColors.getPrimaryColor(themeConfig.getColorMode()), themeConfig.getThemeColor(), ThemeColors.getSecondaryColor(themeConfig.getColorMode())));
            ViewUtils.setBackground(view, DrawableUtil.createRippleDrawable(0, themeConfig.getHighlightColor()));
            return true;
        } else if ("typefaceButton".equals(tag)) {
            ((TextView) view).setTextColor(ColorStates.createTextColors(ThemeColors.getPrimaryColor(themeConfig.getColorMode()), themeConfig.getThemeColor(), ThemeColors.getSecondaryColor(themeConfig.getColorMode())));
            ViewUtils.setBackground(view, DrawableUtil.createSelector(0, themeConfig.getHighlightColor(), DensityUtils.dp2px(view.getContext(), 4f)));
            return true;
        }
        return super.applyThemeToView(themeConfig, tag, view);
    }

    @Override
    public void onColorChanged(int color) {
        // Saves the color and posts an event with only the second flag set.
        PlayerPreferences.getInstance().setLyricColor(color);
        PlayerManager.getInstance().postEvent(new LyricDisplayOptions(
                false,
                true,
                false,
                false,
                false));
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // The selected state is not toggled here; DeskLrcManager reports the change through
        // onLrcShowChanged, which updates the view.
        if (vid == R.id.lyric_desk_select) {
            if (!v.isSelected()) {
                // Without overlay permission the request goes out with code 15 and nothing changes
                // yet; onResume checks that same code and turns the desktop lyric on once
                // permission is granted.
                if (!ActivityResultHelper.hasFloatWindowPermission(getContext())) {
                    ActivityResultHelper.requestFloatWindowPermission(activity, activity.getString(R.string.float_window_permission_tip), 15);
                    return;
                }
                DeskLrcManager.getInstance().setShowDeskLrc(true);
            } else {
                DeskLrcManager.getInstance().setShowDeskLrc(false);
            }
        } else if (vid == R.id.lyric_adjust_settings) {
            // Closes this dialog before opening the next one on the host fragment manager, so the
            // two are not stacked.
            dismiss();
            LyricAdjustDialog.create().show(getHostFragmentManager(), null);
        } else if (vid == R.id.lyric_feedback) {
            dismiss();
            LyricFeedbackDialog.create().show(getHostFragmentManager(), null);
        }
    }

    private void updateOffsetText(int savedLyricOffset) {
        if (adjustText != null) {
            // Zero shows the normal-timing text; otherwise the value divided by 1000 gets a sign,
            // e.g. 1500 gives "+1.5s" and -250 gives "-0.25s", since negatives already carry their
            // minus.
            if (savedLyricOffset == 0) {
                adjustText.setText(R.string.lrc_time_normal);
            } else {
                adjustText.setText((savedLyricOffset < 0 ? "" : "+") + (savedLyricOffset / 1000f) + "s");
            }
        }
    }

    @Override
    public void onDestroy() {
        DeskLrcManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // show the desk lyric once the overlay permission has been granted
        ActivityResultHelper.checkPermissionResult(activity, 15, new PermissionCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    DeskLrcManager.getInstance().setShowDeskLrc(true);
                }
            }
        });
    }
}
