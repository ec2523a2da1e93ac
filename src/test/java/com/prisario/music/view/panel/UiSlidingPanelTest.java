/*
 * Exercises the sliding control panel with real drag gestures on a 360 by 640 dp screen: dragging
 * up from the collapsed bar expands it and hides the banner, and back first collapses it instead
 * of closing the screen, in both MainActivity and ActivitySearch. It also checks that
 * ActivityPlayQueue opened without the bottom bar keeps its content at full panel height after
 * being recreated. Each test resets singletons and opens the library with one song before touching
 * the panel.
 */
package com.prisario.music.view.panel;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


import sound.effect.virtrualizer.equalizer.musicplayer.FakeMediaStore;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import sound.effect.virtrualizer.equalizer.musicplayer.UiScreens;

/** The launcher's sliding control panel: dragging it up expands it, back collapses it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class UiSlidingPanelTest {

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Frames: no draw pass runs here, so each frame's computeScroll is called by hand. */
    private static void settle(View panel) {
        // 40 frames of 20 ms give 800 ms of looper time for the panel to finish moving.
        for (int i = 0; i < 40; i++) {
            panel.computeScroll();
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** A finger drag from the collapsed bar up to near the top. */
    private static void dragUp(SlidingUpPanelLayout panel) {
        // Starts 10 px above the bottom, inside the collapsed bar.
        float y = panel.getHeight() - 10;
        touch(panel, MotionEvent.ACTION_DOWN, 100, y);
        // Moves in 40 px steps while still below y = 100, then lifts at 100, near the top.
        for (float to = y - 40; to > 100; to -= 40) {
            touch(panel, MotionEvent.ACTION_MOVE, 100, to);
        }
        touch(panel, MotionEvent.ACTION_UP, 100, 100);
        settle(panel);
    }

    @Test
    public void dragUpExpandsAndBackCollapses() throws Exception {
        UiScreens.resetSingletons();
        MainActivity main = UiScreens.openLibrary(FakeMediaStore.song(1, "Morning Light", "Anna Vale", "Sunrise", 10));
        SlidingUpPanelLayout panel = main.findViewById(R.id.main_sliding_up_panel);
        View bar = main.findViewById(R.id.main_fragment_banner);
        dragUp(panel);
        assertTrue(panel.isPanelExpanded());
        // The banner becomes INVISIBLE, not GONE, while the panel is expanded.
        assertEquals(View.INVISIBLE, bar.getVisibility());
        main.onBackPressed();
        settle(panel);
        assertFalse(panel.isPanelExpanded());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Back was used up by collapsing the panel, so the activity stays open.
        assertFalse(main.isFinishing());
    }

    @Test
    public void searchScreenBackCollapsesTheExpandedPanelFirst() throws Exception {
        UiScreens.resetSingletons();
        UiScreens.openLibrary(FakeMediaStore.song(1, "Morning Light", "Anna Vale", "Sunrise", 10));
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        UiScreens.idle(100);
        SlidingUpPanelLayout panel = search.findViewById(R.id.main_sliding_up_panel);
        dragUp(panel);
        assertTrue(panel.isPanelExpanded());
        search.onBackPressed();
        settle(panel);
        assertFalse(panel.isPanelExpanded());
        assertFalse(search.isFinishing());
    }

    /** The queue screen opened without the bottom bar keeps its panel hidden when it is recreated. */
    @Test
    public void queueWithoutTheBottomBarKeepsThePanelHiddenWhenRecreated() throws Exception {
        UiScreens.resetSingletons();
        UiScreens.openLibrary(FakeMediaStore.song(1, "Morning Light", "Anna Vale", "Sunrise", 10));
        ActivityController<ActivityPlayQueue> queue = Robolectric.buildActivity(ActivityPlayQueue.class,
                new Intent().putExtra("KEY_SHOW_BOTTOM", false)).setup();
        queue.recreate();
        UiScreens.idle(100);
        SlidingUpPanelLayout panel = queue.get().findViewById(R.id.main_sliding_up_panel);
        // The content child filling the whole panel height means no room is left for a collapsed
        // panel.
        assertEquals(panel.getHeight(), panel.getChildAt(0).getHeight());
    }
}
