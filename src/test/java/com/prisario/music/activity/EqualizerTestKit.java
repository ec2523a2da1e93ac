/*
 * Static helpers shared by the equalizer screen tests, all run on the Robolectric main thread.
 * Every step that can post work ends with idle(), which drains the main looper several times so
 * that later assertions see settled views and managers. The view searches walk the tree depth
 * first. Dialogs and popups are reached through Robolectric's record of the latest one shown, so a
 * helper always acts on the dialog or popup opened last.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.prisario.music.view.SeekBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import sound.effect.virtrualizer.equalizer.musicplayer.Singletons;

/** Shared steps of the equalizer screen tests: a fresh process, taps, drags and dialogs. */
final class EqualizerTestKit {
    private EqualizerTestKit() {
    }

    /** Drops the singletons and the bus, as a restart of the app would. */
    static void restart() {
        // Tests call this first, and again before reopening a screen to check that a choice was
        // saved.
        Singletons.reset();
    }

    static void idle() throws InterruptedException {
        // Ten rounds of running queued main-looper work with 30 ms pauses, about 300 ms in all,
        // give work finished on other threads time to post back and be run.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
    }

    static <T extends Activity> T open(Class<T> cls) throws InterruptedException {
        // setup() takes the activity through create, start and resume before it is returned.
        T activity = Robolectric.buildActivity(cls).setup().get();
        idle();
        return activity;
    }

    /** Opens the equalizer screen and turns the master switch on. */
    static ActivityEqualizer openEnabled() throws InterruptedException {
        ActivityEqualizer activity = open(ActivityEqualizer.class);
        SwitchCompat master = find(activity.getWindow().getDecorView(), SwitchCompat.class);
        // Clicks only when the switch is off, since a click on a checked switch would turn it off.
        if (!master.isChecked()) {
            master.performClick();
        }
        idle();
        return activity;
    }

    static View page(ActivityEqualizer activity, int index) {
        return activity.getPageFragment(index).getView();
    }

    /**
     * Depth first and pre-order: the view itself is checked before its children, and the first
     * match wins; returns null when nothing matches.
     */
    static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView findText(View view, String text) {
        // Matches the whole text exactly, so "OK" does not match "OKAY".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger drag from the middle of the bar to the given fraction of its width. */
    static void drag(SeekBar bar, float fraction) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // x is measured from the bar's left edge: fraction 1 lands at its right end, and 0.5 lands
        // at the middle where the drag starts.
        float x = bar.getWidth() * fraction;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
        idle();
    }

    static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Types the name into the open name dialog and presses OK. */
    static Dialog enterName(String name) throws InterruptedException {
        // Captured before OK is pressed, so a caller can check whether a refused name left the
        // dialog showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialogView(), EditText.class).setText(name);
        findText(dialogView(), "OK").performClick();
        idle();
        return dialog;
    }

    static void clickListRow(int position) throws InterruptedException {
        // The item is clicked with no view, and the position is passed as the id too.
        find(dialogView(), ListView.class).performItemClick(null, position, position);
        idle();
    }

    /** Row of the preset drop-down that is showing, bound as the list would bind it. */
    static View popupRow(int position) {
        ListView list = find(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView(), ListView.class);
        // A negative position counts from the end: with 8 rows, -1 gives row 7. The adapter builds
        // the view fresh with no recycled view, so it is not the one on screen.
        return list.getAdapter().getView(position < 0 ? list.getAdapter().getCount() + position : position, null, list);
    }
}
