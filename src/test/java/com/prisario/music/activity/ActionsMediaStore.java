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
import android.provider.MediaStore.Audio;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Host data for the action tests, after FakeMediaStore's pattern ("media" authority), but it also
 * takes writes: tag updates, inserted songs, deletes, genres, and it
 * answers a write request with a pending intent as the system would.
 */
public class ActionsMediaStore extends ContentProvider {
    public static final List<ContentValues> ROWS = new ArrayList<>();

    /** Each song {id, path, title, artist, album, albumId, durationMs}, as FakeMediaStore.song makes. */
    public static void install(Object[]... songs) {
        ROWS.clear();
        for (Object[] s : songs) {
            ContentValues v = new ContentValues();
            v.put(Audio.Media._ID, (Integer) s[0]);
            v.put(Audio.Media.DATA, (String) s[1]);
            v.put(Audio.Media.TITLE, (String) s[2]);
            v.put(Audio.Media.ARTIST, (String) s[3]);
            v.put(Audio.Media.ALBUM, (String) s[4]);
            v.put(Audio.Media.ALBUM_ID, (Integer) s[5]);
            v.put(Audio.Media.DURATION, (Integer) s[6]);
            v.put(Audio.Media.SIZE, 3000000);
            v.put(Audio.Media.IS_MUSIC, 1);
            v.put(Audio.Media.DATE_ADDED, 1700000000 + (Integer) s[0]);
            ROWS.add(v);
        }
        Robolectric.setupContentProvider(ActionsMediaStore.class, "media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static boolean isSongs(Uri uri) {
        return uri.toString().startsWith(Audio.Media.EXTERNAL_CONTENT_URI.toString());
    }

    private static List<String> genres() {
        List<String> names = new ArrayList<>();
        for (ContentValues v : ROWS) {
            String g = v.getAsString(Audio.Media.GENRE);
            if (g != null && !names.contains(g)) {
                names.add(g);
            }
        }
        return names;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(projection);
        List<String> genres = genres();
        if (uri.getPathSegments().contains("members")) {
            String genre = genres.get(Integer.parseInt(uri.getPathSegments().get(3)) - 1);
            for (ContentValues v : ROWS) {
                if (genre.equals(v.getAsString(Audio.Media.GENRE))) {
                    c.addRow(new Object[]{v.get(Audio.Media._ID)});
                }
            }
        } else if (uri.getPathSegments().contains("genres")) {
            for (int i = 0; i < genres.size(); i++) {
                c.addRow(new Object[]{i + 1, genres.get(i)});
            }
        } else if (isSongs(uri)) {
            for (ContentValues v : ROWS) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = v.containsKey(projection[i]) ? v.get(projection[i]) : 0;
                }
                c.addRow(row);
            }
        }
        return c;
    }

    private static long idOf(Uri uri, String[] args) {
        return uri.getLastPathSegment().matches("\\d+") ? ContentUris.parseId(uri) : Long.parseLong(args[0]);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int count = 0;
        for (ContentValues v : ROWS) {
            if (v.getAsLong(Audio.Media._ID) == idOf(uri, args)) {
                v.putAll(values);
                count++;
            }
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        v.put(Audio.Media._ID, 100 + ROWS.size());
        ROWS.add(v);
        return ContentUris.withAppendedId(Audio.Media.EXTERNAL_CONTENT_URI, v.getAsLong(Audio.Media._ID));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = 0;
        for (Iterator<ContentValues> it = ROWS.iterator(); it.hasNext(); ) {
            if (it.next().getAsLong(Audio.Media._ID) == idOf(uri, args)) {
                it.remove();
                count++;
            }
        }
        return count;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent(method),
                PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
