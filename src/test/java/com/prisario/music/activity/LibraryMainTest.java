/*
 * Drives the main library screen end to end on a 360x640 dp xhdpi configuration with three songs
 * on three albums. Each test calls fresh() before launch(), so permissions, media store and player
 * are ready when MainActivity loads, and then waits for texts rather than assuming the load has
 * finished. Other screens are checked only through the intent a click started.
 * getNextStartedActivity() pops Robolectric's started-activity queue one entry at a time, so each
 * click is followed by its own read. Player state is read back from the PlayerManager singleton.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.LibraryFixture.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.config.PlayerPreferences;
import player.PlayerManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LibraryMainTest {

    /**
     * Two of the songs share an artist and every song has its own album, so the artist tab lists
     * two names and the album tab three.
     */
    static final Object[][] SONGS = {song(1, "Morning Light", "Anna Vale", "Sunrise"),
            song(2, "Harbour Song", "The Tides", "Coastline"), song(3, "Evening Glow", "Anna Vale", "Sunset")};

    static View popupText(String text) {
        // Reads the most recently shown popup window, so call it only after the menu click and an
        // idle that let that popup appear.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return findText(popup.getContentView(), text);
    }

    @Test
    public void libraryShowsSongsAndGroups() throws Exception {
        fresh(SONGS);
        MainActivity activity = launch();
        assertNotNull(waitText(activity, "Morning Light"));
        assertNotNull(waitText(activity, "Harbour Song"));
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Tab 2 lists albums by name. Clicking an album row must start ActivityAlbumMusic with the
        // matching MusicSet in KEY_MUSIC_SET.
        tabs.getTabAt(2).select();
        assertNotNull(waitText(activity, "Sunrise"));
        assertNotNull(waitText(activity, "Coastline"));
        row(activity, "Coastline").performClick();
        Intent album = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityAlbumMusic.class.getName(), album.getComponent().getClassName());
        assertEquals("Coastline", ((com.prisario.music.entity.MusicSet) album.getParcelableExtra("KEY_MUSIC_SET")).getName());
        tabs.getTabAt(1).select();
        assertNotNull(waitText(activity, "The Tides"));
        // Tab 5 holds the fixed recent-added row, whose click is expected to open a set with id
        // -3.
        tabs.getTabAt(5).select();
        row(activity, activity.getString(R.string.recent_add)).performClick();
        album = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(-3, ((com.prisario.music.entity.MusicSet) album.getParcelableExtra("KEY_MUSIC_SET")).getId());
    }

    @Test
    public void tapSongPlaysItAndMiniPlayerShowsTitle() throws Exception {
        fresh(SONGS);
        MainActivity activity = launch();
        row(activity, "Harbour Song").performClick();
        waitFor(() -> PlayerManager.getInstance().isPlaying());
        assertEquals("Harbour Song", PlayerManager.getInstance().getCurrentMusic().getTitle());
        // Tapping one song queues the whole list of three, not just the tapped song.
        assertEquals(3, PlayerManager.getInstance().getQueueSize());
        View bar = activity.findViewById(R.id.main_fragment_banner_2);
        bar.findViewById(R.id.main_control_left).performClick();
        // The selection changes only after posted work runs, hence the wait before reading both
        // controls.
        waitFor(() -> bar.findViewById(R.id.main_control_left).isSelected());
        assertTrue(bar.findViewById(R.id.main_control_left).isSelected());
        assertFalse(bar.findViewById(R.id.main_control_right).isSelected());
        View banner = activity.findViewById(R.id.main_fragment_banner);
        waitFor(() -> findText(banner, "Harbour Song") != null);
        View page = findText(banner, "Harbour Song");
        // The title text has no listener of its own, so the test climbs to the nearest ancestor
        // that has one, the banner page expected to open MusicPlayActivity.
        while (!page.hasOnClickListeners()) {
            page = (View) page.getParent();
        }
        page.performClick();
        assertEquals(MusicPlayActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyLibraryShowsRescanButton() throws Exception {
        // No songs are installed, so the library comes up empty and offers the rescan button
        // instead of a list.
        fresh();
        MainActivity activity = launch();
        View button = waitText(activity, activity.getString(R.string.rescan_library));
        assertNotNull(button);
        button.performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanMusicActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        fresh(SONGS);
        MainActivity activity = launch();
        // ids and screens are parallel arrays: entry i of one must open entry i of the other, so
        // both must change together.
        int[] ids = {R.id.slidingmenu_queue, R.id.slidingmenu_now_playing, R.id.slidingmenu_equalizer,
                R.id.slidingmenu_hidden_folders, R.id.slidingmenu_drive_mode, R.id.slidingmenu_setting,
                R.id.slidingmenu_widget, R.id.slidingmenu_video};
        Class<?>[] screens = {ActivityPlayQueue.class, MusicPlayActivity.class, ActivityEqualizer.class,
                ActivityHiddenFolders.class, ActivityDriveRemind.class, SettingActivity.class,
                ActivityWidget.class, com.prisario.video.activity.VideoMainActivity.class};
        for (int i = 0; i < ids.length; i++) {
            // The drawer is reopened each round because a menu click may close it. The idle lets
            // layout finish before findViewById and the click.
            activity.openDrawer();
            idle();
            activity.findViewById(ids[i]).performClick();
            idle();
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            assertNotNull(screens[i].getSimpleName(), next);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        activity.closeDrawer();
        idle();
        activity.findViewById(R.id.menu_search).performClick();
        assertEquals(ActivitySearch.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.menu_queue).performClick();
        assertEquals(ActivityPlayQueue.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Shuffle flips the random mode. Comparing against the value read before the click works
        // whichever mode the player started in.
        int random = PlayerManager.getInstance().getPlayMode().getRandomMode();
        activity.findViewById(R.id.slidingmenu_shuffle).performClick();
        idle();
        assertNotEquals(random, PlayerManager.getInstance().getPlayMode().getRandomMode());
        activity.findViewById(R.id.slidingmenu_quit).performClick();
        idle();
        // Quit asks for confirmation in a dialog instead of finishing at once.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void viewModeMenuSwitchesAlbumsToGrid() throws Exception {
        fresh(SONGS);
        MainActivity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        tabs.getTabAt(2).select();
        View album = waitText(activity, "Sunrise");
        // The more menu opens a popup, and view_as opens a second popup with the layout choices;
        // popupText always reads the latest one.
        activity.findViewById(R.id.menu_more).performClick();
        idle();
        popupText(activity.getString(R.string.view_as)).performClick();
        idle();
        popupText(activity.getString(R.string.view_as_grid)).performClick();
        idle();
        // After choosing the grid, getViewAs(-5) must return 1 and the album list must use a
        // GridLayoutManager.
        assertEquals(1, PlayerPreferences.getInstance().getViewAs(-5));
        RecyclerView list = (RecyclerView) row(activity, "Sunrise").getParent();
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void sortPopupReordersAlbums() throws Exception {
        fresh(SONGS);
        MainActivity activity = launch();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(2).select();
        RecyclerView list = (RecyclerView) row(activity, "Sunrise").getParent();
        activity.findViewById(R.id.menu_more).performClick();
        idle();
        popupText(activity.getString(R.string.sort_by)).performClick();
        idle();
        popupText(activity.getString(R.string.sort_title_reverse)).performClick();
        // Reverse title order puts Sunset first, Sunrise second and Coastline last, since "Suns"
        // sorts after "Sunr". getChildAt counts laid-out rows from the top, which matches adapter
        // positions only because the list is not scrolled.
        waitFor(() -> findText(list.getChildAt(0), "Sunset") != null);
        assertNotNull(findText(list.getChildAt(0), "Sunset"));
        assertNotNull(findText(list.getChildAt(2), "Coastline"));
    }

    @Test
    public void grantingThePermissionLoadsTheLibrary() throws Exception {
        fresh(SONGS);
        // fresh() granted these permissions, so they are denied again before launch to make
        // MainActivity ask for them; READ_MEDIA_VIDEO stays granted.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                android.Manifest.permission.READ_MEDIA_AUDIO, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = launch();
        assertNotNull(Shadows.shadowOf(activity).getLastRequestedPermission());
        assertNull(findText(activity.getWindow().getDecorView(), "Morning Light"));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_MEDIA_AUDIO, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric does not deliver permission results on its own, so the callback is called by
        // hand with the request code the activity used.
        activity.onRequestPermissionsResult(Shadows.shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{android.Manifest.permission.READ_MEDIA_AUDIO},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertNotNull(waitText(activity, "Morning Light"));
    }

    @Test
    public void floatingButtonShufflesTheSongs() throws Exception {
        fresh(SONGS);
        MainActivity activity = launch();
        waitText(activity, "Morning Light");
        View button = activity.findViewById(R.id.main_float_button);
        assertTrue(button.isShown());
        button.performClick();
        waitFor(() -> PlayerManager.getInstance().isPlaying());
        assertEquals(3, PlayerManager.getInstance().getQueueSize());
        // The floating button queues all three songs with random mode switched on.
        assertTrue(PlayerManager.getInstance().getPlayMode().isRandom());
    }

    @Test
    public void locationViewScrollsToThePlayingSong() throws Exception {
        Object[][] songs = new Object[30][];
        for (int i = 0; i < songs.length; i++) {
            // Zero padding makes title order match numeric order, so Song 30 is expected at
            // position 29.
            songs[i] = song(i + 1, String.format("Song %02d", i + 1), "Artist", "Album");
        }
        fresh(songs);
        MainActivity activity = launch();
        RecyclerView list = (RecyclerView) row(activity, "Song 01").getParent();
        // RecyclerView binds only rows near the viewport and row() searches shown views, so the
        // list scrolls to the end before Song 30 can be tapped.
        list.scrollToPosition(29);
        row(activity, "Song 30").performClick();
        waitFor(() -> PlayerManager.getInstance().isPlaying());
        // Back at the top, with the playing song off screen, a small scroll follows. The location
        // button is then expected to show, and clicking it brings Song 30 back into view.
        list.scrollToPosition(0);
        idle();
        list.smoothScrollBy(0, 200);
        idle();
        View location = activity.findViewById(R.id.recyclerview_location);
        assertTrue(location.isShown());
        location.performClick();
        assertNotNull(row(activity, "Song 30"));
    }
}
