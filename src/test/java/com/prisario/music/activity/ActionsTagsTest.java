/*
 * Drives the tag editor and the audio editor the way a user would, starting from the song, set and
 * album menus. It checks what ends up in the library database and in ActionsMediaStore.ROWS.
 * Helpers from ActionsFixture supply the main screen, menu clicks, activity opening, waiting and
 * toast checks. Every tag save goes through saveAndGrant, which clicks the action and then answers
 * the write request that the save raised, so these tests depend on that click-then-answer order.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import app.dialog.PlaylistDialogs;
import app.music.menu.MusicMenu;
import app.music.menu.MusicSetMenu;
import app.music.menu.MusicSetPopup;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/** ActivityEditTags (one song, a whole set) and ActivityAudioEditor, opened from their menus. */
public class ActionsTagsTest extends ActionsFixture {

    /**
     * Clicks Edit tags in the menu of the named song, then returns the ActivityEditTags instance
     * that the click started.
     */
    private ActivityEditTags editTags(String title) throws Exception {
        click(new MusicMenu(main, song(title), MusicSet.getAll()), R.string.edit_tags);
        return open(main, ActivityEditTags.class);
    }

    /**
     * Replaces the whole text of the view with the given id; that view must be an EditText on this
     * screen or the cast fails.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Save, then the user allows the write request. */
    private static void saveAndGrant(Activity screen) {
        // The click must come first: the request code answered below is taken from the last
        // IntentSender request, which the save is expected to raise.
        screen.findViewById(R.id.g1_action).performClick();
        ShadowActivity shadow = Shadows.shadowOf(screen);
        // Delivering RESULT_OK under that code reports the user's consent back to the screen,
        // which lets it go on with the write.
        shadow.callOnActivityResult(shadow.getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
    }

    @Test
    public void songTagsAreSavedToMediaStoreAndTheDatabase() throws Exception {
        ActivityEditTags tags = editTags("Night Road");
        type(tags, R.id.g1_tag_title, "Night Drive");
        type(tags, R.id.g1_tag_genre, "Jazz");
        type(tags, R.id.g1_tag_year, "1999");
        saveAndGrant(tags);
        // The screen finishes once the write is done, so the test waits for that before reading
        // the song back.
        waitFor(tags::isFinishing);
        Music saved = song("Night Drive");
        assertEquals("Jazz", saved.getGenre());
        assertEquals(1999, saved.getYear());
        // The artist field was never typed into, so this checks that saving keeps the tags that
        // were left untouched.
        assertEquals("Anna Vale", saved.getArtist());
    }

    @Test
    public void setTagsChangeEverySongOfTheAlbum() throws Exception {
        // Opening the editor from the album's popup edits every song of the set at once.
        click(new MusicSetPopup(main, db().getMusicSet(-5, "Coastline")), R.string.edit_tags);
        ActivityEditTags tags = open(main, ActivityEditTags.class);
        // The artist field starts filled with the album's artist.
        assertEquals("The Tides", ((EditText) tags.findViewById(R.id.g1_tag_artist)).getText().toString());
        type(tags, R.id.g1_tag_album, "Shoreline");
        saveAndGrant(tags);
        waitFor(tags::isFinishing);
        // Both songs of the album now sit under the new album name.
        assertEquals(2, db().getMusicSet(-5, "Shoreline").getMusicCount());
    }

    @Test
    public void renamingAnAlbumRenamesItsSongsAlbum() throws Exception {
        click(new MusicSetMenu(main, db().getMusicSet(-5, "Coastline")), R.string.rename);
        ViewGroup dialog = (ViewGroup) shown(main, PlaylistDialogs.class).getView();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.g1_dialog_content)).getChildAt(0)).setText("Shoreline");
        dialog.findViewById(R.id.g1_dialog_ok).performClick();
        toastIs(R.string.rename_success);
        assertEquals(2, db().getMusics(db().getMusicSet(-5, "Shoreline")).size());
        // The old album keeps no songs once all of them have moved.
        assertEquals(0, db().getMusicSet(-5, "Coastline").getMusicCount());
    }

    @Test
    public void aRefusedWriteKeepsTheScreenOpen() throws Exception {
        // The test expects the save to fail once this row is gone from ActionsMediaStore.ROWS.
        ActionsMediaStore.ROWS.remove(3);
        ActivityEditTags tags = editTags("Night Road");
        type(tags, R.id.g1_tag_title, "Night Drive");
        saveAndGrant(tags);
        toastIs(R.string.g1_failed);
        // A failed write does not finish the screen.
        assertFalse(tags.isFinishing());
    }

    @Test
    public void audioEditorTrimsTheSongToANewFile() throws Exception {
        // Builds a file of 100 identical 418-byte frames, 41,800 bytes in all, and points the
        // first media row at it so the editor has audio to cut.
        File mp3 = new File(app.getCacheDir(), "Morning Light.mp3");
        byte[] frame = new byte[418];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        try (FileOutputStream out = new FileOutputStream(mp3)) {
            for (int i = 0; i < 100; i++) {
                out.write(frame);
            }
        }
        ActionsMediaStore.ROWS.get(0).put(MediaStore.Audio.Media.DATA, mp3.getPath());
        // Resyncs so the library picks up the new data path before the menu opens.
        db().syncLibrary(app);
        click(new MusicMenu(main, song("Morning Light"), MusicSet.getAll()), R.string.audio_editor_title);
        ActivityAudioEditor editor = open(main, ActivityAudioEditor.class);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Collects whatever the editor writes to this content URI, so its size can be checked at
        // the end.
        Shadows.shadowOf(app.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 104), written);
        SeekBar end = editor.findViewById(R.id.g1_editor_end);
        ((SeekBar) editor.findViewById(R.id.g1_editor_start)).setProgress(end.getMax() / 2);
        // A start at the middle and an end 500 steps later is refused as too short.
        end.setProgress(end.getMax() / 2 + 500);
        editor.findViewById(R.id.g1_action).performClick();
        toastIs(R.string.audio_editor_too_short);
        // Moving the end to the maximum keeps the second half of the song.
        end.setProgress(end.getMax());
        editor.findViewById(R.id.g1_action).performClick();
        waitFor(editor::isFinishing);
        toastIs(R.string.audio_editor_succeed);
        // The cut is inserted as a new row, which the test expects at index 4.
        ContentValues cut = ActionsMediaStore.ROWS.get(4);
        assertEquals("Morning Light_cut", cut.getAsString(MediaStore.Audio.Media.TITLE));
        // Half of the 100 frames is 50, so the written file is 50 × 418 = 20,900 bytes.
        assertEquals(50 * 418, written.size());
    }
}
