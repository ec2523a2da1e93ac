/*
 * Robolectric tests for the now-playing screen in both of its layout styles, checking the shown
 * title, next-song controls, cover swiping, pager positions, the song menu, the one-time lyric
 * guide, switching styles, saving cover art and the lyric page. Most tests go through open, which
 * queues the fixture songs and then calls show; show saves the chosen style and turns the lyric
 * guide off before building the activity, so no guide fragment covers the screen. After every
 * action that posts work, NowPlayingFixture.idle is called before anything is asserted. The
 * player, preferences and media store are reached through shared singletons, so each test sets
 * them up itself before building an activity.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.viewpager.ViewPager;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import app.config.PlayerPreferences;
import app.playmode.PlayMode;
import com.prisario.music.entity.Music;
import data.EffectManager;
import sound.effect.virtrualizer.equalizer.musicplayer.FakeMediaStore;
import app.dialog.MusicMenuDialog;
import app.ui.fragment.FullLyricFragment;
import app.ui.fragment.LrcGuideFragment;
import artwork.ArtworkUtils;
import lyric.LyricFileUtils;
import player.PlayerManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingScreenTest {

    /**
     * Queues the fixture songs and then builds the screen in the given style (0 or 1), so the
     * current song is the first fixture song.
     */
    private MusicPlayActivity open(int style) throws Exception {
        NowPlayingFixture.queueSongs();
        return show(style);
    }

    /**
     * Preferences are written before buildActivity, because the activity reads them while it is
     * created; idle then runs whatever it posted during setup.
     */
    private MusicPlayActivity show(int style) throws Exception {
        PlayerPreferences.getInstance().setMusicFragment(style);
        PlayerPreferences.getInstance().setLrcGuide(false);
        MusicPlayActivity activity = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        NowPlayingFixture.idle();
        return activity;
    }

    /**
     * With the fixture queue, the title starts at "Harbour Song" and one tap on next must change
     * it to "Morning Light"; the idle call between the click and the check lets the player's
     * change reach the title view.
     */
    private void assertShowsAndNext(MusicPlayActivity activity) throws Exception {
        TextView title = activity.findViewById(R.id.music_play_title);
        assertEquals("Harbour Song", title.getText().toString());
        activity.findViewById(R.id.control_next).performClick();
        NowPlayingFixture.idle();
        assertEquals("Morning Light", title.getText().toString());
    }

    @Test
    public void classicStyleShowsCurrentSongAndNextChangesIt() throws Exception {
        assertShowsAndNext(open(0));
    }

    @Test
    public void secondStyleShowsCurrentSongAndNextChangesIt() throws Exception {
        assertShowsAndNext(open(1));
    }

    /**
     * open runs inside the loop, so each style gets freshly queued songs and its own activity;
     * dragging left by 80% of the page width goes past the halfway point, so the pager settles on
     * the next page and the player moves to "Morning Light".
     */
    @Test
    public void swipingTheCoverPlaysTheNextSongInBothStyles() throws Exception {
        for (int style = 0; style < 2; style++) {
            ViewPager pager = open(style).findViewById(R.id.music_play_pager);
            pager.beginFakeDrag();
            pager.fakeDragBy(-pager.getWidth() * 0.8f);
            pager.endFakeDrag();
            NowPlayingFixture.idle();
            assertEquals("Morning Light", PlayerManager.getInstance().getCurrentMusic().getTitle());
        }
    }

    /** Playing from a list shorter than the queue: the player's queue index lies past it. */
    @Test
    public void pagersShowTheCurrentSongOfAPlayingListShorterThanTheQueue() throws Exception {
        // The player plays index 3 of the four-song library ("D"), then its play mode is given the
        // list [A, D, B], in which D sits at position 1. The queue index stays 3, but both pagers
        // must show position 1 of the playing list, not position 3.
        NowPlayingFixture.queueSongs();
        FakeMediaStore.install(FakeMediaStore.song(1, "A", "X", "Al", 10), FakeMediaStore.song(2, "B", "X", "Al", 10),
                FakeMediaStore.song(3, "C", "X", "Al", 10), FakeMediaStore.song(4, "D", "X", "Al", 10));
        EffectManager.getInstance().syncLibrary(RuntimeEnvironment.getApplication());
        List<Music> songs = EffectManager.getInstance().getMusics(-1);
        PlayerManager.getInstance().playList(songs, 3, 0);
        PlayerManager.getInstance().setPlayMode(new PlayMode<>(PlayMode.LOOP_ALL, PlayMode.RANDOM_OFF,
                Arrays.asList(songs.get(0), songs.get(3), songs.get(1))));
        NowPlayingFixture.idle();
        assertEquals(3, PlayerManager.getInstance().getCurrentIndex());
        for (int style = 0; style < 2; style++) {
            ViewPager pager = show(style).findViewById(R.id.music_play_pager);
            assertEquals(1, pager.getCurrentItem());
        }
        // The mini player pager on the search screen can stand at any position whose remainder
        // modulo the three-song list size is 1, so the check takes the remainder rather than the
        // raw item.
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        NowPlayingFixture.idle();
        ViewPager mini = search.findViewById(R.id.main_control_pager);
        assertEquals(1, mini.getCurrentItem() % 3);
    }

    @Test
    public void moreMenuOfTheSecondStyleOpensTheSongMenu() throws Exception {
        MusicPlayActivity activity = open(1);
        Shadows.shadowOf(activity).clickMenuItem(R.id.menu_more);
        NowPlayingFixture.idle();
        assertTrue(shows(activity, MusicMenuDialog.class));
    }

    /**
     * Scans every fragment the activity's support fragment manager holds and returns true on the
     * first one that is an instance of type; with no fragments it returns false.
     */
    private static boolean shows(MusicPlayActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void lyricGuideIsShownOnlyOnce() throws Exception {
        // This test skips show, so the lyric-guide preference is left as the fixture leaves it:
        // the first launch must add LrcGuideFragment and the second launch must not.
        NowPlayingFixture.queueSongs();
        assertTrue(shows(Robolectric.buildActivity(MusicPlayActivity.class).setup().get(), LrcGuideFragment.class));
        assertFalse(shows(Robolectric.buildActivity(MusicPlayActivity.class).setup().get(), LrcGuideFragment.class));
    }

    @Test
    public void choosingAPlayStyleSwitchesTheNowPlayingFragment() throws Exception {
        NowPlayingFixture.queueSongs();
        PlayerPreferences.getInstance().setMusicFragment(0);
        // With checkActivities on, Robolectric rejects a started activity that the manifest does
        // not declare, so the chooser intent has to resolve.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ActivityController<MusicPlayActivity> play = Robolectric.buildActivity(MusicPlayActivity.class).setup();
        NowPlayingFixture.idle();
        // The player screen is paused and stopped while the chooser is on top; restart and resume
        // then bring it back, which is when it must notice the new style.
        play.pause().stop();
        ActivityPlayStyle.start(play.get());
        Intent intent = Shadows.shadowOf(play.get()).getNextStartedActivity();
        ActivityPlayStyle chooser = Robolectric.buildActivity(ActivityPlayStyle.class, intent).setup().get();
        ((androidx.viewpager.widget.ViewPager) chooser.findViewById(R.id.view_pager)).setCurrentItem(1);
        chooser.findViewById(R.id.use).performClick();
        assertTrue(chooser.isFinishing());
        play.restart().resume();
        NowPlayingFixture.idle();
        Fragment content = play.get().getSupportFragmentManager().findFragmentByTag("MusicPlayContent");
        assertTrue(content instanceof app.play.ui.PlayContentFragment);
    }

    /**
     * Native graphics mode makes Bitmap compress and decode really work, so the JPEG written here
     * can be read back as a cover.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longPressOnTheCoverPreviewsItForSaving() throws Exception {
        NowPlayingFixture.queueSongs();
        // The artwork file sits at the path ArtworkUtils derives from the current song's key; its
        // parent folders are created and a 64x64 JPEG at quality 90 is written there before the
        // screen opens.
        File art = ArtworkUtils.getArtworkFile(RuntimeEnvironment.getApplication(), ArtworkUtils.keyOf(PlayerManager.getInstance().getCurrentMusic()));
        art.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(art)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MusicPlayActivity activity = open(0);
        ImageView cover = activity.findViewById(R.id.music_play_pager_item_image);
        // The cover is not checked at once: waitFor has to report that the ImageView ends up
        // holding a BitmapDrawable before the long press is tried.
        assertTrue(NowPlayingFixture.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable));
        assertTrue(cover.performLongClick());
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        // The intent captured from the long press is used to build the save screen, whose image
        // must also load and whose save button must be enabled.
        ActivityAlbumSave save = Robolectric.buildActivity(ActivityAlbumSave.class, intent).setup().get();
        ImageView image = save.findViewById(R.id.album_save_image);
        assertTrue(NowPlayingFixture.waitFor(() -> image.getDrawable() instanceof BitmapDrawable));
        assertTrue(save.findViewById(R.id.album_save_button).isEnabled());
    }

    @Test
    public void lyricPageShowsFedLrcHighlightsTheLineAtThePositionAndOpensFullScreen() throws Exception {
        File dir = LyricFileUtils.getLyricDir(RuntimeEnvironment.getApplication());
        // The lyric has lines at 1 s, 5 s and 9 s; it is saved as "Harbour Song.lrc" in the lyric
        // folder before the screen opens, so the current song can find it.
        assertTrue(LyricFileUtils.write("[ti:Harbour Song]\n[00:01.00]First line\n[00:05.00]Second line\n[00:09.00]Third line\n",
                new File(dir, "Harbour Song.lrc").getPath()));
        MusicPlayActivity activity = open(0);
        View cover = activity.findViewById(R.id.music_play_pager_item_image);
        // Tapping the cover flips the ViewFlipper to child 1, the lyric page.
        cover.performClick();
        ViewFlipper flipper = activity.findViewById(R.id.music_play_flipper);
        assertEquals(1, flipper.getDisplayedChild());
        LyricView lyricView = activity.findViewById(R.id.music_play_lrc);
        assertTrue(NowPlayingFixture.waitFor(lyricView::hasLyric));
        // Seeking to 6000 ms lands between the 5 s and 9 s timestamps, so the highlighted line is
        // index 1, "Second line"; currentLine is private, so the test reads it through reflection.
        PlayerManager.getInstance().seekTo(6000, false);
        Field line = LyricView.class.getDeclaredField("currentLine");
        line.setAccessible(true);
        assertEquals(1, line.getInt(lyricView));
        // The lyric view is clicked twice before the check, and after that FullLyricFragment must
        // be present; back must then remove it.
        lyricView.performClick();
        lyricView.performClick();
        NowPlayingFixture.idle();
        assertTrue(shows(activity, FullLyricFragment.class));
        activity.onBackPressed();
        NowPlayingFixture.idle();
        assertFalse(shows(activity, FullLyricFragment.class));
    }
}
