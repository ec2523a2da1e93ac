package com.prisario.music.activity;

import static com.prisario.music.activity.ActionsFixture.awaitShown;
import static com.prisario.music.activity.ActionsFixture.click;
import static com.prisario.music.activity.ActionsFixture.song;
import static com.prisario.music.activity.ActionsFixture.songs;
import static com.prisario.music.activity.ActionsFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import app.dialog.CommonDialog;
import app.music.menu.MusicSetListMenu;
import app.music.menu.MusicSetMenu;
import data.EffectManager;
import player.PlayerManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import util.PreferenceUtil;

/** The multi-select editors: ActivityEdit (songs of a set) and ActivityMusicSetEdit (sets). */
@RunWith(RobolectricTestRunner.class)
public class ActionsEditorTest {
    private BaseActivity main;

    @Before
    public void setUp() throws Exception {
        ActionsFixture.library();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActionsFixture.settle();
    }

    private <T extends Activity> T open(Class<T> cls) throws Exception {
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T screen = Robolectric.buildActivity(cls, next).setup().get();
        ActionsFixture.settle();
        return screen;
    }

    private static void tick(Activity screen, int position) throws Exception {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() > position
                && list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void confirm(BaseActivity screen) throws Exception {
        awaitShown(screen, CommonDialog.class).getView().findViewById(R.id.dialog_button_ok).performClick();
    }

    private List<Music> queue() {
        return PlayerManager.getInstance().getQueue(false);
    }

    @Test
    public void songEditorPlaysEnqueuesAndRefusesNoSelection() throws Exception {
        MusicSet album = EffectManager.getInstance().getMusicSet(-5, "Coastline");
        click(new MusicSetMenu(main, album), R.string.select);
        ActivityEdit edit = open(ActivityEdit.class);
        edit.findViewById(R.id.main_info_play).performClick();
        assertEquals(main.getString(R.string.select_musics_empty), ShadowToast.getTextOfLatestToast());
        tick(edit, 1);
        edit.findViewById(R.id.main_info_play).performClick();
        waitFor(() -> queue().size() == 1);
        tick(edit, 0);
        edit.findViewById(R.id.main_info_enqueue).performClick();
        waitFor(() -> queue().size() == 2);
    }

    @Test
    public void songEditorAddsToPlaylistAndRemovesFromIt() throws Exception {
        MusicSet mix = EffectManager.getInstance().createPlaylist("Mix");
        EffectManager.getInstance().addMusicsToSets(songs(), Arrays.asList(mix));
        EffectManager.getInstance().loadMusicCount(mix);
        click(new MusicSetMenu(main, mix), R.string.select);
        ActivityEdit edit = open(ActivityEdit.class);
        tick(edit, 0);
        edit.findViewById(R.id.main_info_add).performClick();
        Intent picker = Shadows.shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(ActivityPlaylistSelect.class.getName(), picker.getComponent().getClassName());
        assertEquals(1, ((List<?>) PreferenceUtil.get("key_select_music", false)).size());
        edit.findViewById(R.id.main_info_delete).performClick();
        confirm(edit);
        waitFor(() -> EffectManager.getInstance().getMusics(mix).size() == 3);
        assertEquals(4, songs().size());
    }

    @Test
    public void setEditorDeletesTheSongsOfTheTickedAlbum() throws Exception {
        List<MusicSet> albums = EffectManager.getInstance().getMusicSets(-5);
        click(new MusicSetListMenu(main, -5, albums), R.string.select);
        ActivityMusicSetEdit edit = open(ActivityMusicSetEdit.class);
        edit.findViewById(R.id.main_info_delete).performClick();
        waitFor(() -> main.getString(R.string.select_musics_empty).equals(ShadowToast.getTextOfLatestToast()));
        tick(edit, albums.indexOf(EffectManager.getInstance().getMusicSet(-5, "Sunrise")));
        ActionsFixture.later();
        edit.findViewById(R.id.main_info_delete).performClick();
        confirm(edit);
        waitFor(() -> songs().size() == 2);
        assertTrue(song("Morning Light") == null);
    }

    @Test
    public void setEditorPlaysTheTickedAlbums() throws Exception {
        List<MusicSet> albums = EffectManager.getInstance().getMusicSets(-5);
        click(new MusicSetListMenu(main, -5, albums), R.string.select);
        ActivityMusicSetEdit edit = open(ActivityMusicSetEdit.class);
        edit.findViewById(R.id.main_info_selectall).performClick();
        edit.findViewById(R.id.main_info_play).performClick();
        waitFor(() -> queue().size() == 4);
    }
}
