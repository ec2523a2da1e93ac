/*
 * Robolectric tests for lyrics shown outside the app's screens: the floating desktop window, the
 * status-bar notification ticker and the Bluetooth line. setUp writes a three-line LRC file with
 * lines at 0, 10 and 20 seconds, starts a song and points it at that file. Every lyric output
 * starts switched off, so each test turns on only the one it checks. After about 12 seconds of
 * play, "Second line" is the current line.
 */
package player;

import static com.prisario.music.activity.SettingsUi.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.SwitchCompat;

import com.prisario.music.activity.ActivityStatusBarLyrics;
import com.prisario.music.activity.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.config.PlayerPreferences;
import app.lyricsearch.LrcSearchManager;
import bluetooth.BluetoothLyricController;
import lyric.DeskLrcManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import statusbar.StatusBarLyricsManager;

/** Lyrics shown outside the app: the floating desktop lyric, the status-bar ticker and the Bluetooth title. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLyricsOutsideTest {
    /**
     * JUnit makes a new instance for every test, so these are read again each time.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PlayerPreferences prefs = PlayerPreferences.getInstance();

    @Before
    public void setUp() throws IOException {
        reset(DeskLrcManager.class);
        reset(BluetoothLyricController.class);
        reset(LrcSearchManager.class);
        prefs.setShowDesktopLyrics(false);
        prefs.setDeskLrcLock(false);
        prefs.putBoolean(StatusBarLyricsManager.KEY, false);
        File lrc = new File(app.getFilesDir(), "night.lrc");
        try (FileWriter out = new FileWriter(lrc)) {
            // The timestamps are 0, 10 and 20 seconds, which puts a 12-second position inside the
            // second line.
            out.write("[00:00.00]First line\n[00:10.00]Second line\n[00:20.00]Third line\n");
        }
        playSong(10);
        // The lyric path is set on the music that is already current, after playback has started.
        PlayerManager.getInstance().getCurrentMusic().setLyricPath(lrc.getPath());
    }

    @After
    public void tearDown() {
        // Hiding the desk lyric and pausing before the screens close keeps an overlay window and
        // running playback from reaching the next test.
        DeskLrcManager.getInstance().setShowDeskLrc(false);
        PlayerManager.getInstance().pause();
        closeAll();
    }

    /** Runs the player for a while, letting the lyric load on its worker thread. */
    private static void play(int seconds) throws InterruptedException {
        // Each round sleeps 50 ms of real time so the lyric can load on its worker thread, then
        // advances the looper one second. play(12) thus covers about 12 s of playback in about 0.6
        // s.
        for (int i = 0; i < seconds; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    private View lastWindow() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The desk lyric is expected to be the window added last; an empty list makes get throw.
        return windows.getViews().get(windows.getViews().size() - 1);
    }

    @Test
    public void deskLyricRowGetsTheOverlayPermissionThenFloatsTheLines() throws InterruptedException {
        // With the overlay permission denied, enabling the row must first send the user to the
        // system screen that grants it.
        ShadowSettings.setCanDrawOverlays(false);
        SettingActivity settings = open(SettingActivity.class);
        click(settings, R.id.preference_show_desk_lrc);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Shadows.shadowOf(settings).getNextStartedActivity().getAction());
        // Granting the permission here acts as the user coming back from that system screen.
        ShadowSettings.setCanDrawOverlays(true);
        again(settings, false);
        assertTrue(prefs.isShowDesktopLyrics());
        assertTrue(settings.findViewById(R.id.checkbox).isSelected());
        // At 12 s the window should show the current line and the one after it.
        play(12);
        View desk = lastWindow();
        assertNotNull(byText(desk, "Second line"));
        assertNotNull(byText(desk, "Third line"));
        click(settings, R.id.desk_lrc_lock);
        assertTrue(prefs.isDeskLrcLock());
        // Locking adds FLAG_NOT_TOUCHABLE to that same window, so the floating lyric lets touches
        // pass through.
        assertTrue((((WindowManager.LayoutParams) desk.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
    }

    @Test
    public void deskLyricLeftOnComesBackWithTheApp() {
        // The preference is left on, as if it had been saved before a restart.
        prefs.setShowDesktopLyrics(true);
        ShadowSettings.setCanDrawOverlays(true);
        PlayerManager.getInstance().pause();
        // Dropping the player singleton and creating it again acts as a new app start, which
        // should bring the desk lyric back from the saved preference alone.
        reset(PlayerManager.class);
        PlayerManager.getInstance();
        idle();
        View desk = lastWindow();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) desk.getLayoutParams()).type);
    }

    @Test
    public void statusBarLyricsPutTheLineInTheChosenColourIntoTheNotification() throws InterruptedException {
        ActivityStatusBarLyrics screen = open(ActivityStatusBarLyrics.class);
        ((SwitchCompat) screen.findViewById(R.id.sbar_lyrics_switch)).performClick();
        // Picks the fourth colour swatch, at index 3.
        list(screen.getWindow().getDecorView(), R.id.sbar_lyrics_colors).getChildAt(3).performClick();
        // Reads back the colour that the click saved, so the span can be compared with it.
        int color = prefs.getInt("status_bar_lyrics_color", 0);
        // Starts the playback service with flags 0 and start id 1, which makes it post the
        // foreground notification being checked.
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class).create().startCommand(0, 1);
        play(12);
        Notification notification = Shadows.shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Second line", notification.tickerText.toString());
        // The ticker is coloured from its first character, so the span at 0..1 carries the chosen
        // colour.
        ForegroundColorSpan span = ((Spanned) notification.tickerText).getSpans(0, 1, ForegroundColorSpan.class)[0];
        assertEquals(color, span.getForegroundColor());
        SettingActivity settings = open(SettingActivity.class);
        // Once the status-bar lyric is on, the settings row's tip shows the "opened" text.
        assertEquals(settings.getString(R.string.sbar_lyric_opened), text(settings, R.id.preference_status_bar_lyrics, R.id.c_pref_tips));
    }

    @Test
    public void bluetoothLyricsFollowThePlayingLine() throws InterruptedException {
        BluetoothLyricController.getInstance().setEnabled(true);
        play(12);
        // The Bluetooth line follows playback just as the other outputs do, and disabling it
        // clears the line to null.
        assertEquals("Second line", BluetoothLyricController.getInstance().getCurrentLine());
        BluetoothLyricController.getInstance().setEnabled(false);
        assertNull(BluetoothLyricController.getInstance().getCurrentLine());
    }
}
