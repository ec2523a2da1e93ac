/*
 * Starts the sleep timer in one of two ways: four fixed presets of 15, 30, 45 and 60 minutes, or
 * an hour and minute total from two wheels sent by the Start button. It also edits what happens
 * when the timer ends. Both wheels open at 00 and Start begins disabled, and onWheelValueChanged
 * keeps the minute field and Start's style in step. The after-timer choice and the
 * timer-after-play toggle are read from and written directly to PlayerPreferences. A new choice is
 * pushed to SleepTimerManager's listeners.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.prisario.music.view.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import callback.SleepTimerCallback;
import app.config.DialogFactory;
import app.config.PlayerPreferences;
import player.PlayerManager;
import player.SleepTimerManager;
import dialog.DialogDismisser;
import dialog.ListDialog;
import dialog.ListDialog.ListDialogParams;
import theme.ThemeConfig;
import app.theme.ThemeManager;
import app.ui2.ThemedMusicDialog;
import util.DensityUtils;
import util.DrawableUtil;
import util.ViewUtils;
import widget.OnWheelChangedListener;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * 睡眠对话框
 */
public class SleepTimerDialog extends ThemedMusicDialog implements OnWheelChangedListener, View.OnClickListener {
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private TextView operationText;
    private ImageView sleepOptionIcon;
    /**
     * Wheel total in minutes. It stays 0 until a wheel changes and is read only by the Start
     * button.
     */
    private int minute;
    private TextView startButton;

    public static SleepTimerDialog newInstance() {
        return new SleepTimerDialog();
    }

    /**
     * Each list position holds its own value padded to two digits, so position 0 is "00". Both
     * wheels open there, which gives a starting total of zero.
     */
    private void initWheelData() {
        List<String> beforeTen = Arrays.asList("00", "01", "02", "03", "04", "05", "06", "07", "08", "09");

        List<String> hours = new ArrayList<>(24);
        hours.addAll(beforeTen);
        for (int i = 10; i <= 23; i++) {
            hours.add(String.valueOf(i));
        }

        List<String> minutes = new ArrayList<>(60);
        minutes.addAll(beforeTen);
        for (int j = 10; j <= 59; j++) {
            minutes.add(String.valueOf(j));
        }

        hourWheel.setData(hours);
        minuteWheel.setData(minutes);
        hourWheel.setDefaultPosition(0);
        minuteWheel.setDefaultPosition(0);
    }

    /**
     * A preference value of 0 maps to the stop-playing label and any other value to the
     * exit-player label. This matches rows 0 and 1 of the list built in showSleepOptions.
     */
    private void updateOperationText() {
        if (PlayerPreferences.getInstance().getAfterTimerOperation() == 0) {
            operationText.setText(R.string.sleep_stop_playing);
        } else {
            operationText.setText(R.string.sleep_exit_player);
        }
    }

