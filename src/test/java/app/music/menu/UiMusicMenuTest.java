/*
 * Robolectric tests that open the library screen with two fake songs and drive their popup menus
 * the way a user would. Each step clicks a popup item by its label, checks the popup closed, and
 * confirms the CommonDialog that follows after checking its message. Results are read back from
 * the EffectManager and PlayerManager singletons, which open resets before every test. The
 * ringtone test also flips the write-settings app-op and pauses and resumes the activity to finish
 * the action.
 */
package app.music.menu;

import static org.junit.Assert.*;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import app.dialog.CommonDialog;
import app.presenter.DialogArgsBuilder;
import data.EffectManager;
import player.PlayerManager;
import sound.effect.virtrualizer.equalizer.musicplayer.FakeMediaStore;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import sound.effect.virtrualizer.equalizer.musicplayer.UiScreens;

/** Popup menus of songs and sets: their items run their actions, through CommonDialog's modes. */
@RunWith(RobolectricTestRunner.class)
public class UiMusicMenuTest {

    private MainActivity main;

    @Before
    public void open() throws Exception {
        UiScreens.resetSingletons();
        // findViewById returns the first matching view, and the tests rely on "Harbour Song" being
        // that first row: its menu is the one opened, and "Morning Light" is what remains after
        // the delete.
        main = UiScreens.openLibrary(FakeMediaStore.song(1, "Morning Light", "Anna Vale", "Sunrise", 10),
                FakeMediaStore.song(2, "Harbour Song", "The Tides", "Coastline", 20));
    }

    /**
     * Asserting isShowing makes a test fail if the latest popup is an old one that has already
     * closed.
     */
    private PopupWindow latestPopup() {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /**
     * The item is found by its visible text, so a label change breaks the lookup; the click must
     * dismiss the popup, and the 100 ms idle runs work the click posted.
     */
    private void click(PopupWindow popup, int label) {
        UiScreens.find(popup.getContentView(), TextView.class, main.getString(label)).performClick();
        assertFalse(popup.isShowing());
        UiScreens.idle(100);
    }

    /** Confirms the CommonDialog now showing, after checking its message. */
    private void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        // The idle lets the confirmed action's posted work finish before its results are checked.
        UiScreens.idle(400);
        assertFalse(dialog.isShowing());
    }

    private Music song(int id) {
        return EffectManager.getInstance().getMusic(id);
    }

    @Test
    public void rowMenuAddToQueueQueuesTheSong() {
        int before = PlayerManager.getInstance().getQueueSize();
        main.findViewById(R.id.music_item_menu).performClick();
        click(latestPopup(), R.string.add_to_queue);
        assertEquals(before + 1, PlayerManager.getInstance().getQueueSize());
        // The added song lands at the old queue size, that is, at the end of the queue.
        assertEquals("Harbour Song", PlayerManager.getInstance().getQueue(false).get(before).getTitle());
    }

    @Test
    public void rowMenuDeleteAsksThenTakesTheSongOutOfTheLibrary() {
        main.findViewById(R.id.music_item_menu).performClick();
        click(latestPopup(), R.string.delete);
        confirm("Delete \"Harbour Song\"?");
        assertEquals("Morning Light", ((TextView) main.findViewById(R.id.music_item_title)).getText().toString());
        // The deleted song stays readable through EffectManager; its state of 0 is what the test
        // expects after deletion.
        assertEquals(0, song(2).getState());
    }

    @Test
    public void removeFromPlaylistKeepsTheOtherSongs() {
        MusicSet road = EffectManager.getInstance().createPlaylist("Road");
        EffectManager.getInstance().addMusicsToSets(java.util.Arrays.asList(song(1), song(2)), Collections.singletonList(road));
        // A MusicMenu built with the playlist rather than MusicSet.getAll() offers "Remove", and
        // that item acts on this playlist only.
        new MusicMenu(main, song(2), road).show(main.findViewById(R.id.main_fragment_container));
        click(latestPopup(), R.string.remove);
        // The message is formatted with the count 1 and the set name, matching one song removed
        // from "Road".
        confirm(main.getString(R.string.dialog_remove_musics_msg, 1, "Road"));
        assertEquals(Collections.singletonList(song(1)), EffectManager.getInstance().getMusics(road));
    }

    @Test
    public void playlistMenuDeleteRemovesTheSet() {
        MusicSet road = EffectManager.getInstance().createPlaylist("Road");
        new MusicSetPopup(main, road).show(main.findViewById(R.id.main_fragment_container));
        click(latestPopup(), R.string.list_delete);
        confirm(main.getString(R.string.dialog_delete_set_msg, "Road"));
        assertFalse(EffectManager.getInstance().hasPlaylistNamed("Road"));
    }

    @Test
    public void clearQueueEmptiesIt() {
        PlayerManager.getInstance().addToQueue(java.util.Arrays.asList(song(1), song(2)));
        UiScreens.idle(100);
        // Opens the dialog directly with mode 4 and set -9; the message check in confirm shows
        // this combination is the clear-queue confirmation.
        CommonDialog.createWithData(4, new DialogArgsBuilder().setMusicSet(new MusicSet(-9)))
                .show(main.getSupportFragmentManager(), null);
        UiScreens.idle(100);
        confirm(main.getString(R.string.dialog_clear_queue_msg));
        assertEquals(0, PlayerManager.getInstance().getQueueSize());
    }

    /**
     * Sets the app-op for writing system settings for this app's uid and package, which the
     * ringtone action checks.
     */
    private void writeSettings(int mode) {
        Shadows.shadowOf((AppOpsManager) main.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), mode);
    }

    @Test
    public void ringtoneWaitsForTheWriteSettingsGrant() {
        // With the op denied, confirming must open the system grant screen instead of setting the
        // ringtone at once.
        writeSettings(AppOpsManager.MODE_IGNORED);
        main.findViewById(R.id.music_item_menu).performClick();
        click(latestPopup(), R.string.dlg_ringtone);
        confirm("Set \"Harbour Song\" as ringtone?");
        Intent grant = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
        writeSettings(AppOpsManager.MODE_ALLOWED);
        // Granting the op and then pausing and resuming mimics a return from settings. The pending
        // ringtone is applied then, as the media URI of song id 2.
        UiScreens.controller.pause().resume();
        UiScreens.idle(300);
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/2",
                String.valueOf(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE)));
    }
}
