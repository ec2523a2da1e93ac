/*
 * Asks whether to resume playback and offers a toggle that, when selected at either button, stores
 * false under "resume_play_dialog". OK calls PlayerManager.play(). A static flag, set when the
 * content view is built and cleared when it is destroyed, turns show() into a no-op while one is
 * up. The dialog also closes itself once playback starts, and all styling is chosen by view tag.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentManager;

import app.config.PlayerPreferences;
import app.ui2.ThemedMusicDialog;
import theme.ThemeConfig;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import player.PlayerManager;
import util.ColorStates;
import util.DensityUtils;
import util.DrawableUtil;
import util.ViewUtils;

public class ResumePlayDialog extends ThemedMusicDialog implements View.OnClickListener {
    private ImageView selectIcon;
    /**
     * Static so it covers every instance: true from onCreateContentView until onDestroyView.
     */
    public static boolean resumeDialogShown = false;

    public static ResumePlayDialog newInstance() {
        return new ResumePlayDialog();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.dialog_resume_play, null);
        this.selectIcon = ((ImageView) view.findViewById(R.id.dialog_extra_select));
        view.findViewById(R.id.dialog_extra_layout).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        resumeDialogShown = true;
        return view;
    }

    @Override
    public boolean applyThemeToView(ThemeConfig theme, Object tag, View view) {
        if ("dialogResumePlayIcon".equals(tag)) {
            // Picks between two resume icons by whether the theme is light.
            boolean isWhite = theme.isLightTheme();
            ((ImageView) view)
                    .setImageResource(isWhite ? R.drawable.ic_dialog_resume_play_w : R.drawable.ic_dialog_resume_play);
            return true;
        }
        // This tag and "dialogMessage" both color TextViews directly and tint ImageViews with a
        // selected-state list that includes the theme color. Views of any other type are claimed
        // but left unchanged.
        if ("dialogSelectBox".equals(tag)) {
            int selectedColor = theme.isLightTheme() ? 0x4D000000 : 0x66FFFFFF;
            if ((view instanceof TextView)) {
                ((TextView) view).setTextColor(selectedColor);
            } else if ((view instanceof ImageView)) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStates.createSelected(selectedColor, theme.getThemeColor()));
            }
            return true;
        }
        if ("dialogMessage".equals(tag)) {
            int messageColor = theme.isLightTheme() ? 0x80000000 : 0x99FFFFFF;
            if ((view instanceof TextView)) {
                ((TextView) view).setTextColor(messageColor);
            } else if ((view instanceof ImageView)) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStates.createSelected(messageColor, theme.getThemeColor()));
            }
            return true;
        }
        if ("dialogButtonCancel".equals(tag)) {
            int strokeColor = theme.isLightTheme() ? 0x1A000000 : 0x1AFFFFFF;
            int bgColor = theme.isLightTheme() ? 0x0D000000 : 0x33FFFFFF;
            // Both buttons use a 48 dp corner radius, converted to pixels for the view's density.
            int radius = DensityUtils.dp2px(view.getContext(), 48.0F);
            int textColor = theme.isLightTheme() ? 0x8A000000 : 0xFFFFFFFF;
            ViewUtils.setBackground(view, DrawableUtil.createSelector(bgColor, strokeColor, radius));
            if ((view instanceof TextView)) {
                ((TextView) view).setTextColor(textColor);
            }
            return true;
        }
        if ("dialogButtonResume".equals(tag)) {
            int radius = DensityUtils.dp2px(view.getContext(), 48.0F);
            ViewUtils.setBackground(view, DrawableUtil.createSelector(theme.getThemeColor(), 0x1AFFFFFF, radius));
            return true;
        }

        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    protected float getDimAmount() {
        return 0.6F;
    }

    /**
     * Both buttons dismiss before acting. Cancel with the toggle selected stores false and stops.
     * OK stores the same when the toggle is selected, then starts playback in either case.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_button_cancel:
                dismiss();
                if (this.selectIcon.isSelected()) {
                    PlayerPreferences.getInstance().putBoolean("resume_play_dialog", false);
                    return;
                }
                break;
            case R.id.dialog_button_ok:
                dismiss();
                if (this.selectIcon.isSelected()) {
                    PlayerPreferences.getInstance().putBoolean("resume_play_dialog", false);
                }

                PlayerManager.getInstance().play();
                return;
            case R.id.dialog_extra_layout:
                // The icon's selected state is the toggle's value, read only when a button is
                // pressed.
                this.selectIcon.setSelected(!selectIcon.isSelected());
                return;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resumeDialogShown = false;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Skipped while any instance has a live view, so repeated calls don't stack dialogs.
        if (!resumeDialogShown) {
            super.show(fragmentManager, tag);
        }
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        super.onPlayingChanged(playing);
        // Dismisses once playback starts. State loss is allowed because this can fire after
        // the activity has saved its state.
        if (playing) {
            dismissAllowingStateLoss();
        }
    }
}
