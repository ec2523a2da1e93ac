/*
 * Plays a one-song library through PlayerManager, then moves the tone page's pitch bar and checks
 * the MediaPlayer's playback parameters through the ParamsPlayer shadow. The shadow keeps only the
 * last parameters set, so each assertion reads what the latest change sent. The same test also
 * checks that the pager does not take the drag, that turning the master switch off resets the
 * pitch, and that the tone choices come back after restart().
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.EqualizerTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SeekBar;

import org.junit.Test;

import java.lang.reflect.Field;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import data.EffectManager;
import player.PlayerManager;
import sound.effect.virtrualizer.equalizer.musicplayer.FakeMediaStore;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/** The tone page drives the playing MediaPlayer's speed and pitch; its choices survive a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerToneTest.ParamsPlayer.class)
public class EqualizerToneTest {

    /** Keeps the last playback parameters the player was given. */
    @Implements(MediaPlayer.class)
    public static class ParamsPlayer extends ShadowMediaPlayer {
        /**
         * Static, so the test reads it without the shadow instance; nothing clears it between
         * tests.
         */
        static PlaybackParams last;

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            last = params;
        }
    }

    @Test
    public void tempoAndPitchReachThePlayerAndAreKept() throws Exception {
        restart();
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before the media store is read into the library.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        FakeMediaStore.install(FakeMediaStore.song(1, "A", "X", "Al", 10));
        EffectManager.getInstance().syncLibrary(app);
        // Every data source reports a length of 180000 ms, so the player can start.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // Plays the set's songs from the first one, at position 0.
        PlayerManager.getInstance().playList(EffectManager.getInstance().getMusics(new MusicSet(-1)), 0, 0);
        idle();
        assertTrue(PlayerManager.getInstance().isPlaying());

        ActivityEqualizer activity = openEnabled();
        View page = page(activity, 1);
        // Selects the tone option before the pitch bar is moved.
        page.findViewById(R.id.tempo_box).performClick();
        SeekBar bar = page.findViewById(R.id.equalizer_pitch);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 5, 0));
        // Down and move only, with no up, so the bar is still being dragged when the flag is read.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.7f, 5, 0));
        // while the finger drags the bar, the page pager may not take the swipe
        Field flags = ViewGroup.class.getDeclaredField("mGroupFlags");
        flags.setAccessible(true);
        assertTrue((flags.getInt(activity.getViewPager()) & 0x80000) != 0); // FLAG_DISALLOW_INTERCEPT
        // Finishing with a drag to the full width sets the pitch to its top value.
        drag(bar, 1f);
        assertEquals(1f, ParamsPlayer.last.getSpeed(), 0.01f);
        // The top of the pitch bar gives a pitch of 2, while the speed stays at 1.
        assertEquals(2f, ParamsPlayer.last.getPitch(), 0.01f);
        assertEquals("Custom", ((TextView) page.findViewById(R.id.equalizer_text)).getText());

        // Turning the master switch off sends a pitch of 1 again.
        find(activity.getWindow().getDecorView(), SwitchCompat.class).performClick();
        idle();
        assertEquals(1f, ParamsPlayer.last.getPitch(), 0.01f);

        restart();
        page = page(openEnabled(), 1);
        assertTrue(page.findViewById(R.id.tempo_box).isSelected());
        SeekBar pitch = page.findViewById(R.id.equalizer_pitch);
        // After the restart, the tone option is still selected and the pitch bar is back at its
        // maximum.
        assertEquals(pitch.getMax(), pitch.getProgress());
    }
}
