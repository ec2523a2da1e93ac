package app.music.menu;

import static com.prisario.music.activity.ActionsFixture.click;
import static com.prisario.music.activity.ActionsFixture.song;
import static com.prisario.music.activity.ActionsFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AppOpsManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.prisario.music.activity.ActionsFixture;
import com.prisario.music.activity.ActionsMediaStore;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Collections;

import app.dialog.CommonDialog;
import app.dialog.DetailsDialog;
import data.EffectManager;
import player.PlayerManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/** Song actions of MusicMenu and the CommonDialog modes they open. */
@RunWith(RobolectricTestRunner.class)
public class ActionsSongMenuTest {
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        ActionsFixture.library();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActionsFixture.settle();
    }

    private MusicMenu menu(Music music, MusicSet set) {
        return new MusicMenu(activity, music, set);
    }

    private CommonDialog confirmDialog() throws Exception {
        waitFor(() -> dialog() != null && dialog().getView() != null);
        CommonDialog d = dialog();
        d.getView().findViewById(R.id.dialog_button_ok).performClick();
        return d;
    }

    private CommonDialog dialog() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommonDialog) {
                return (CommonDialog) f;
            }
        }
        return null;
    }

    @Test
    public void playNextAndEnqueueFillTheQueue() throws Exception {
        click(menu(song("Night Road"), MusicSet.getAll()), R.string.add_to_queue);
        click(menu(song("Harbour Song"), MusicSet.getAll()), R.string.play_next);
        waitFor(() -> PlayerManager.getInstance().getQueueSize() == 2);
        assertEquals("Night Road", PlayerManager.getInstance().getQueue(false).get(0).getTitle());
        assertEquals("Harbour Song", PlayerManager.getInstance().getQueue(false).get(1).getTitle());
    }

    @Test
    public void favouriteTogglesTheFavouritesSet() throws Exception {
        click(menu(song("Morning Light"), MusicSet.getAll()), R.string.add_to_favourite);
        waitFor(() -> EffectManager.getInstance().getMusics(1).size() == 1);
        click(menu(song("Morning Light"), MusicSet.getAll()), R.string.music_unfavorite);
        waitFor(() -> EffectManager.getInstance().getMusics(1).isEmpty());
    }

    @Test
    public void deleteMovesTheSongToTheRecycleBin() throws Exception {
        click(menu(song("Evening Tide"), MusicSet.getAll()), R.string.delete);
        confirmDialog();
        waitFor(() -> song("Evening Tide") == null);
        assertEquals(1, EffectManager.getInstance().getDeletedMusics(new MusicSet(-15)).size());
    }

    @Test
    public void deleteWithTheFileTickedDeletesItForGood() throws Exception {
        click(menu(song("Evening Tide"), MusicSet.getAll()), R.string.delete);
        waitFor(() -> dialog() != null && dialog().getView() != null);
        dialog().getView().findViewById(R.id.dialog_commen_extra_layout).performClick();
        confirmDialog();
        waitFor(() -> song("Evening Tide") == null && ActionsMediaStore.ROWS.size() == 3);
        assertTrue(EffectManager.getInstance().getDeletedMusics(new MusicSet(-15)).isEmpty());
    }

    @Test
    public void removeTakesTheSongOutOfThePlaylistOnly() throws Exception {
        MusicSet list = EffectManager.getInstance().createPlaylist("Road trip");
        EffectManager.getInstance().addMusicsToSets(Collections.singletonList(song("Night Road")),
                Collections.singletonList(list));
        click(menu(song("Night Road"), list), R.string.remove);
        confirmDialog();
        waitFor(() -> EffectManager.getInstance().getMusics(list).isEmpty());
        assertTrue(song("Night Road") != null);
    }

    @Test
    public void addToListOpensThePickerWithTheSong() throws Exception {
        click(menu(song("Morning Light"), MusicSet.getAll()), R.string.add_to_list);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityPlaylistSelect.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void detailsListTheSongsPath() throws Exception {
        Music music = song("Harbour Song");
        click(menu(music, MusicSet.getAll()), R.string.details);
        waitFor(() -> detailsView() != null && ActionsFixture.find(detailsView(), music.getPath()) != null);
    }

    private android.view.View detailsView() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DetailsDialog) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void shareSendsTheSongsUri() throws Exception {
        Music music = song("Harbour Song");
        click(menu(music, MusicSet.getAll()), R.string.dlg_share_music);
        Intent send = Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(String.valueOf(music.getId()), ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    @Test
    public void ringtoneBecomesTheDefaultRingtone() throws Exception {
        Music music = song("Morning Light");
        click(menu(music, MusicSet.getAll()), R.string.dlg_ringtone);
        confirmDialog();
        waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE) != null);
        assertEquals(String.valueOf(music.getId()), RingtoneManager.getActualDefaultRingtoneUri(activity,
                RingtoneManager.TYPE_RINGTONE).getLastPathSegment());
    }

    @Test
    public void ringtoneWithoutTheGrantAsksForIt() throws Exception {
        Shadows.shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        click(menu(song("Morning Light"), MusicSet.getAll()), R.string.dlg_ringtone);
        confirmDialog();
        waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, next.getAction());
    }
}
