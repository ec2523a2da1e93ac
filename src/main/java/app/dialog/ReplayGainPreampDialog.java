/*
 * Lets the user set two replay gain preamp values, saved as "preamp_with_tag" and
 * "preamp_without_tag", each on a SeekBar spanning -15 to 15 dB. onCreateView loads both into the
 * bars, and onProgressChanged keeps each label in line with its bar. OK saves both and passes them
 * to PlayerManager.updateGainRanges, cancel discards them, and reset only moves the bars.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui2.ThemedActivityDialog;

import com.prisario.music.view.SeekBar;

import java.util.HashMap;

import app.config.PlayerPreferences;
import app.helper.MathUtil;
import theme.ThemeConfig;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import player.PlayerManager;
import util.DrawableUtil;
import app.audio.GainRange;

public class ReplayGainPreampDialog extends ThemedActivityDialog implements View.OnClickListener,SeekBar.OnProgressChangeListener{
    private TextView withTagText;
    private SeekBar withTagSeek;
    private TextView withoutTagText;
    private SeekBar withoutTagSeek;

    public static ReplayGainPreampDialog newInstance() {
        return new ReplayGainPreampDialog();
    }

    // Both setters must run; returns whether either value changed.
    private static boolean updatePreamp(float withTagPreamp, float withoutTagPreamp, GainRange range) {
        boolean withTagChanged = range.setWithTagPreamp(withTagPreamp);
        boolean withoutTagChanged = range.setWithoutTagPreamp(withoutTagPreamp);
        return withTagChanged || withoutTagChanged;
    }

    private float getPreamp(SeekBar seekBar) {
        // MathUtil.interpolate maps the bar's position, as a fraction of its max, onto -15..15.
        // This value is not rounded the way the label is, so the saved value can carry more
        // decimals than the label shows.
        return MathUtil.interpolate(-15.0F, 15.0F, (float) seekBar.getProgress() / seekBar.getMax());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label value is rounded to one decimal, so 7.46 becomes 74.6, then 75, then 7.5,
        // shown as "+7.5dB". Only positive values get "+"; negative ones carry their own minus and
        // zero shows "0.0dB".
        float preamp = Math.round(MathUtil.interpolate(-15.0F, 15.0F, (float) progress / seekBar.getMax()) * 10.0F) / 10.0F;
        String text = (preamp > 0.0F ? "+" : "") + preamp + "dB";
        TextView textView;
        if (seekBar == this.withTagSeek) {
            textView = this.withTagText;
        } else if (seekBar == withoutTagSeek) {
            textView = withoutTagText;
        } else {
            // Bars other than the two fields leave both labels untouched.
            return;
        }
        textView.setText(text);
    }

    @Override
    public boolean applyThemeToView(ThemeConfig theme, Object tag, View view) {
        // This tag is claimed even when the view is not a SeekBar, so the base class never styles
        // such views.
        if ("dialogSeekBar".equals(tag)) {
            if ((view instanceof SeekBar)) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(theme.getThemeColor());
                seekBar.setProgressDrawable(DrawableUtil.createProgressDrawable(theme.getHighlightColor(),
                        theme.getThemeColor(), 4));
            }
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_button_ok:
                float withTagPreamp = getPreamp(this.withTagSeek);
                float withoutTagPreamp = getPreamp(this.withoutTagSeek);
                HashMap<String, Object> map = new HashMap<>();
                map.put("preamp_with_tag", withTagPreamp);
                map.put("preamp_without_tag", withoutTagPreamp);
                PlayerPreferences.getInstance().putAll(map);
                PlayerManager.getInstance().updateGainRanges(range -> updatePreamp(withTagPreamp, withoutTagPreamp, range));
            // OK falls through to here, so saving also closes the dialog.
            case R.id.dialog_button_cancel:
                dismiss();
                return;
            case R.id.dialog_button_reset:
                // Each bar goes to its integer midpoint, so max 301 gives 150. Nothing is saved
                // until OK.
                withTagSeek.setProgress(withTagSeek.getMax() / 2);
                withoutTagSeek.setProgress(withoutTagSeek.getMax() / 2);
                return;
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_replay_gain_preamp, null);
        withTagText = contentView.findViewById(R.id.with_tag_text);
        withoutTagText = contentView.findViewById(R.id.without_tag_text);
        withTagSeek = contentView.findViewById(R.id.with_tag_seek);
        withTagSeek.setOnSeekBarChangeListener(this);
        withoutTagSeek = contentView.findViewById(R.id.without_tag_seek);
        withoutTagSeek.setOnSeekBarChangeListener(this);

        // A missing value defaults to 0. MathUtil.toFraction turns the saved value back into a
        // fraction of -15..15, and the int cast truncates the bar position.
        float withTagFraction = MathUtil.toFraction(-15.0F, 15.0F, PlayerPreferences.getInstance().getFloat("preamp_with_tag", 0.0F));
        withTagSeek.setProgress((int)(withTagFraction * withTagSeek.getMax()), false);
        float withoutTagFraction = MathUtil.toFraction(-15.0F, 15.0F, PlayerPreferences.getInstance().getFloat("preamp_without_tag", 0.0F));
        withoutTagSeek.setProgress((int)(withoutTagFraction * withoutTagSeek.getMax()), false);
        contentView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return contentView;
    }
}
