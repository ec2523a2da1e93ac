/*
 * Checks, on Robolectric, the player screens that the settings affect: the drive-mode reminder and
 * controls, the lock screen started at screen-off with its queue and overflow menu, and the
 * home-screen widget. Every test starts with the lock screen enabled and two ten-minute songs,
 * "Night Song" then "Day Song", playing through SettingsUi.playSong, so each play/pause tap is
 * checked by isPlaying turning false. tearDown pauses the shared PlayerManager and destroys every
 * screen opened with SettingsUi.open, because those singletons and the open-screen list outlive a
 * single test.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.SettingsUi.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.prisario.music.widget.MusicWidgetProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.TimeUnit;

import app.config.PlayerPreferences;
import app.dialog.LockScreenQueueDialog;
import player.PlaybackService;
import player.PlayerManager;
import player.SleepTimerManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/** Player screens the settings govern: drive mode, the lock screen and the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPlayerScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same singletons the app code uses, so assertions read the very state that the taps
     * change.
     */
    private final PlayerManager player = PlayerManager.getInstance();
    private final PlayerPreferences prefs = PlayerPreferences.getInstance();

    @Before
    public void setUp() {
        // Enabled for every test, so the lock-row test has to switch it off itself and the lock
        // menu test has something to turn off.
        prefs.setLockScreen(true);
        playSong(10);
    }

    @After
    public void tearDown() {
        player.pause();
        closeAll();
    }

    /**
     * Reads a label under any view, which is needed for windows and the widget that are not
     * settings rows; SettingsUi.text only reaches parts of a settings row.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void driveModeReminderComesFirstUntilConfirmed() {
        prefs.setDriveWarning(true);
        ActivityDriveMode.start(app);
        // With the warning flag set, starting drive mode opens the reminder screen instead of
        // drive mode itself.
        assertEquals(ActivityDriveRemind.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ActivityDriveRemind remind = open(ActivityDriveRemind.class);
        click(remind, R.id.drive_warning_confirm);
        assertFalse(prefs.isDriveWarning());
        assertTrue(remind.isFinishing());
        // Confirming clears the flag, closes the reminder and then goes on to drive mode.
        assertEquals(ActivityDriveMode.class.getName(), started(remind));
    }

    @Test
    public void driveModeShowsTheSongAndDrivesThePlayer() {
        ActivityDriveMode drive = open(ActivityDriveMode.class);
        assertEquals("Night Song", text(drive.getWindow().getDecorView(), R.id.drive_mode_title));
        assertTrue((drive.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The song was already playing from setUp, so one tap pauses it, and the button's selected
        // state follows playing.
        click(drive, R.id.drive_mode_play_pause);
        assertFalse(player.isPlaying());
        assertFalse(drive.findViewById(R.id.drive_mode_play_pause).isSelected());
        // Loop and random are read before their taps, so the test only checks that each tap
        // changes the mode, whatever it started as.
        int loop = player.getPlayMode().getLoopMode();
        click(drive, R.id.drive_mode_loop);
        assertNotEquals(loop, player.getPlayMode().getLoopMode());
        boolean random = player.getPlayMode().isRandom();
        click(drive, R.id.drive_mode_random);
        assertNotEquals(random, player.getPlayMode().isRandom());
    }

    @Test
    public void lockRowSwitchedBackOnShowsTheLockScreenAtTheNextScreenOff() {
        prefs.setLockScreen(false);
        // The service is created while the preference is off; the first screen-off must then start
        // nothing.
        Robolectric.buildService(PlaybackService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        // The lock row turns the preference back on; the next screen-off, seen by the same
        // service, must now start LockActivity.
        click(open(SettingActivity.class), R.id.preference_lock_screen);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(LockActivity.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockScreenShowsOverTheKeyguardAndPlaysFromItsQueue() {
        LockActivity lock = open(LockActivity.class);
        // showWhenLocked is what lets the screen appear over the keyguard.
        assertTrue(Shadows.shadowOf(lock).getShowWhenLocked());
        click(lock, R.id.lock_play_pause);
        assertFalse(player.isPlaying());
        click(lock, R.id.lock_queue);
        View dialog = shown(lock, LockScreenQueueDialog.class).getView();
        // The count is position over queue size, here the first of the two songs queued in setUp.
        assertEquals("(1/2)", text(dialog, R.id.dialog_count));
        // list() lays the RecyclerView out so row 1, the second song, exists to be tapped; the
        // count then reads (2/2) and the lock screen's title follows it.
        list(dialog, R.id.dialog_recycler).getChildAt(1).performClick();
        idle();
        assertEquals("(2/2)", text(dialog, R.id.dialog_count));
        assertEquals("Day Song", text(lock.getWindow().getDecorView(), R.id.lock_title));
    }

    /**
     * Opens the lock screen's overflow popup and taps the entry whose text is the given string
     * resource.
     */
    private void menu(LockActivity lock, int item) {
        click(lock, R.id.lock_more);
        byText(Shadows.shadowOf(app).getLatestPopupWindow().getContentView(), lock.getString(item)).performClick();
        idle();
    }

    @Test
    public void lockMenuTurnsTheLockScreenOff() {
        LockActivity lock = open(LockActivity.class);
        menu(lock, R.string.lock_dialog_title);
        // The confirm button is matched by the upper-cased ok text, as that dialog shows it.
        tapInDialog(lock.getString(R.string.ok).toUpperCase());
        assertFalse(prefs.isLockScreen());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void lockMenuQuitStopsPlaybackAndTheTimerAndEndsTheApp() throws InterruptedException {
        // A running 30-minute timer gives quit something to cancel.
        SleepTimerManager.getInstance().startTimer(app, 30, TimeUnit.MINUTES, null);
        LockActivity lock = open(LockActivity.class);
        menu(lock, R.string.adv_quit);
        tapInDialog(app.getString(android.R.string.ok));
        // The kill may not have happened yet when the tap returns, so the loop polls up to 50
        // times, each sleeping 20 ms of real time and running 50 ms of main-looper time, before
        // asserting.
        for (int i = 0; i < 50 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(player.isPlaying());
        assertEquals(SleepTimerManager.STATE_IDLE, SleepTimerManager.getInstance().getState());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void widgetShowsTheSongAndItsButtonsDriveThePlayer() {
        // The shadow widget manager creates a widget from the provider and layout and returns its
        // inflated view, which the provider's updates then change.
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(app));
        View widget = widgets.getViewFor(widgets.createWidget(MusicWidgetProvider.class, R.layout.widget_music_player));
        assertEquals("Night Song", text(widget, R.id.widget_music_title));
        // Next moves from Night Song to Day Song; idle lets that update reach the widget view.
        widget.findViewById(R.id.widget_music_next).performClick();
        idle();
        assertEquals("Day Song", text(widget, R.id.widget_music_title));
        widget.findViewById(R.id.widget_music_play_pause).performClick();
        idle();
        assertFalse(player.isPlaying());
    }
}
