/*
 * Test content provider registered under the "media" authority. For external audio URIs it answers
 * queries with rows built from a static song list, and for every other URI it returns an empty
 * cursor. Each requested column is mapped by name to a slot of the song array or to a fixed value.
 */
package sound.effect.virtrualizer.equalizer.musicplayer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Host data for tests: stands in for the device's media store ("media" authority) with fed songs. */
public class FakeMediaStore extends ContentProvider {
    /**
     * The list is static, so it is shared with the instance Robolectric creates, and each install
     * replaces it.
     */
    private static final List<Object[]> SONGS = new ArrayList<>();

    /** Registers the provider with the given songs: each {id, path, title, artist, album, albumId, durationMs}. */
    public static void install(Object[]... songs) {
        SONGS.clear();
        for (Object[] s : songs) {
            SONGS.add(s);
        }
        // Robolectric creates this provider and registers it for the authority, so the app's
        // resolver queries reach it.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    public static Object[] song(int id, String title, String artist, String album, int albumId) {
        // For example, song(1, "Morning Light", ..., "Sunrise", 10) gives the path
        // "/sdcard/Music/Sunrise/Morning Light.mp3" and a duration of 180000 ms, which is 3
        // minutes.
        return new Object[]{id, "/sdcard/Music/" + album + "/" + title + ".mp3", title, artist, album, albumId, 180000};
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // The prefix match also lets URIs of single items under the external audio URI through.
        if (!uri.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())) {
            // A null projection gives a single "_id" column.
            return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
        }
        MatrixCursor c = new MatrixCursor(projection);
        // Selection, its arguments and sort order are ignored: every song is returned in install
        // order.
        for (Object[] s : SONGS) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = value(projection[i], s);
            }
            c.addRow(row);
        }
        return c;
    }

    private static Object value(String column, Object[] s) {
        switch (column) {
            case MediaStore.Audio.Media._ID: return s[0];
            case MediaStore.Audio.Media.DATA: return s[1];
            case MediaStore.Audio.Media.TITLE: return s[2];
            case MediaStore.Audio.Media.ARTIST: return s[3];
            case MediaStore.Audio.Media.ALBUM: return s[4];
            case MediaStore.Audio.Media.ALBUM_ID: return s[5];
            case MediaStore.Audio.Media.DURATION: return s[6];
            case MediaStore.Audio.Media.SIZE: return 3000000;
            case MediaStore.Audio.Media.IS_MUSIC: return 1;
            // The added date grows with the id, so a song with a higher id counts as added later.
            case MediaStore.Audio.Media.DATE_ADDED: return 1700000000 + (Integer) s[0];
            // Any column not listed, a music flag other than IS_MUSIC for example, reads as 0.
            default: return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The provider is read-only: writes change nothing and report no row.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
