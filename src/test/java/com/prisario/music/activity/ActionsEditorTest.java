/*
 * Exercises the two multi-select editors. Each is reached through the select row of a set's popup
 * menu and then built from the intent the main screen started. Each test first checks the
 * empty-selection guard, then ticks rows by clicking them. It then waits on the queue, the
 * database or the song list, because the results arrive only after the click.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

import app.music.menu.MusicSetListMenu;
import app.music.menu.MusicSetMenu;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import util.PreferenceUtil;

/** The multi-select editors: ActivityEdit (songs of a set) and ActivityMusicSetEdit (sets). */
public class ActionsEditorTest extends ActionsFixture {

    /**
     * Clicking a row's item view is what ticks it. row() first waits until that position is bound.
     */
    private static void tick(android.app.Activity screen, int position) throws Exception {
        row(screen, R.id.recyclerview, position).itemView.performClick();
    }

    @Test
    public void songEditorPlaysEnqueuesAndRefusesNoSelection() throws Exception {
        // With nothing ticked, play answers with the empty-selection toast instead of playing.
        click(new MusicSetMenu(main, db().getMusicSet(-5, "Coastline")), R.string.select);
        ActivityEdit edit = open(main, ActivityEdit.class);
        edit.findViewById(R.id.main_info_play).performClick();
        toastIs(R.string.select_musics_empty);
        // Coastline holds two of the fixture's four songs, so positions 0 and 1 exist.
        tick(edit, 1);
        edit.findViewById(R.id.main_info_play).performClick();
        waitFor(() -> queue().size() == 1);
        tick(edit, 0);
        edit.findViewById(R.id.main_info_enqueue).performClick();
        waitFor(() -> queue().size() == 2);
    }

    @Test
    public void songEditorAddsToPlaylistAndRemovesFromIt() throws Exception {
        // Mix starts with all four library songs.
        MusicSet mix = db().createPlaylist("Mix");
        db().addMusicsToSets(songs(), Arrays.asList(mix));
        db().loadMusicCount(mix);
        click(new MusicSetMenu(main, mix), R.string.select);
        ActivityEdit edit = open(main, ActivityEdit.class);
        tick(edit, 0);
        edit.findViewById(R.id.main_info_add).performClick();
        // Add starts ActivityPlaylistSelect for a result and stores the ticked songs under the
        // key_select_music preference, one song here.
        assertEquals(ActivityPlaylistSelect.class.getName(), Shadows.shadowOf(edit)
                .getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(1, ((List<?>) PreferenceUtil.get("key_select_music", false)).size());
        edit.findViewById(R.id.main_info_delete).performClick();
        confirm(edit);
        // Removing the ticked song from Mix leaves 3 songs in the playlist, while the library
        // keeps all 4.
        waitFor(() -> db().getMusics(mix).size() == 3);
        assertEquals(4, songs().size());
    }

    @Test
    public void setEditorDeletesTheSongsOfTheTickedAlbum() throws Exception {
        List<MusicSet> albums = db().getMusicSets(-5);
        click(new MusicSetListMenu(main, -5, albums), R.string.select);
        ActivityMusicSetEdit edit = open(main, ActivityMusicSetEdit.class);
        edit.findViewById(R.id.main_info_delete).performClick();
        toastIs(R.string.select_musics_empty);
        tick(edit, albums.indexOf(db().getMusicSet(-5, "Sunrise")));
        // Advances the clock so the second delete click is not dropped by the click throttle after
        // the first one.
        later();
        edit.findViewById(R.id.main_info_delete).performClick();
        confirm(edit);
        // Ticking the Sunrise set deletes both its songs, which leaves 2 of 4.
        waitFor(() -> songs().size() == 2);
        assertNull(song("Morning Light"));
    }

    @Test
    public void setEditorPlaysTheTickedAlbums() throws Exception {
        click(new MusicSetListMenu(main, -5, db().getMusicSets(-5)), R.string.select);
        ActivityMusicSetEdit edit = open(main, ActivityMusicSetEdit.class);
        edit.findViewById(R.id.main_info_selectall).performClick();
        edit.findViewById(R.id.main_info_play).performClick();
        // Select all followed by play queues all four songs of both sets.
        waitFor(() -> queue().size() == 4);
    }
}
