/*
 * A content provider under the "media" authority that stands in for the platform's audio store and
 * is backed by the static ROWS list. install() replaces the rows and registers the provider.
 * Queries build MatrixCursors from the rows, while update, insert and delete change them in place,
 * so library syncs and tests see the same state. Genres are not stored separately but derived from
 * the GENRE values the rows carry.
 */
package com.prisario.music.activity;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Host data after FakeMediaStore's pattern ("media" authority) that also takes writes: tag
 * updates, inserts, deletes, genres, and answers a write request with a pending intent.
 */
public class ActionsMediaStore extends ContentProvider {
    /**
     * Shared by every provider instance and by the tests, which read its size to see deletes.
     * install clears it.
     */
    public static final List<ContentValues> ROWS = new ArrayList<>();

    /** Each song {id, path, title, artist, album, albumId, durationMs}, as FakeMediaStore.song makes. */
    public static void install(Object[]... songs) {
        ROWS.clear();
        String[] keys = {Media._ID, Media.DATA, Media.TITLE, Media.ARTIST, Media.ALBUM, Media.ALBUM_ID, Media.DURATION};
        for (Object[] s : songs) {
            ContentValues v = new ContentValues();
            for (int i = 0; i < keys.length; i++) {
                // Every value is stored as a String, ids and durations included, and rows()
                // compares against the _ID string.
                v.put(keys[i], String.valueOf(s[i]));
            }
            // Every song gets the same size and is flagged as music.
            v.put(Media.SIZE, 3000000);
            v.put(Media.IS_MUSIC, 1);
            ROWS.add(v);
        }
        // The rows are filled before the provider is registered, so the first query already sees
        // them.
        Robolectric.setupContentProvider(ActionsMediaStore.class, "media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static List<String> genres() {
        // Distinct genre names in first-seen order. A genre's id is its index here plus 1.
        List<String> names = new ArrayList<>();
        for (ContentValues v : ROWS) {
            String g = v.getAsString(Media.GENRE);
            if (g != null && !names.contains(g)) {
                names.add(g);
            }
        }
        return names;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(projection);
        List<String> path = uri.getPathSegments();
        for (ContentValues v : ROWS) {
            if (path.contains("members")) {
                // For a members uri such as external/audio/genres/2/members, segment 3 is 2. The
                // rows whose genre equals genres().get(1) are then returned, by id only.
                if (genres().get(Integer.parseInt(path.get(3)) - 1).equals(v.getAsString(Media.GENRE))) {
                    c.addRow(new Object[]{v.get(Media._ID)});
                }
            } else if (path.contains("media")) {
                // Columns a row lacks are filled with 0, so any projection gets a full row.
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = v.containsKey(projection[i]) ? v.get(projection[i]) : 0;
                }
                c.addRow(row);
            }
        }
        // Only the genre list uri, without members, gets one {id, name} row per genre, starting
        // with {1, first genre}.
        for (int i = 0; path.contains("genres") && !path.contains("members") && i < genres().size(); i++) {
            c.addRow(new Object[]{i + 1, genres().get(i)});
        }
        return c;
    }

    /** The song rows a uri with an id, or "_id=?", names. */
    private static List<ContentValues> rows(Uri uri, String[] args) {
        // A numeric last segment wins. Otherwise the id comes from args[0], so a selection-based
        // call must pass it there.
        String id = uri.getLastPathSegment().matches("\\d+") ? uri.getLastPathSegment() : args[0];
        List<ContentValues> list = new ArrayList<>();
        for (ContentValues v : ROWS) {
            if (id.equals(v.getAsString(Media._ID))) {
                list.add(v);
            }
        }
        return list;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        for (ContentValues v : rows(uri, args)) {
            // putAll merges the new values into the stored row and leaves its other columns as
            // they were.
            v.putAll(values);
        }
        return rows(uri, args).size();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        // New ids start at 100: with n rows before the insert, the new row gets 100 + n.
        v.put(Media._ID, 100 + ROWS.size());
        ROWS.add(v);
        // After the add the size is n + 1, so 99 + size is the same 100 + n, returned as the uri's
        // id.
        return ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, 99 + ROWS.size());
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<ContentValues> gone = rows(uri, args);
        // Removes every row carrying that id and returns how many there were, 0 when none match.
        ROWS.removeAll(gone);
        return gone.size();
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        // Every call answers the same way, whatever the method: an immutable PendingIntent under
        // "result" whose action is the method name.
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent(method),
                PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
