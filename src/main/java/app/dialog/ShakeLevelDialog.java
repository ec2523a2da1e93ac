/*
 * Edits the shake sensitivity as a SeekBar position and shows it as a level starting at 1.
 * onCreateView loads the stored fraction and scales it to the bar's range; minus and plus step by
 * one inside the bounds and reset moves to the middle. Only OK turns the position back into a
 * fraction, stores it in PlayerPreferences, passes it to ShakeManager, posts a ShakeEvent and
 * closes, so closing any other way keeps the old level.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.ui2.ThemedActivityDialog;

import com.prisario.music.view.SeekBar;

import app.config.PlayerPreferences;

import player.ShakeManager;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import theme.ThemeConfig;

import util.DrawableUtil;
import util.ViewUtils;

public class ShakeLevelDialog extends ThemedActivityDialog implements View.OnClickListener, SeekBar.OnProgressChangeListener {

    private SeekBar seekBar;
    private TextView levelText;

    public static ShakeLevelDialog create() {
        return new ShakeLevelDialog();
    }

    /**
     * Carries no data; it only tells listeners that the shake level changed.
     */
    public static class ShakeEvent {
    }

    /**
     * The preference is written first, then the live ShakeManager level is updated, then listeners
     * are told.
     */
    private void setShakeLevel(float level) {
        PlayerPreferences.getInstance().setShakeLevel(level);
        ShakeManager.getInstance().setLevel(level);
        activity.postEvent(new ShakeEvent());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label is one above the progress, so progress 0 shows "1" and a full bar shows max +
        // 1.
        levelText.setText(String.valueOf(progress + 1));
    }

    @Override
    public boolean applyThemeToView(ThemeConfig theme, Object tag, View view) {
        if ("dialogImageThemeButton".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getThemeColor()));
                ViewUtils.setBackground(view, DrawableUtil.createRippleDrawable(Color.TRANSPARENT, theme.getHighlightColor()));
            }
            return true;
        } else if ("dialogSeekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                SeekBar sb = (SeekBar) view;
                sb.setThumbColor(theme.getThemeColor());
                sb.setProgressDrawable(DrawableUtil.createProgressDrawable(theme.getHighlightColor(), theme.getThemeColor(), 4));
            }
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.shake_level_minus:
            // Clamped so pressing minus at 0 or plus at the maximum leaves the bar unchanged.
            seekBar.setProgress(Math.max(0, seekBar.getProgress() - 1), false);
            break;
        case R.id.shake_level_plus:
            seekBar.setProgress(Math.min(seekBar.getMax(), seekBar.getProgress() + 1), false);
            break;
        case R.id.dialog_button_ok:
            // The float cast avoids integer division; progress 3 on a max of 10 stores 0.3.
            setShakeLevel((float) seekBar.getProgress() / seekBar.getMax());
            dismiss();
            break;
        case R.id.dialog_button_reset:
            // Half the max, cut down to an int; a max of 9 resets to 4.
            seekBar.setProgress((int) (seekBar.getMax() * 0.5f), false);
            break;
        default:
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_shake_level, null);
        levelText = (TextView) v.findViewById(R.id.shake_level_number);
        seekBar = (SeekBar) v.findViewById(R.id.shake_level_seek);
        seekBar.setOnSeekBarChangeListener(this);

        float level = PlayerPreferences.getInstance().getShakeLevel();
        // The inverse of the OK conversion; a stored 0.3 with max 10 gives progress 3, with any
        // fraction truncated.
        seekBar.setProgress((int) (level * seekBar.getMax()), false);

        v.findViewById(R.id.shake_level_minus).setOnClickListener(this);
        v.findViewById(R.id.shake_level_plus).setOnClickListener(this);
        v.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        v.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return v;
    }
}
