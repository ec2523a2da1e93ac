/*
 * Lets the user pick an hour and a minute on two wheels and start the sleep timer for that many
 * minutes, or cancel a running timer. The wheels open on the manager's current duration. Every
 * wheel change recomputes the total and switches the Set button between its enabled and disabled
 * styles, and Set acts only when the total is above zero. The dialog registers as a
 * SleepTimerManager listener in onCreateContentView and unregisters in onDestroyView, and in
 * between it uses state updates to show the remaining time on the Stop button.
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
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.prisario.music.view.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import callback.SleepTimerCallback;
import player.MusicQuery;
import player.SleepTimerManager;
import theme.ThemeConfig;
import app.theme.ThemeManager;
import app.ui2.ThemedMusicDialog;
import util.DensityUtils;
import util.DrawableUtil;
import util.ToastUtil;
import util.ViewUtils;
import widget.OnWheelChangedListener;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

public class SleepAfterDialog extends ThemedMusicDialog implements OnWheelChangedListener, View.OnClickListener, SleepTimerManager.SleepStateListener {
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private TextView stopButton;
    private TextView setButton;
    /**
     * Total minutes chosen on the wheels. It starts as the manager's duration and is the value Set
     * passes to startTimer.
     */
    private int minute;

    public static SleepAfterDialog newInstance() {
        return new SleepAfterDialog();
    }

    /**
     * Each wheel position holds its own value padded to two digits (index 7 holds "07"), so
     * positions and parsed items are interchangeable below.
     */
    private void initWheelData() {
        List<String> beforeTen = Arrays.asList("00", "01", "02", "03", "04", "05", "06", "07", "08", "09");

        List<String> hourList = new ArrayList<>(24);
        hourList.addAll(beforeTen);
        for (int i = 10; i <= 23; i++) {
            hourList.add(String.valueOf(i));
        }

        List<String> minuteList = new ArrayList<>(60);
        minuteList.addAll(beforeTen);
        for (int j = 10; j <= 59; j++) {
            minuteList.add(String.valueOf(j));
        }

        hourWheel.setData(hourList);
        minuteWheel.setData(minuteList);

        // Splits the stored duration into wheel positions. For example, 135 minutes becomes hour
        // position 2 and minute position 15.
        minute = SleepTimerManager.getInstance().getDurationMinutes();
        int hour = minute / 60;
        int min = minute % 60;
        hourWheel.setDefaultPosition(hour);
        minuteWheel.setDefaultPosition(min);

        // The style is redrawn only when the enabled state flips, because applyStartButtonStyle
        // picks its drawable from isEnabled.
        if ((minute > 0) != setButton.isEnabled()) {
            ViewUtils.setEnabled(setButton, minute > 0);
            applyStartButtonStyle(setButton, ThemeManager.getInstance().getCurrentTheme());
        }
    }

    /**
     * The view's enabled state must already be set before this runs. A disabled view gets a flat
     * pill in the theme color at alpha 153 of 255 (60%), and an enabled view gets a selector built
     * from the full theme color.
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

    @Override
    protected float[] getCornerRadii() {
        // Only the first four of the eight radius values get 16 dp. In the usual layout of one x/y
        // pair per corner, that rounds the top two corners and leaves the bottom ones square.
        float[] r = new float[8];
        Arrays.fill(r, 0, 4, DensityUtils.dp2px(activity, 16));
        return r;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_sleep_after, null);

        hourWheel = root.findViewById(R.id.hour_wheel_view);
        minuteWheel = root.findViewById(R.id.minute_wheel_view);

        hourWheel.setCyclicEnabled(false);
        minuteWheel.setCyclicEnabled(true);
        hourWheel.setOnWheelChangedListener(this);
        minuteWheel.setOnWheelChangedListener(this);
        stopButton = root.findViewById(R.id.stop_tv);
        stopButton.setOnClickListener(this);
        setButton = root.findViewById(R.id.set_tv);
        setButton.setOnClickListener(this);
        setButton.setTextColor(Color.WHITE);
        initWheelData();
        // The immediate onSleepStateChanged call fills in the Stop label from the current state
        // before any notification arrives.
        SleepTimerManager.getInstance().addListener(this);
        onSleepStateChanged(SleepTimerManager.getInstance().getState(), SleepTimerManager.getInstance().getRemainingTime());
        return root;
    }

    @Override
    public void onWheelScrollStarted(WheelView wheelView) {

    }

    @Override
    public void vibrate() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // The pattern {0, 50} with repeat -1 vibrates once for 50 ms, with no delay and no
            // repeat.
            vibrator.vibrate(new long[]{0, 50}, -1);
        }
    }

    @Override
    public boolean applyThemeToView(ThemeConfig theme, Object type, View view) {
        // Both the tag and the view class must match, so a "wheelView" tag on any other view falls
        // through to the base class.
        if ("wheelView".equals(type) && view instanceof WheelView) {
            WheelView wheelView = (WheelView) view;
            wheelView.setTypeface(Typeface.DEFAULT_BOLD);
            wheelView.setSelectedTextColor(Color.WHITE);
            wheelView.setTextColor(theme.isLightTheme() ? Color.BLACK : Color.WHITE);
            wheelView.setVisibleItemCount(3);
            wheelView.setIndicatorColor(Color.TRANSPARENT);
            return true;
        }
        if ("dialogButtonCancel".equals(type)) {
            // Light themes get a faint black fill and stroke with dark grey text. Dark themes get
            // a faint white fill and stroke with white text.
            final int strokeColor = theme.isLightTheme() ? 0x1a000000 : 0x1affffff;
            final int color = theme.isLightTheme() ? 0x0d000000 : 0x33ffffff;
            final int radiusPx = DensityUtils.dp2px(view.getContext(), 48.0f);
            final int textColor = theme.isLightTheme() ? 0x8a000000 : Color.WHITE;
            ViewUtils.setBackground(view, DrawableUtil.createSelector(
                    color, strokeColor, radiusPx));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(textColor);
            }
            return true;
        }
        if ("dialogButtonStart".equals(type)) {
            applyStartButtonStyle(view, theme);
            return true;
        }
        return super.applyThemeToView(theme, type, view);
    }

    @Override
    public void onSleepStateChanged(int state, long millis) {
        // State 0 appends the remaining time formatted from millis, and state 2 shows the plain
        // label. Any other state leaves the text as it was.
        switch (state) {
            case 0:
                stopButton.setText(getResources().getString(R.string.stop) + "(" + MusicQuery.formatTime(millis) + ")");
                break;
            case 2:
                stopButton.setText(getResources().getString(R.string.stop));
                break;
        }
    }

    @Override
    public void onWheelValueChanging(WheelView wheelView, int newValue) {

    }

    @Override
    public void onWheelValueChanged(WheelView wheelView, int newValue) {
        // Reads both wheels instead of newValue, because either wheel can fire this callback. For
        // example, "01" and "30" give 90 minutes.
        int hour = Integer.parseInt((String) hourWheel.getCurrentItem());
        int min = Integer.parseInt((String) minuteWheel.getCurrentItem());
        this.minute = hour * 60 + min;
        // A total of 0 disables Set, and any positive total enables it.
        if ((minute > 0) != setButton.isEnabled()) {
            ViewUtils.setEnabled(setButton, minute > 0);
            applyStartButtonStyle(setButton, ThemeManager.getInstance().getCurrentTheme());
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(new long[]{0, 50}, -1);
        }
    }

    @Override
    public void onWheelScrollFinished(WheelView wheelView, int position) {

    }

    @Override
    public void onClick(View v) {
        // Dismisses the dialog, cancels the manager's timer and confirms with a toast.
        if (v.getId() == R.id.stop_tv) {
            this.dismiss();
            SleepTimerManager.getInstance().cancelTimer();
            ToastUtil.show(activity, R.string.sleep_timer_canceled);
        } else if (v.getId() == R.id.set_tv) {
            // Set is disabled at zero, but this check keeps a zero total from starting a timer if
            // the click still arrives.
            if (minute <= 0) {
                return;
            }
            this.dismiss();
            SleepTimerManager.getInstance().startTimer(activity, minute, TimeUnit.MINUTES, new SleepTimerCallback());
        }
    }

    @Override
    public void onDestroyView() {
        // Removing the listener before the view is destroyed stops later state callbacks from
        // reaching this dialog's stopButton.
        SleepTimerManager.getInstance().removeListener(this);
        super.onDestroyView();
    }
}
