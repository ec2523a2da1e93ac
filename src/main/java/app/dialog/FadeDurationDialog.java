/*
 * Lets the user set the crossfade length in whole seconds with a bar from 0 to 12. It is backed by
 * two preferences, fade_duration in milliseconds and gapless_playback, which the dialog keeps
 * consistent by treating 0 seconds as gapless on. OK writes both, switches gapless mode in
 * PlayerManager and posts a MusicPlayEvent; Cancel changes nothing.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.config.PlayerPreferences;
import app.ui2.ThemedActivityDialog;

import events.MusicPlayEvent;

import player.PlayerManager;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Crossfade length, 0 to 12 seconds. 0 means gapless playback.
 */
public class FadeDurationDialog extends ThemedActivityDialog implements SeekBar.OnSeekBarChangeListener {
    private SeekBar seekBar;
    private TextView valueText;

    public static FadeDurationDialog create() {
        return new FadeDurationDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_g1_base, container, false);
        ((TextView) v.findViewById(R.id.g1_dialog_title)).setText(R.string.fade_duration);
        LinearLayout content = v.findViewById(R.id.g1_dialog_content);
        View body = inflater.inflate(R.layout.dialog_g1_seek, content, false);
        content.addView(body);
        valueText = body.findViewById(R.id.g1_seek_value);
        seekBar = body.findViewById(R.id.g1_seek_bar);
        seekBar.setMax(12);
        PlayerPreferences prefs = PlayerPreferences.getInstance();
        // With gapless on, the bar shows 0 whatever fade is stored; otherwise milliseconds are cut
        // to whole seconds, e.g. the default 3000 shows 3 and 2500 shows 2.
        int seconds = prefs.getBoolean("gapless_playback", true) ? 0 : prefs.getInt("fade_duration", 3000) / 1000;
        seekBar.setProgress(seconds);
        // The listener is attached after the first setProgress, so the label is set directly
        // below.
        seekBar.setOnSeekBarChangeListener(this);
        updateValue(seconds);

        TextView cancel = v.findViewById(R.id.g1_dialog_cancel);
        cancel.setText(R.string.cancel);
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(view -> dismiss());
        TextView ok = v.findViewById(R.id.g1_dialog_ok);
        ok.setText(R.string.ok);
        ok.setVisibility(View.VISIBLE);
        ok.setOnClickListener(view -> {
            int selectedSeconds = seekBar.getProgress();
            // Stored in milliseconds, e.g. 5 seconds becomes 5000; choosing 0 stores 0 and turns
            // gapless on.
            PlayerPreferences.getInstance().putInt("fade_duration", selectedSeconds * 1000);
            PlayerPreferences.getInstance().putBoolean("gapless_playback", selectedSeconds == 0);
            PlayerManager.getInstance().setGaplessEnabled(selectedSeconds == 0);
            PlayerManager.getInstance().postEvent(new MusicPlayEvent());
            dismiss();
        });
        return v;
    }

    private void updateValue(int seconds) {
        valueText.setText(seconds + " " + getString(R.string.seconds));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateValue(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Interception stays off for the whole drag and is restored in onStopTrackingTouch.
        setTouchIntercept(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setTouchIntercept(true);
    }
}