    /**
     * The enabled state must be set before calling this. A disabled view gets a 60% alpha pill in
     * the theme color, and an enabled view gets a selector in the full theme color.
     */
    private void applyStartButtonStyle(View view, ThemeConfig theme) {
        int radius = DensityUtils.dp2px(view.getContext(), 48.0f);
        if (!view.isEnabled()) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(radius);
            drawable.setColor(ColorUtils.setAlphaComponent(theme.getThemeColor(), 153));
            ViewUtils.setBackground(view, drawable);
        } else {
            ViewUtils.setBackground(view, DrawableUtil.createSelector(
                    theme.getThemeColor(),
                    0x1affffff,
                    radius));
        }
    }

    /**
     * The list order fixes the stored values: tapping row 0 saves 0 and row 1 saves 1. The current
     * preference marks its row in the theme color.
     */
    private void showSleepOptions() {
        List<String> options = new ArrayList<>(2);
        options.add(getString(R.string.sleep_stop_playing));
        options.add(getString(R.string.sleep_exit_player));
        ListDialogParams params = DialogFactory.createListDialogParams(activity);
        params.items = options;
        params.dimAmount = 0.5F;
        params.selectedIndex = PlayerPreferences.getInstance().getAfterTimerOperation();
        params.selectedColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        params.itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes the list, saves the row index and refreshes this dialog's label, then
                // notifies SleepTimerManager's listeners of the change.
                DialogDismisser.dismiss();
                PlayerPreferences.getInstance().setAfterTimerOperation(position);
                updateOperationText();
                SleepTimerManager.getInstance().notifyListeners();
            }
        };
        ListDialog.show(activity, params);
    }

    @Override
    protected float[] getCornerRadii() {
        float[] radii = new float[8];
        // Only the first four of the eight radius values get 16 dp. In the usual layout of one x/y
        // pair per corner, that rounds the top two corners.
        Arrays.fill(radii, 0, 4, DensityUtils.dp2px(activity, 16));
        return radii;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sleep, null);
        hourWheel = view.findViewById(R.id.hour_wheel_view);
        minuteWheel = view.findViewById(R.id.minute_wheel_view);

        hourWheel.setOnWheelChangedListener(this);
        minuteWheel.setOnWheelChangedListener(this);
        hourWheel.setCyclicEnabled(false);
        minuteWheel.setCyclicEnabled(true);
        initWheelData();


        operationText = view.findViewById(R.id.sleep_item_operation_text);
        sleepOptionIcon = view.findViewById(R.id.sleep_operation_2_select);
        // The check icon mirrors the stored timer-after-play flag when the dialog opens.
        sleepOptionIcon.setSelected(PlayerPreferences.getInstance().isTimerAfterPlay());

        view.findViewById(R.id.time_15_layout).setOnClickListener(this);
        view.findViewById(R.id.time_30_layout).setOnClickListener(this);
        view.findViewById(R.id.time_45_layout).setOnClickListener(this);
        view.findViewById(R.id.time_60_layout).setOnClickListener(this);
        view.findViewById(R.id.sleep_item_operation_1).setOnClickListener(this);
        view.findViewById(R.id.sleep_item_operation_2).setOnClickListener(this);
        view.findViewById(R.id.cancel_tv).setOnClickListener(this);
        startButton = view.findViewById(R.id.start_tv);
        startButton.setTextColor(Color.WHITE);
        startButton.setOnClickListener(this);
        updateOperationText();
        // Start begins disabled because both wheels sit at 00. Its style is drawn here because no
        // wheel change has happened yet to draw it.
        ViewUtils.setEnabled(startButton, false);
        applyStartButtonStyle(startButton, ThemeManager.getInstance().getCurrentTheme());
        return view;
    }

    @Override
    public void onWheelScrollStarted(WheelView wheelView) {

    }

    @Override
    public void vibrate() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // The pattern {0, 50} with repeat -1 gives one 50 ms pulse.
            vibrator.vibrate(new long[]{0, 50}, -1);
        }
    }

    @Override
    public boolean applyThemeToView(ThemeConfig theme, Object type, View view) {
        if ("wheelView".equals(type) && view instanceof WheelView) {
            WheelView wheelView = (WheelView) view;
            wheelView.setTypeface(Typeface.DEFAULT_BOLD);
            wheelView.setSelectedTextColor(Color.WHITE);
            wheelView.setTextColor(theme.isLightTheme() ? Color.BLACK : Color.WHITE);
            wheelView.setVisibleItemCount(3);
            wheelView.setIndicatorColor(Color.TRANSPARENT);
            return true;
        }
        // The "timeSelect" and "timeSelect2" tags share an 8 dp selector in the theme color. They
        // differ only in their base color, faint white versus transparent.
        if ("timeSelect".equals(type)) {
            int radius = DensityUtils.dp2px(view.getContext(), 8);
            ViewUtils.setBackground(view, DrawableUtil.createSelector(
                    0x0dffffff,
                    theme.getThemeColor(),
                    radius));
            return true;
        }
        if ("timeSelect2".equals(type)) {
            int radius = DensityUtils.dp2px(view.getContext(), 8);
            ViewUtils.setBackground(view, DrawableUtil.createSelector(
                    Color.TRANSPARENT,
                    theme.getThemeColor(),
                    radius));
            return true;
        }
        if ("dialogButtonCancel".equals(type)) {
            // Light themes get a faint black fill and stroke with dark grey text. Dark themes get
            // a faint white fill and stroke with white text.
            int strokeColor = theme.isLightTheme() ? 0x1a000000 : 0x1affffff;
            int color = theme.isLightTheme() ? 0x0d000000 : 0x33ffffff;
            int radiusPx = DensityUtils.dp2px(view.getContext(), 48.0f);
            int textColor = theme.isLightTheme() ? 0x8a000000 : Color.WHITE;
            ViewUtils.setBackground(view, DrawableUtil.createSelector(
                    color, strokeColor,
                    radiusPx));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(textColor);
            }
            return true;
        }
        if ("dialogButtonStart".equals(type)) {
            applyStartButtonStyle(view, theme);
            return true;
        }
        if ("timeSelectBackground".equals(type)) {
            // A 20 dp rounded rectangle in translucent white, whatever the theme.
            ViewUtils.setBackground(view, DrawableUtil.createRoundRect(DensityUtils.dp2px(activity, 20), 0x33ffffff));
            return true;
        }
        return super.applyThemeToView(theme, type, view);
    }

    @Override
    public void onWheelValueChanging(WheelView wheelView, int value) {

    }

    @Override
    public void onWheelValueChanged(WheelView wheelView, int value) {
        // Either wheel's change recomputes the total from both wheels. For example, "00" and "45"
        // give 45 minutes and enable Start.
        int hours = Integer.parseInt((String) hourWheel.getCurrentItem());
        int mins = Integer.parseInt((String) minuteWheel.getCurrentItem());
        minute = hours * 60 + mins;
        // Restyles only when the enabled state flips, because the style depends on isEnabled.
        if ((minute > 0) != startButton.isEnabled()) {
            ViewUtils.setEnabled(startButton, minute > 0);
            applyStartButtonStyle(startButton, ThemeManager.getInstance().getCurrentTheme());
        }

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(new long[]{0, 50}, -1);
        }
    }

    @Override
    public void onWheelScrollFinished(WheelView wheelView, int value) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_tv:
                dismiss();
                break;
            // Each preset dismisses the dialog and starts a fixed duration without reading the
            // wheels or Start's state.
            case R.id.time_15_layout:
                dismiss();
                SleepTimerManager.getInstance().startTimer(activity, 15, TimeUnit.MINUTES, new SleepTimerCallback());
                break;
            case R.id.time_30_layout:
                dismiss();
                SleepTimerManager.getInstance().startTimer(activity, 30, TimeUnit.MINUTES, new SleepTimerCallback());
                break;
            case R.id.time_45_layout:
                dismiss();
                SleepTimerManager.getInstance().startTimer(activity, 45, TimeUnit.MINUTES, new SleepTimerCallback());
                break;
            case R.id.time_60_layout:
                dismiss();
                SleepTimerManager.getInstance().startTimer(activity, 60, TimeUnit.MINUTES, new SleepTimerCallback());
                break;
            case R.id.sleep_item_operation_1:
                showSleepOptions();
                break;
            case R.id.sleep_item_operation_2: {
                // Toggles the stored flag. Switching it off also tells PlayerManager to cancel any
                // pending sleep.
                boolean newSel = !sleepOptionIcon.isSelected();
                sleepOptionIcon.setSelected(newSel);
                PlayerPreferences.getInstance().setTimerAfterPlay(newSel);
                if (!newSel) {
                    PlayerManager.getInstance().cancelPendingSleep();
                }
            }
            break;
            case R.id.start_tv: {
                // Guards against a zero total in case the click arrives while Start shows as
                // disabled.
                if (minute <= 0) {
                    return;
                }
                dismiss();
                // Takes the same path as the presets, but with the wheel total as the duration.
                SleepTimerManager.getInstance().startTimer(activity, minute, TimeUnit.MINUTES, new SleepTimerCallback());

            }
            break;
        }
    }

}
