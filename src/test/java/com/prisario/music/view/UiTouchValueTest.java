/*
 * Drives settings dialogs and custom bars with synthetic MotionEvents, checking that values are
 * picked by touch rather than set directly. Each test starts from reset singletons and a fresh
 * SettingActivity; openDialog taps a settings row and returns the view of the first DialogFragment
 * shown. touch sends one event at a single time stamp and recycles it, and scrolling views are
 * stepped by calling computeScroll once per frame while the looper advances.
 */
package com.prisario.music.view;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.prisario.music.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.config.PlayerPreferences;
import player.SleepTimerManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import sound.effect.virtrualizer.equalizer.musicplayer.UiScreens;

/** Values picked by touch: the sleep timer's wheels and the shake level's seek bar. */
@RunWith(RobolectricTestRunner.class)
public class UiTouchValueTest {

    private SettingActivity settings;

    @Before
    public void open() throws Exception {
        // Reset before the activity is built so it binds to new singletons rather than ones left
        // from another test.
        UiScreens.resetSingletons();
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private View openDialog(int row) {
        settings.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        return UiScreens.fragment(settings, DialogFragment.class).getView();
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same and meta state is 0; only action and position vary
        // between calls.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void wheelDraggedTwoRowsSetsTheTimer() {
        View dialog = openDialog(R.id.preference_sleep);
        View minutes = dialog.findViewById(R.id.minute_wheel_view);
        View start = dialog.findViewById(R.id.start_tv);
        // Start is disabled while the wheels still show their first value.
        assertFalse(start.isEnabled());
        // row is a third of the wheel's height; the finger starts 5 px above its bottom edge,
        // halfway across.
        float row = minutes.getHeight() / 3f, x = minutes.getWidth() / 2f, y = minutes.getHeight() - 5;
        touch(minutes, MotionEvent.ACTION_DOWN, x, y);
        // Four moves of half a row each climb two rows in all, ending where the up event lands, so
        // the wheel should settle two rows on, read as 2 minutes.
        for (int i = 1; i <= 4; i++) {
            touch(minutes, MotionEvent.ACTION_MOVE, x, y - i * row / 2);
        }
        touch(minutes, MotionEvent.ACTION_UP, x, y - 2 * row);
        // 30 frames of 20 ms, 600 ms in all, let the wheel's scroll settle on a row.
        for (int i = 0; i < 30; i++) {
            minutes.computeScroll(); // one frame; no draw pass runs here
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(start.isEnabled());
        start.performClick();
        assertEquals(SleepTimerManager.STATE_RUNNING, SleepTimerManager.getInstance().getState());
        assertEquals(2, SleepTimerManager.getInstance().getDurationMinutes());
        // Cancelled so the singleton timer does not stay running after the test.
        SleepTimerManager.getInstance().cancelTimer();
    }

    @Test
    public void seekBarTouchShowsAndSavesTheLevel() {
        View dialog = openDialog(R.id.preference_shake_level);
        SeekBar bar = dialog.findViewById(R.id.shake_level_seek);
        float y = bar.getHeight() / 2f;
        // Down at the left edge, a move to 30% and up at the right edge: progress ends at max, not
        // at the move's point.
        touch(bar, MotionEvent.ACTION_DOWN, 0, y);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.3f, y);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth(), y);
        assertEquals(bar.getMax(), bar.getProgress());
        // The number shown is progress plus one, so a full bar shows max + 1.
        assertEquals(String.valueOf(bar.getMax() + 1), ((TextView) dialog.findViewById(R.id.shake_level_number)).getText().toString());
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        // A full bar is saved as level 1.
        assertEquals(1f, PlayerPreferences.getInstance().getShakeLevel(), 0.001f);
    }

    /** The equalizer's bars placed with no scroll view above them still take a touch. */
    @Test
    public void barsOutsideAScrollViewTakeTouches() {
        // The bars sit straight in a FrameLayout set as the activity's content, with no scroll
        // parent.
        FrameLayout root = new FrameLayout(settings);
        MySeekBar seek = new MySeekBar(settings, null);
        MyRotateStepBar rotate = new MyRotateStepBar(settings, null);
        root.addView(rotate, 200, 200);
        root.addView(seek, 300, 60);
        settings.setContentView(root);
        ShadowLooper.idleMainLooper();
        touch(seek, MotionEvent.ACTION_DOWN, 0, 30);
        touch(seek, MotionEvent.ACTION_UP, 300, 30);
        assertEquals(seek.getMax(), seek.getProgress());
        touch(rotate, MotionEvent.ACTION_DOWN, 100, 100);
        // The rotate bar gets no assertion: it passes as long as the touch is handled without
        // throwing.
        touch(rotate, MotionEvent.ACTION_UP, 100, 100);
    }
}
