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

/**
 * Sets the ReplayGain preamp for tracks with and without tags, in a -15 to +15 dB range. Values
 * are stored and applied only when OK is pressed.
 */
public class ReplayGainPreampDialog extends ThemedActivityDialog implements View.OnClickListener,SeekBar.OnProgressChangeListener{
    private TextView withTagText;
    private SeekBar withTagSeek;
    private TextView withoutTagText;
    private SeekBar withoutTagSeek;

    public static ReplayGainPreampDialog newInstance() {
        ReplayGainPreampDialog replayGainPreampDialog = new ReplayGainPreampDialog();
        return replayGainPreampDialog;
    }

    // Both setters must run; returns whether either value changed.
    private static boolean updatePreamp(float paramFloat1, float paramFloat2, GainRange paramGainRange) {
        boolean bool1 = paramGainRange.setWithTagPreamp(paramFloat1);
        boolean bool2 = paramGainRange.setWithoutTagPreamp(paramFloat2);
        return bool1 || bool2;
    }

    private float get(SeekBar paramSeekBar) {
        // Converts the seek bar's progress fraction into decibels within -15 to 15.
        return MathUtil.interpolate(-15.0F, 15.0F, (float) paramSeekBar.getProgress() / paramSeekBar.getMax());
    }

    @Override
    public void onStartTrackingTouch(SeekBar paramSeekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar paramSeekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean fromUser) {
        // Rounds to one decimal place for display. For example, 3.14 shows "+3.1dB" and -2.5 shows
        // "-2.5dB". Zero gets no plus sign: "0.0dB".
        float f = Math.round(MathUtil.interpolate(-15.0F, 15.0F, (float) paramInt / paramSeekBar.getMax()) * 10.0F) / 10.0F;
        String text = (f > 0.0F ? "+" : "") + f + "dB";
        TextView localTextView;
        if (paramSeekBar == this.withTagSeek) {
            localTextView = this.withTagText;
        } else if (paramSeekBar == withoutTagSeek) {
            localTextView = withoutTagText;
        } else {
            return;
        }
        localTextView.setText(text);
    }

    @Override
    public boolean applyThemeToView(ThemeConfig theme, Object tag, View view) {
        if ("dialogSeekBar".equals(tag)) {
            if ((view instanceof SeekBar)) {
                SeekBar localSeekBar = (SeekBar) view;
                localSeekBar.setThumbColor(theme.getThemeColor());
                localSeekBar.setProgressDrawable(DrawableUtil.createProgressDrawable(theme.getHighlightColor(),
                        theme.getThemeColor(), 4));
            }
            // Consumes the tag even when the view is not a SeekBar, so the base class never themes
            // it.
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_button_ok:
                float f1 = get(this.withTagSeek);
                float f2 = get(this.withoutTagSeek);
                HashMap<String, Object> map = new HashMap<>();
                // These keys must match the ones read in onCreateView.
                map.put("preamp_with_tag", f1);
                map.put("preamp_without_tag", f2);
                PlayerPreferences.getInstance().putAll(map);
                // Both values are pushed to the player's gain ranges, and both setters always run.
                PlayerManager.getInstance().updateGainRanges(range -> updatePreamp(f1, f2, range));
            // OK falls through to this case so that saving also dismisses.
            case R.id.dialog_button_cancel:
                dismiss();
                return;
            case R.id.dialog_button_reset:
                // Reset only moves the bars to their midpoint. Nothing is saved until OK.
                withTagSeek.setProgress(withTagSeek.getMax() / 2);
                withoutTagSeek.setProgress(withoutTagSeek.getMax() / 2);
                return;
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View contentView = layoutInflater.inflate(R.layout.dialog_replay_gain_preamp, null);
        withTagText = (TextView) contentView.findViewById(R.id.with_tag_text);
        withoutTagText = (TextView) contentView.findViewById(R.id.without_tag_text);
        withTagSeek = (SeekBar) contentView.findViewById(R.id.with_tag_seek);
        withTagSeek.setOnSeekBarChangeListener(this);
        withoutTagSeek = (SeekBar) contentView.findViewById(R.id.without_tag_seek);
        withoutTagSeek.setOnSeekBarChangeListener(this);

        // Stored decibel values are turned back into a fraction of the bar length. A missing
        // preference defaults to 0 dB.
        float f1 = MathUtil.toFraction(-15.0F, 15.0F, PlayerPreferences.getInstance().getFloat("preamp_with_tag", 0.0F));
        withTagSeek.setProgress((int)(f1 * withTagSeek.getMax()), false);
        float f2 = MathUtil.toFraction(-15.0F, 15.0F, PlayerPreferences.getInstance().getFloat("preamp_without_tag", 0.0F));
        withoutTagSeek.setProgress((int)(f2 * withoutTagSeek.getMax()), false);
        contentView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return contentView;
    }
}
