/*
 * Keeps the app's music library, playlists, preset lists and effect groups in one SQLite file
 * opened through the nested DbHelper. getInstance builds one instance on the application context,
 * and db() asks the helper for the writable database on every call, so the database reopens after
 * close. Most public methods are synchronized on the instance, so reads and writes run one at a
 * time. Song lists are built as SQL from baseWhere's library filter plus an order, then turned
 * into Music objects by readMusics. Ids above zero and -9 are stored members in set_music, while
 * other negative ids are views computed from music columns.
 */
package data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.music.entity.EffectGroup;
import com.prisario.music.entity.EqualizerEffect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.entity.TempoEffect;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import adapter.ListItem;
import adapter.SetItem;
import adapter.SongItem;
import app.config.PlayerPreferences;
import player.PlayerManager;
import audio.EffectPresets;
import helper.PlaylistLimitHelper;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import util.AppContext;
import util.LogUtils;

/**
 * The app's one SQLite store: songs synced from MediaStore with the app's own columns,
 * playlists and their ordered songs (favourites = set 1, queue = set -9), saved orders of
 * the other sets, hidden folders, equalizer/tone presets and user effect groups.
 * Blocking calls: run them on BackgroundTasks/TaskExecutor (the preset caches make the preset
 * calls cheap on the UI thread).
 */
public class EffectManager {

    private static final String TAG = "EffectManager";
    private static final String DB_NAME = "music.db";
    private static final int DB_VERSION = 1;

    /**
     * volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile EffectManager instance;

    /**
     * Owns the open database. close() releases it, and the next db() call opens it again.
     */
    private DbHelper helper;
    /**
     * Cache for getEffects; null means read the effect table again. Every equalizer write and
     * close() reset it.
     */
    private List<EqualizerEffect> effects;
    /**
     * Cache for getTempoEffects that merges stored rows with the built-in presets. Every tone
     * write and close() reset it.
     */
    private List<TempoEffect> tempoEffects;

    /**
     * Ten band gains in dB of the built-in presets 2..13, in the order of arrays.xml
     * equalizer_preset (Normal, Bass boost, Pure voice, Classical, Dance, Flat, Folk, Heavy metal,
     * Hip hop, Jazz, Pop, Rock).
     */
    private static final float[][] EQ_PRESETS = {
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {8, 7, 5, 3, 1, 0, 0, 0, 0, 0},
            {-4, -3, -1, 2, 4, 4, 3, 1, -1, -2},
            {5, 4, 3, 2, -1, -2, 0, 3, 4, 4},
            {6, 5, 3, 0, 0, 2, 4, 4, 2, 1},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {3, 2, 1, 0, 0, 0, 1, 2, 0, -1},
            {4, 4, 2, 1, 6, 8, 4, 2, 1, 0},
            {6, 5, 4, 2, 0, -1, 0, 1, 3, 4},
            {4, 3, 2, 1, -2, -2, 1, 2, 4, 5},
            {-1, 0, 2, 4, 5, 4, 2, 0, -1, -2},
            {5, 4, 3, 1, -1, -1, 1, 3, 4, 5}};

    private EffectManager(Context context) {
        // The application context keeps the long-lived singleton from holding on to an Activity.
        helper = new DbHelper(context.getApplicationContext());
    }

    public static EffectManager getInstance() {
        if (instance == null) {
            synchronized (EffectManager.class) {
                if (instance == null) {
                    // Requires AppContext to already hold the application when the first caller
                    // arrives.
                    instance = new EffectManager(AppContext.getInstance().getApplication());
                }
            }
        }
        return instance;
    }

    private SQLiteDatabase db() {
        // The helper opens the file on first use, running onConfigure and, for a new file,
        // onCreate. After that it returns the same open database.
        return helper.getWritableDatabase();
    }

    /** Path of the database file (for backups). */
    public synchronized File getDatabaseFile() {
        // Going through db() opens the database, and creates it if the file does not exist yet,
        // before the path is read.
        return new File(db().getPath());
    }

    /** Flushes the write-ahead log into the main file (before a backup copy). */
    public synchronized void checkpoint() {
        // rawQuery runs nothing until the cursor is stepped, so moveToFirst is what actually
        // performs the checkpoint. It is synchronized, so no write from this class runs during it.
        Cursor c = db().rawQuery("PRAGMA wal_checkpoint(FULL)", null);
        c.moveToFirst();
        c.close();
    }

    /** Closes the database so its file can be replaced; the next call reopens it. */
    public synchronized void close() {
        helper.close();
        synchronized (this) {
            // Both caches are dropped so that presets are read again from whatever file is opened
            // next.
            effects = null;
            tempoEffects = null;
        }
    }

    // ---------------------------------------------------------------- songs

    private static final String COLUMNS = "m.*, EXISTS(SELECT 1 FROM set_music f WHERE f.set_id=1"
            + " AND f.music_id=m.id) AS fav";

    /**
     * A song is hidden when its folder equals a hidden path or starts with that path plus a slash.
     * With "/sdcard/Music" hidden, "/sdcard/Music/Rock" gives substr "/sdcard/Music/" and is
     * hidden, while "/sdcard/Musics" gives "/sdcard/Musics" and stays visible.
     */
    private static final String HIDDEN = "EXISTS(SELECT 1 FROM hidden_folder h WHERE m.folder=h.path"
            + " OR substr(m.folder,1,length(h.path)+1)=h.path||'/')";

    /** Library filter: normal songs outside hidden folders that pass the scan filters. */
    private String baseWhere(boolean includeHidden) {
        // delete_state 1 is the normal state and 0 is the recycle bin, as getDeletedMusics and set
        // -15 use it. The preference values are appended as literals, so the filter changes as
        // soon as a preference changes.
        StringBuilder sb = new StringBuilder("m.delete_state=1");
        if (!includeHidden) {
            sb.append(" AND NOT ").append(HIDDEN);
        }
        PlayerPreferences prefs = PlayerPreferences.getInstance();
        if (prefs.isIgnore60SecondsMusic()) {
            sb.append(" AND m.duration>=").append(prefs.getExcludeMusicDuration());
        }
        if (prefs.isExcludeMusicBySize()) {
            sb.append(" AND m.size>=").append(prefs.getExcludeMusicSize());
        }
        if (prefs.isIgnoreRingtone()) {
            sb.append(" AND m.is_music=1");
        }
        return sb.toString();
    }

    private static String orderFor(String style) {
        // A null or unknown style falls back to title order. "sort" is not handled here: callers
        // handle it before reaching this method. COLLATE NOCASE makes ASCII letters compare
        // without case.
        if (style == null) {
            return "m.title COLLATE NOCASE";
        }
        switch (style) {
            case "year":
                return "m.year, m.title COLLATE NOCASE";
            case "artist":
                return "m.artist COLLATE NOCASE, m.title COLLATE NOCASE";
            case "album":
                return "m.album COLLATE NOCASE, m.track";
            case "folder_path":
                return "m.folder COLLATE NOCASE, m.title COLLATE NOCASE";
            case "date":
                return "m.date_added DESC";
            case "size":
                return "m.size";
            case "track":
                return "m.track, m.title COLLATE NOCASE";
            default:
                return "m.title COLLATE NOCASE";
        }
    }

    /** Key of a set's saved order; songs of one type's sets never overlap, so the id will do. */
    private static String setKey(MusicSet set) {
        // Must match the key that saveMusicOrder writes (String.valueOf(setId)). All sets of one
        // type, such as every artist (-4), share one key and therefore one saved order.
        return String.valueOf(set.getId());
    }

    private static String folderOf(MusicSet set) {
        // Uses the path when the set has one; otherwise a folder set built from just a name uses
        // the name as the path.
        return set.getPath() != null ? set.getPath() : set.getName();
    }

    /**
     * Songs of a set in its stored order (playlists, favourites, queue) or in the set's sort
     * preference; hidden folders and songs not in the normal state are left out.
     */
    public ArrayList<Music> getMusics(MusicSet set) {
        int id = set.getId();
        // Playlists, favourites and the queue come back in their stored positions.
        if (id > 0 || id == -9) {
            return queryMembers(id, null);
        }
        String style = PlayerPreferences.getInstance().getSortStyle(id);
        boolean reverse = PlayerPreferences.getInstance().isSortReverse(id);
        ArrayList<Music> list = querySet(set, style);
        // Recently played (-2) and most played (-11) are never reversed here; querySet also drops
        // their style, so their ranking stays as queried.
        if (reverse && id != -2 && id != -11) {
            Collections.reverse(list);
        }
        return list;
    }

    public ArrayList<Music> getMusics(int setId) {
        // The set carries only its id, so name- or path-based sets get no name or path from this
        // call.
        return getMusics(new MusicSet(setId));
    }

    /**
     * Songs of a set sorted by its sort preference, ignoring a stored playlist order (the sort
     * menu saves this as the new order of a playlist).
     */
    public ArrayList<Music> getSortedMusics(MusicSet set) {
        int id = set.getId();
        String style = PlayerPreferences.getInstance().getSortStyle(id);
        boolean reverse = PlayerPreferences.getInstance().isSortReverse(id);
        // For stored sets, "sort" keeps the stored positions (null order) and any other style
        // sorts by columns. Unlike getMusics, the reverse flag applies to every set.
        ArrayList<Music> list = (id > 0 || id == -9) ? queryMembers(id, "sort".equals(style)
                ? null : orderFor(style)) : querySet(set, style);
        if (reverse) {
            Collections.reverse(list);
        }
        return list;
    }

    private synchronized ArrayList<Music> queryMembers(int setId, String order) {
        // Uses the same library filter as the other lists, so hidden, deleted or filtered-out
        // songs drop out of playlists without losing their set_music rows. A null order means
        // stored positions.
        String sql = "SELECT " + COLUMNS + " FROM music m JOIN set_music sm ON sm.music_id=m.id"
                + " WHERE sm.set_id=? AND " + baseWhere(false) + " ORDER BY "
                + (order == null ? "sm.position" : order);
        return readMusics(db().rawQuery(sql, new String[]{String.valueOf(setId)}), setId);
    }

    private synchronized ArrayList<Music> querySet(MusicSet set, String style) {
        // Each case below builds a where clause, optional binding args and, for ranked views, an
        // inner order with a row limit. The common code after the switch then adds the style's
        // order.
        int id = set.getId();
        List<String> args = new ArrayList<>();
        String where;
        String inner = null;
        int limit = -1;
        switch (id) {
            // Recently played: songs with a last play time, newest first, capped at the playlist
            // limit. Style is forced to null so this ranking is the final order.
            case -2:
                where = baseWhere(false) + " AND m.last_played>0";
                inner = "m.last_played DESC";
                limit = PlaylistLimitHelper.getLimit();
                style = null;
                break;
            // Most played: ordered by play count, with ties broken by the most recent play, capped
            // at the limit.
            case -11:
                where = baseWhere(false) + " AND m.play_count>0";
                inner = "m.play_count DESC, m.last_played DESC";
                limit = PlaylistLimitHelper.getLimit();
                style = null;
                break;
            // Recently added: the limit picks the newest songs, and a style, if given, then
            // reorders only those rows.
            case -3:
                where = baseWhere(false);
                inner = "m.date_added DESC";
                limit = PlaylistLimitHelper.getLimit();
                break;
            case -4:
                where = baseWhere(false) + " AND m.artist=?";
                args.add(set.getName());
                break;
            // An album name is matched together with the artist when the set has one, so two
            // albums with the same title by different artists stay apart.
            case -5:
                where = baseWhere(false) + " AND m.album=?";
                args.add(set.getName());
                if (set.getArtist() != null) {
                    where += " AND m.artist=?";
                    args.add(set.getArtist());
                }
                break;
            // Exact folder only; songs in subfolders are not included.
            case -6:
                where = baseWhere(false) + " AND m.folder=?";
                args.add(folderOf(set));
                break;
            case -8:
                where = baseWhere(false) + " AND m.genre=?";
                args.add(set.getName());
                break;
            // Hidden-folder view: baseWhere(true) leaves out the hidden filter and HIDDEN keeps
            // only hidden songs. The path narrows the view to that folder and its subfolders, and
            // is bound three times for the three placeholders.
            case -14:
                where = baseWhere(true) + " AND " + HIDDEN;
                if (set.getPath() != null) {
                    where += " AND (m.folder=? OR substr(m.folder,1,length(?)+1)=?||'/')";
                    args.add(set.getPath());
                    args.add(set.getPath());
                    args.add(set.getPath());
                }
                break;
            // Recycle bin: only the delete state is checked, without the scan filters or the
            // hidden filter.
            case -15:
                where = "m.delete_state=0";
                break;
            // Path view: visible songs in the given folder and every folder below it.
            case -16:
                where = baseWhere(false);
                if (set.getPath() != null) {
                    where += " AND (m.folder=? OR substr(m.folder,1,length(?)+1)=?||'/')";
                    args.add(set.getPath());
                    args.add(set.getPath());
                    args.add(set.getPath());
                }
                break;
            // Any other id, such as -1, which shuffleMusics passes, lists the whole filtered
            // library.
            default:
                where = baseWhere(false);
                break;
        }
        String sql;
        // The LEFT JOIN keeps songs that have no saved position. Ordering by "o.position IS NULL"
        // puts saved songs (0) first in their saved order and unsaved songs (1) after them.
        String sortJoin = " LEFT JOIN set_order o ON o.set_key=? AND o.music_id=m.id";
        String sortOrder = " ORDER BY o.position IS NULL, o.position";
        if (inner != null) {
            // The ranking and limit apply inside this subquery, so an outer sort only reorders the
            // capped rows. For example, with a limit of 100 and style "title", recently added
            // shows the newest 100 songs in title order.
            String innerSql = "SELECT " + COLUMNS + " FROM music m WHERE " + where + " ORDER BY "
                    + inner + (limit > 0 ? " LIMIT " + limit : "");
            if ("sort".equals(style)) {
                sql = "SELECT m.* FROM (" + innerSql + ") m" + sortJoin + sortOrder;
                // Appended at the end: the set_key placeholder in the join comes after any
                // placeholders of the inner where clause in the SQL text.
                args.add(setKey(set));
            } else if (style != null) {
                sql = "SELECT m.* FROM (" + innerSql + ") m ORDER BY " + orderFor(style);
            } else {
                sql = innerSql;
            }
        } else if ("sort".equals(style)) {
            sql = "SELECT " + COLUMNS + " FROM music m" + sortJoin + " WHERE " + where + sortOrder;
            // Inserted first, because here the join's placeholder comes before the WHERE
            // placeholders. For artist "X" the args become ["-4", "X"].
            args.add(0, setKey(set));
        } else {
            sql = "SELECT " + COLUMNS + " FROM music m WHERE " + where + " ORDER BY "
                    + orderFor(style);
        }
        // readMusics closes the cursor and tags every song with this set id.
        return readMusics(db().rawQuery(sql, args.toArray(new String[0])), id);
    }

    private static ArrayList<Music> readMusics(Cursor c, int setId) {
        // getCount runs the query, so the list is sized exactly. The finally block closes the
        // cursor even if a row fails to read.
        ArrayList<Music> list = new ArrayList<>(c.getCount());
        try {
            while (c.moveToNext()) {
                Music music = readMusic(c);
                music.setSetId(setId);
                list.add(music);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static Music readMusic(Cursor c) {
        Music music = new Music();
        // getColumnIndexOrThrow requires every music column to be in the result, which the m.* in
        // every select provides.
        music.setId(c.getInt(c.getColumnIndexOrThrow("id")));
        music.setPath(c.getString(c.getColumnIndexOrThrow("path")));
        music.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
        music.setArtist(c.getString(c.getColumnIndexOrThrow("artist")));
        music.setAlbum(c.getString(c.getColumnIndexOrThrow("album")));
        music.setAlbumId(c.getLong(c.getColumnIndexOrThrow("album_id")));
        music.setGenre(c.getString(c.getColumnIndexOrThrow("genre")));
        music.setYear(c.getInt(c.getColumnIndexOrThrow("year")));
        music.setTrack(c.getInt(c.getColumnIndexOrThrow("track")));
        music.setSize(c.getLong(c.getColumnIndexOrThrow("size")));
        music.setDuration(c.getInt(c.getColumnIndexOrThrow("duration")));
        music.setDateAdded(c.getLong(c.getColumnIndexOrThrow("date_added")));
        music.setDateModified(c.getLong(c.getColumnIndexOrThrow("date_modified")));
        music.setDeleteState(c.getInt(c.getColumnIndexOrThrow("delete_state")));
        music.setDeleteTime(c.getLong(c.getColumnIndexOrThrow("delete_time")));
        music.setLyricPath(c.getString(c.getColumnIndexOrThrow("lyric_path")));
        music.setLyricOffset(c.getInt(c.getColumnIndexOrThrow("lyric_offset")));
        music.setPlayCount(c.getInt(c.getColumnIndexOrThrow("play_count")));
        music.setLastPlayed(c.getLong(c.getColumnIndexOrThrow("last_played")));
        // fav comes from the EXISTS in COLUMNS (1 or 0). A result without it gives an index of -1,
        // and the song reads as not favourite.
        int fav = c.getColumnIndex("fav");
        music.setFavorite(fav >= 0 && c.getInt(fav) == 1);
        return music;
    }

    /** Songs in the recycle bin (deleteState 0), newest deletion first. */
    public synchronized List<Music> getDeletedMusics(MusicSet set) {
        // No library filter applies here, so deleted songs in hidden or filtered-out folders still
        // show in the bin.
        String sql = "SELECT " + COLUMNS + " FROM music m WHERE m.delete_state=0"
                + " ORDER BY m.delete_time DESC";
        return readMusics(db().rawQuery(sql, null), set.getId());
    }

    /** The song with that MediaStore id, or null. */
    public synchronized Music getMusic(int musicId) {
        // Unfiltered: returns the song even if it is deleted, hidden or excluded by the scan
        // preferences.
        Cursor c = db().rawQuery("SELECT " + COLUMNS + " FROM music m WHERE m.id=?",
                new String[]{String.valueOf(musicId)});
        try {
            return c.moveToFirst() ? readMusic(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Rewrites the set's stored positions to this order; for playlists, favourites and the queue
     * the list becomes the set's content.
     */
    public synchronized void saveMusicOrder(List<Music> musics, int setId) {
        SQLiteDatabase db = db();
        // Everything runs in one transaction, so the set keeps either its old or its new order.
        // CONFLICT_REPLACE means a song listed twice keeps its last index: [a, b, a] stores b at 1
        // and a at 2.
        db.beginTransaction();
        try {
            if (setId > 0 || setId == -9) {
                db.delete("set_music", "set_id=?", new String[]{String.valueOf(setId)});
                for (int i = 0; i < musics.size(); i++) {
                    ContentValues values = new ContentValues();
                    values.put("set_id", setId);
                    values.put("music_id", musics.get(i).getId());
                    values.put("position", i);
                    db.insertWithOnConflict("set_music", null, values,
                            SQLiteDatabase.CONFLICT_REPLACE);
                }
            } else {
                String key = String.valueOf(setId);
                db.delete("set_order", "set_key=?", new String[]{key});
                for (int i = 0; i < musics.size(); i++) {
                    ContentValues values = new ContentValues();
                    values.put("set_key", key);
                    values.put("music_id", musics.get(i).getId());
                    values.put("position", i);
                    db.insertWithOnConflict("set_order", null, values,
                            SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Stores a random order for the set; false if it is empty. */
    public synchronized boolean shuffleMusics(int setId) {
        // For artist, album, folder and genre types the bare set has no name, so the whole library
        // (-1) is shuffled and saved under the type key. Every artist view then picks up its own
        // songs' relative shuffled order.
        boolean grouped = setId == -4 || setId == -5 || setId == -6 || setId == -8;
        ArrayList<Music> musics = setId > 0 || setId == -9 ? queryMembers(setId, null)
                : querySet(new MusicSet(grouped ? -1 : setId), null);
        if (musics.isEmpty()) {
            return false;
        }
        Collections.shuffle(musics);
        // The lock on this instance is reentrant, so saveMusicOrder can run inside this
        // synchronized method.
        saveMusicOrder(musics, setId);
        return true;
    }

    // ---------------------------------------------------------------- grouped sets

    /** All sets of a type (-4 artists, -5 albums, -6 folders, -8 genres) with counts, sorted. */
    public synchronized ArrayList<MusicSet> getMusicSets(int setType) {
        PlayerPreferences prefs = PlayerPreferences.getInstance();
        String column;
        String order;
        boolean reverse;
        switch (setType) {
            case -4:
                column = "m.artist";
                reverse = prefs.isArtistSortReverse();
                order = setOrder(prefs.getArtistSortStyle());
                break;
            case -5:
                column = "m.album";
                reverse = prefs.isAlbumSortReverse();
                order = setOrder(prefs.getAlbumSortStyle());
                break;
            case -6:
                column = "m.folder";
                reverse = prefs.isFolderSortReverse();
                order = setOrder(prefs.getFolderSortStyle());
                break;
            case -8:
                column = "m.genre";
                // Genre sorting has no dedicated accessor and is read through raw preference keys.
                reverse = prefs.getBoolean("genre_sort_reverse", false);
                order = setOrder(prefs.getString("genre_sort", "genres"));
                break;
            default:
                return new ArrayList<>();
        }
        // Songs are grouped by the chosen column, and empty names are left out. For albums,
        // MAX(m.artist) picks one artist when several share the album name. A reverse sort appends
        // a single DESC, which works because setOrder always returns one term.
        String sql = "SELECT " + column + " AS name, COUNT(*) AS music_count,"
                + " COUNT(DISTINCT m.album) AS album_count, MAX(m.album_id) AS album_id,"
                + " MAX(m.date_added) AS date, MIN(m.year) AS year, MAX(m.artist) AS artist"
                + " FROM music m WHERE " + baseWhere(false) + " AND " + column + "<>''"
                + " GROUP BY " + column + " ORDER BY " + order + (reverse ? " DESC" : "");
        ArrayList<MusicSet> list = new ArrayList<>();
        Cursor c = db().rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                MusicSet set = new MusicSet(setType, c.getString(0), c.getInt(1));
                set.setAlbumCount(c.getInt(2));
                set.setAlbumId(c.getLong(3));
                if (setType == -6) {
                    set.setPath(c.getString(0));
                }
                if (setType == -5) {
                    set.setDescription(c.getString(6));
                }
                list.add(set);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static String setOrder(String style) {
        // The results name the aliases from getMusicSets' SELECT. Several style spellings map to
        // the same order, and null or unknown styles order by name.
        if (style == null) {
            return "name COLLATE NOCASE";
        }
        switch (style) {
            case "music_count":
            case "amount":
                return "music_count";
            case "album_count":
                return "album_count";
            case "year":
                return "year";
            case "artist":
                return "artist COLLATE NOCASE";
            case "max(date)":
            case "date":
                return "date";
            default:
                return "name COLLATE NOCASE";
        }
    }

    /** User playlists (id > 1) with counts in the playlist sort; favourites first if asked. */
    public synchronized List<MusicSet> getPlaylistSets(boolean includeFavorite) {
        PlayerPreferences prefs = PlayerPreferences.getInstance();
        String style = prefs.getString("playlist_sort", "default");
        String order;
        switch (style) {
            case "name":
                order = "s.name COLLATE NOCASE";
                break;
            case "amount":
                order = "music_count";
                break;
            case "date":
                order = "s.date_added";
                break;
            default:
                order = "s.sort, s.id";
                break;
        }
        if (prefs.getBoolean("playlist_sort_reverse", false)) {
            // Reversal puts DESC on every term. "s.sort, s.id" becomes "s.sort DESC, s.id DESC",
            // and a single term just gets DESC at the end.
            order = order.replace(",", " DESC,") + " DESC";
        }
        // The count uses the library filter so it matches the songs the playlist shows. The cover
        // is the album of the first stored position, chosen without the filter.
        String count = "(SELECT COUNT(*) FROM set_music sm JOIN music m ON m.id=sm.music_id"
                + " WHERE sm.set_id=s.id AND " + baseWhere(false) + ")";
        String albumId = "(SELECT m.album_id FROM set_music sm JOIN music m ON m.id=sm.music_id"
                + " WHERE sm.set_id=s.id ORDER BY sm.position LIMIT 1)";
        String sql = "SELECT s.id, s.name, " + count + " AS music_count, s.sort,"
                + " s.album_net_path, s.description, " + albumId + " AS album_id"
                + " FROM music_set s WHERE s.id>1 ORDER BY " + order;
        List<MusicSet> list = new ArrayList<>();
        if (includeFavorite) {
            MusicSet favorite = new MusicSet(1, AppContext.getInstance().getApplication()
                    .getString(R.string.favorite), countMusic(1));
            list.add(favorite);
        }
        Cursor c = db().rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                MusicSet set = new MusicSet(c.getInt(0), c.getString(1), c.getInt(2));
                set.setSort(c.getInt(3));
                set.setAlbumNetPath(c.getString(4));
                set.setDescription(c.getString(5));
                set.setAlbumId(c.getLong(6));
                list.add(set);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The artist/album/folder/genre set with that name, counts loaded. */
    public MusicSet getMusicSet(int type, String name) {
        MusicSet set = new MusicSet(type, name, 0);
        if (type == -6) {
            // A folder set is identified by its full path, so the name doubles as the path.
            set.setPath(name);
        }
        loadMusicCount(set);
        return set;
    }

    /** Album sets of an artist, scoped to it. */
    public synchronized ArrayList<MusicSet> getMusicSetsByName(String artist) {
        // An artist's albums are listed in order of their earliest year, then by name.
        String sql = "SELECT m.album, COUNT(*), MAX(m.album_id) FROM music m WHERE "
                + baseWhere(false) + " AND m.artist=? AND m.album<>'' GROUP BY m.album"
                + " ORDER BY MIN(m.year), m.album COLLATE NOCASE";
        ArrayList<MusicSet> list = new ArrayList<>();
        Cursor c = db().rawQuery(sql, new String[]{artist});
        try {
            while (c.moveToNext()) {
                MusicSet set = new MusicSet(-5, c.getString(0), c.getInt(1));
                set.setAlbumId(c.getLong(2));
                set.setArtist(artist);
                set.setDescription(artist);
                list.add(set);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public List<ListItem> getSongItems(MusicSet set) {
        List<ListItem> items = new ArrayList<>();
        for (Music music : getMusics(set)) {
            items.add(new SongItem(music));
        }
        return items;
    }

    public List<ListItem> getSetItems(int setType) {
        List<ListItem> items = new ArrayList<>();
        for (MusicSet set : getMusicSets(setType)) {
            items.add(new SetItem(set));
        }
        return items;
    }

    /** Fills the set's music count (and album count for an artist) in place. */
    public synchronized void loadMusicCount(MusicSet set) {
        int id = set.getId();
        // Stored sets are counted with a COUNT query; computed sets below run their full list
        // query and count the rows.
        if (id > 0 || id == -9) {
            set.setMusicCount(countMusic(id));
            return;
        }
        ArrayList<Music> musics = querySet(set, null);
        set.setMusicCount(musics.size());
        if (id == -4) {
            // An artist's album count is the number of distinct album strings among its listed
            // songs.
            Set<String> albums = new HashSet<>();
            for (Music music : musics) {
                albums.add(music.getAlbum());
            }
            set.setAlbumCount(albums.size());
        }
        // A cover album id is filled in from the first song only when the set does not already
        // have one.
        if (!musics.isEmpty() && set.getAlbumId() == 0) {
            set.setAlbumId(musics.get(0).getAlbumId());
        }
    }

    public synchronized int countMusic(int setId) {
        // Computed views are counted by running their list query with a set that has only an id.
        if (setId <= 0 && setId != -9) {
            return querySet(new MusicSet(setId), null).size();
        }
        // The join uses the same filter as queryMembers, so the count equals the length of the
        // shown list.
        Cursor c = db().rawQuery("SELECT COUNT(*) FROM set_music sm JOIN music m"
                + " ON m.id=sm.music_id WHERE sm.set_id=? AND " + baseWhere(false),
                new String[]{String.valueOf(setId)});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    // ---------------------------------------------------------------- playlists

    public synchronized void updatePlaylistSort(List<MusicSet> sets) {
        SQLiteDatabase db = db();
        // All sort values are written in one transaction, so a reordering is saved whole or not at
        // all.
        db.beginTransaction();
        try {
            for (MusicSet set : sets) {
                ContentValues values = new ContentValues();
                values.put("sort", set.getSort());
                db.update("music_set", values, "id=?", new String[]{String.valueOf(set.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Creates a playlist; returns it with its new id. */
    public synchronized MusicSet createPlaylist(String name) {
        SQLiteDatabase db = db();
        // The new playlist sorts after every existing row. The favourites row starts with sort 0,
        // so the first playlist gets 1.
        Cursor c = db.rawQuery("SELECT IFNULL(MAX(sort),0)+1 FROM music_set", null);
        int sort = c.moveToFirst() ? c.getInt(0) : 1;
        c.close();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("sort", sort);
        values.put("date_added", System.currentTimeMillis());
        // insert returns the new row id, or -1 if the insert fails, and that value becomes the
        // set's id.
        int id = (int) db.insert("music_set", null, values);
        MusicSet set = new MusicSet(id, name, 0);
        set.setSort(sort);
        return set;
    }

    /**
     * Renames a playlist; an album (-5), artist (-4) or genre (-8) is renamed by writing that tag
     * of its songs as the tag editor does. False if a song could not be written.
     */
    public synchronized boolean renamePlaylist(MusicSet set, String name) {
        int id = set.getId();
        // For tag-based sets, the new name is written into the songs' tags, and the in-memory name
        // changes only when every write succeeded. A stored playlist is renamed directly and
        // always reports true.
        if (id == -5 || id == -4 || id == -8) {
            ContentValues tags = new ContentValues();
            tags.put(id == -5 ? MediaStore.Audio.Media.ALBUM : id == -4 ? MediaStore.Audio.Media.ARTIST
                    : MediaStore.Audio.Media.GENRE, name);
            boolean ok = writeTags(AppContext.getInstance().getApplication(), getMusics(set), tags);
            if (ok) {
                set.setName(name);
            }
            return ok;
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        db().update("music_set", values, "id=?", new String[]{String.valueOf(set.getId())});
        set.setName(name);
        return true;
    }

    /**
     * Writes the MediaStore columns in values to each song, then re-syncs the library; false if
     * a write failed. Blocking.
     */
    public boolean writeTags(Context context, List<Music> musics, ContentValues values) {
        boolean ok = true;
        ContentResolver resolver = context.getContentResolver();
        for (Music music : musics) {
            try {
                // A song counts as written only when the update reports at least one changed row.
                // An exception marks the batch as failed but the loop goes on to the remaining
                // songs.
                ok &= resolver.update(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        music.getId()), values, null, null) > 0;
            } catch (Exception e) {
                ok = false;
            }
        }
        // The library is re-read after all the writes so the music table shows the new tags. This
        // method holds no lock itself; syncLibrary takes the lock only for its own database
        // writes.
        syncLibrary(context);
        return ok;
    }

    /** A playlist with exactly that name exists. */
    public synchronized boolean hasPlaylistNamed(String name) {
        // The match is exact and case-sensitive, and id > 1 keeps the favourites row from counting
        // as a playlist.
        Cursor c = db().rawQuery("SELECT 1 FROM music_set WHERE id>1 AND name=?",
                new String[]{name});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * Adds the songs missing from each set, at the end or at the top as the playlist add
     * position preference says; true if any row was inserted.
     */
    public synchronized boolean addMusicsToSets(List<Music> musics, List<MusicSet> sets) {
        // A position preference of 0 means add at the top; any other value appends.
        boolean top = PlayerPreferences.getInstance().getPlaylistAddPosition() == 0;
        boolean added = false;
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (MusicSet set : sets) {
                String setId = String.valueOf(set.getId());
                // An empty set yields min 0 and max -1, so appending starts at position 0.
                Cursor c = db.rawQuery("SELECT IFNULL(MIN(position),0), IFNULL(MAX(position),-1)"
                        + " FROM set_music WHERE set_id=?", new String[]{setId});
                c.moveToFirst();
                int min = c.getInt(0);
                int max = c.getInt(1);
                c.close();
                int count = 0;
                for (Music music : musics) {
                    ContentValues values = new ContentValues();
                    values.put("set_id", set.getId());
                    values.put("music_id", music.getId());
                    // With existing positions 0..4 and three new songs, appending gives 5, 6, 7
                    // and adding at the top gives -3, -2, -1. count grows only on a real insert,
                    // so a song that is already present leaves no gap at the end.
                    values.put("position", top ? min - musics.size() + count : max + 1 + count);
                    // The primary key (set_id, music_id) makes a song that is already in the set
                    // return -1 here, and that song is skipped.
                    if (db.insertWithOnConflict("set_music", null, values,
                            SQLiteDatabase.CONFLICT_IGNORE) != -1) {
                        count++;
                        added = true;
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return added;
    }

    /** Removes these songs from a playlist, the favourites or the queue. */
    public synchronized void removeMusicsFromSet(List<Music> musics, MusicSet set) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Music music : musics) {
                db.delete("set_music", "set_id=? AND music_id=?", new String[]{
                        String.valueOf(set.getId()), String.valueOf(music.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Adds the song to or removes it from the favourites (set 1). */
    public void setFavorite(Music music, boolean favorite) {
        List<Music> list = Collections.singletonList(music);
        if (favorite) {
            // Goes through addMusicsToSets, so the add-position preference also decides where a
            // new favourite goes.
            addMusicsToSets(list, Collections.singletonList(new MusicSet(1)));
        } else {
            removeMusicsFromSet(list, new MusicSet(1));
        }
        music.setFavorite(favorite);
    }

    /** Ids of the songs in the favourites. */
    public synchronized Set<Integer> getFavoriteIds() {
        Set<Integer> ids = new HashSet<>();
        // Reads set_music without the library filter, so favourites that are hidden or deleted are
        // included.
        Cursor c = db().rawQuery("SELECT music_id FROM set_music WHERE set_id=1", null);
        try {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    public synchronized void deleteSets(List<MusicSet> sets) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (MusicSet set : sets) {
                deleteSetRows(db, set);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void deleteMusicSet(MusicSet set) {
        deleteSets(Collections.singletonList(set));
    }

    private static void deleteSetRows(SQLiteDatabase db, MusicSet set) {
        String[] whereArgs = {String.valueOf(set.getId())};
        db.delete("set_music", "set_id=?", whereArgs);
        // Only the set_music rows are cleared for the favourites row (id 1) and for negative ids,
        // such as the queue. Only user playlists lose their music_set row.
        if (set.getId() > 1) {
            db.delete("music_set", "id=?", whereArgs);
        }
    }

    /** Removes every song from the set; for -2/-11 clears the play history. */
    public synchronized void clearMusicSet(MusicSet set) {
        int id = set.getId();
        ContentValues values = new ContentValues();
        // Recently played and most played are computed from song columns. Resetting the column on
        // every song empties those views while the songs themselves stay.
        if (id == -2) {
            values.put("last_played", 0);
            db().update("music", values, null, null);
        } else if (id == -11) {
            values.put("play_count", 0);
            db().update("music", values, null, null);
        } else {
            db().delete("set_music", "set_id=?", new String[]{String.valueOf(id)});
        }
    }

    public synchronized boolean isMusicSetExists(MusicSet set) {
        // Only rows in music_set are checked, so computed views with negative ids are never
        // reported as existing.
        Cursor c = db().rawQuery("SELECT 1 FROM music_set WHERE id=?",
                new String[]{String.valueOf(set.getId())});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    // ---------------------------------------------------------------- song fields

    /** Writes the song's app fields (delete state/time, lyric path/offset). */
    public void updateMusic(Music music, boolean notify) {
        updateMusics(Collections.singletonList(music));
        if (notify) {
            // Listeners are notified only after the write has committed, so they read the new
            // values.
            PlayerManager.getInstance().notifyDataChanged();
        }
    }

    public synchronized void updateMusics(List<Music> musics) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Music music : musics) {
                ContentValues values = new ContentValues();
                // The song's state is stored as delete_state: 1 for normal, 0 for the recycle bin.
                values.put("delete_state", music.getState());
                values.put("delete_time", music.getDeleteTime());
                values.put("lyric_path", music.getLyricPath());
                values.put("lyric_offset", music.getLyricOffset());
                db.update("music", values, "id=?", new String[]{String.valueOf(music.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Counts one more play of the song (most played, recently played). */
    public synchronized void recordPlay(Music music) {
        // These two columns feed the most-played (-11) and recently-played (-2) views.
        db().execSQL("UPDATE music SET play_count=play_count+1, last_played=? WHERE id=?",
                new Object[]{System.currentTimeMillis(), music.getId()});
    }

    /** Hides (or shows again) the songs under set.getPath(). */
    public synchronized void setFolderHidden(MusicSet set, boolean hidden) {
        String path = folderOf(set);
        if (path == null) {
            return;
        }
        if (hidden) {
            ContentValues values = new ContentValues();
            values.put("path", path);
            // path is the primary key, and CONFLICT_IGNORE makes hiding the same folder twice do
            // nothing.
            db().insertWithOnConflict("hidden_folder", null, values,
                    SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            db().delete("hidden_folder", "path=?", new String[]{path});
        }
    }

    /** Hidden folders as sets (-14) with their song counts. */
    public synchronized List<MusicSet> getHiddenFolders() {
        List<String> paths = new ArrayList<>();
        // All paths are read and the cursor is closed before querySet runs a query for each path.
        // Each count includes songs in subfolders.
        Cursor c = db().rawQuery("SELECT path FROM hidden_folder ORDER BY path", null);
        try {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        List<MusicSet> sets = new ArrayList<>();
        for (String path : paths) {
            // The display name is the last path segment, and the full path stays on the set.
            MusicSet set = new MusicSet(-14, new File(path).getName(), 0);
            set.setPath(path);
            set.setMusicCount(querySet(set, null).size());
            sets.add(set);
        }
        return sets;
    }

    public synchronized void updateLyricOffset(int musicId, int offsetMs) {
        ContentValues values = new ContentValues();
        values.put("lyric_offset", offsetMs);
        db().update("music", values, "id=?", new String[]{String.valueOf(musicId)});
    }

    public synchronized void updateLyricPath(int musicId, String lyricPath) {
        ContentValues values = new ContentValues();
        values.put("lyric_path", lyricPath);
        db().update("music", values, "id=?", new String[]{String.valueOf(musicId)});
    }

    /** Re-points every song bound to oldPath to newPath (null = unbind); returns their ids. */
    public synchronized List<Integer> replaceLyricPath(String oldPath, String newPath) {
        List<Integer> ids = new ArrayList<>();
        // Ids are collected before the update because afterwards no row matches oldPath. A null
        // newPath stores NULL.
        Cursor c = db().rawQuery("SELECT id FROM music WHERE lyric_path=?", new String[]{oldPath});
        try {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("lyric_path", newPath);
        db().update("music", values, "lyric_path=?", new String[]{oldPath});
        return ids;
    }

    // ---------------------------------------------------------------- MediaStore sync

    /**
     * Reads MediaStore.Audio.Media into the music table: new songs inserted, changed ones
     * updated (app columns kept), removed ones deleted with their set rows. Returns the number
     * of songs in MediaStore.
     */
    public int syncLibrary(Context context) {
        // MediaStore is read before the lock is taken, so other calls are not blocked during the
        // provider queries. Only the write phase below runs under the lock.
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media.IS_MUSIC};
        Cursor c = context.getContentResolver().query(uri, projection, null, null, null);
        if (c == null) {
            return 0;
        }
        Map<Integer, ContentValues> rows = new HashMap<>();
        try {
            while (c.moveToNext()) {
                String path = c.getString(1);
                // A row without a file path is skipped. If it was stored before, it is then
                // treated as removed and deleted.
                if (path == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("id", c.getInt(0));
                values.put("path", path);
                // The parent directory becomes the folder that the folder views and the
                // hidden-folder matching use.
                values.put("folder", new File(path).getParent());
                values.put("title", nonNull(c.getString(2)));
                values.put("artist", nonNull(c.getString(3)));
                values.put("album", nonNull(c.getString(4)));
                values.put("album_id", c.getLong(5));
                values.put("year", c.getInt(6));
                // MediaStore's TRACK can carry the disc number in the thousands, so the remainder
                // keeps the track alone: 2005 gives track 5.
                values.put("track", c.getInt(7) % 1000);
                values.put("size", c.getLong(8));
                values.put("duration", c.getInt(9));
                // MediaStore dates are in seconds; the table stores milliseconds.
                values.put("date_added", c.getLong(10) * 1000);
                values.put("date_modified", c.getLong(11) * 1000);
                // Normalized to 1 or 0 so that the m.is_music=1 filter in baseWhere matches.
                values.put("is_music", c.getInt(12) != 0 ? 1 : 0);
                rows.put(c.getInt(0), values);
            }
        } finally {
            c.close();
        }
        // Genres are read separately and attached to the songs that survived the first pass.
        Map<Integer, String> genres = readGenres(context);
        for (Map.Entry<Integer, String> entry : genres.entrySet()) {
            ContentValues values = rows.get(entry.getKey());
            if (values != null) {
                values.put("genre", entry.getValue());
            }
        }
        synchronized (this) {
            SQLiteDatabase db = db();
            Set<Integer> known = new HashSet<>();
            // Every id still present in MediaStore is removed from known. What is left afterwards
            // are songs that disappeared, and these are deleted together with their playlist and
            // saved-order rows.
            Cursor idCursor = db.rawQuery("SELECT id FROM music", null);
            while (idCursor.moveToNext()) {
                known.add(idCursor.getInt(0));
            }
            idCursor.close();
            db.beginTransaction();
            try {
                for (ContentValues values : rows.values()) {
                    int id = values.getAsInteger("id");
                    // A song with no genre gets "" so that an update clears a genre removed since
                    // the last sync.
                    if (!values.containsKey("genre")) {
                        values.put("genre", "");
                    }
                    if (known.remove(id)) {
                        // The update carries only MediaStore-derived columns, so delete state,
                        // lyrics and play statistics survive a sync.
                        db.update("music", values, "id=?", new String[]{String.valueOf(id)});
                    } else {
                        db.insert("music", null, values);
                    }
                }
                for (Integer id : known) {
                    String[] whereArgs = {String.valueOf(id)};
                    db.delete("music", "id=?", whereArgs);
                    db.delete("set_music", "music_id=?", whereArgs);
                    db.delete("set_order", "music_id=?", whereArgs);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        // Counts every MediaStore row with a path, including ones that could not be written.
        return rows.size();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Builds a map from song id to trimmed genre name. Blank genre names are skipped, and a song
     * in several genres keeps the last one read. On a RuntimeException the failure is logged and
     * whatever has been collected so far is returned.
     */
    private static Map<Integer, String> readGenres(Context context) {
        Map<Integer, String> map = new HashMap<>();
        try {
            Cursor genreCursor = context.getContentResolver().query(
                    MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME},
                    null, null, null);
            if (genreCursor == null) {
                return map;
            }
            try {
                while (genreCursor.moveToNext()) {
                    String name = genreCursor.getString(1);
                    if (name == null || name.trim().isEmpty()) {
                        continue;
                    }
                    Cursor memberCursor = context.getContentResolver().query(
                            MediaStore.Audio.Genres.Members.getContentUri("external", genreCursor.getLong(0)),
                            new String[]{MediaStore.Audio.Genres.Members.AUDIO_ID}, null, null, null);
                    if (memberCursor == null) {
                        continue;
                    }
                    while (memberCursor.moveToNext()) {
                        map.put(memberCursor.getInt(0), name.trim());
                    }
                    memberCursor.close();
                }
            } finally {
                genreCursor.close();
            }
        } catch (RuntimeException e) {
            LogUtils.error(TAG, e);
        }
        return map;
    }

    // ---------------------------------------------------------------- equalizer presets

    /** All equalizer presets by id (1 custom, 2-13 built-in, >13 user). */
    public synchronized List<EqualizerEffect> getEffects() {
        // The table is read once into the cache. Callers get a new list, but its elements are the
        // cached objects themselves.
        if (effects == null) {
            List<EqualizerEffect> list = new ArrayList<>();
            Cursor c = db().rawQuery("SELECT id, type, name, bands FROM effect ORDER BY id", null);
            try {
                while (c.moveToNext()) {
                    list.add(new EqualizerEffect(c.getInt(0), c.getInt(1), c.getString(2),
                            parseBands(c.getString(3))));
                }
            } finally {
                c.close();
            }
            effects = list;
        }
        return new ArrayList<>(effects);
    }

    /**
     * Exact, case-sensitive match, including the built-in presets.
     */
    public synchronized boolean hasEffectNamed(String name) {
        for (EqualizerEffect effect : getEffects()) {
            if (name.equals(effect.name)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void addEffect(EqualizerEffect effect) {
        // Getting the id from nextId keeps user presets above the built-in ids 1..13.
        int id = nextId("effect");
        effect.setId(id);
        db().insert("effect", null, effectValues(effect));
        effects = null;
    }

    public synchronized void removeEffect(EqualizerEffect effect) {
        db().delete("effect", "id=?", new String[]{String.valueOf(effect.getId())});
        effects = null;
    }

    public synchronized void updateEffect(EqualizerEffect effect) {
        db().update("effect", effectValues(effect), "id=?",
                new String[]{String.valueOf(effect.getId())});
        effects = null;
    }

    public synchronized EqualizerEffect findEffectById(int id) {
        for (EqualizerEffect effect : getEffects()) {
            if (effect.getId() == id) {
                return effect;
            }
        }
        return null;
    }

    private int nextId(String table) {
        // MAX(13, ...) forces the result to at least 14. With ids 1..13 the next id is 14; with
        // user ids up to 20 it is 21. Only constant table names are passed in, and only from
        // synchronized callers.
        Cursor c = db().rawQuery("SELECT MAX(13, IFNULL(MAX(id),0))+1 FROM " + table, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 14;
        } finally {
            c.close();
        }
    }

    private static ContentValues effectValues(EqualizerEffect effect) {
        ContentValues values = new ContentValues();
        // The id is included so that an insert keeps the id assigned by nextId.
        values.put("id", effect.getId());
        values.put("type", effect.getType());
        values.put("name", effect.name);
        values.put("bands", joinBands(effect.getValues()));
        return values;
    }

    private static String joinBands(float[] bands) {
        // Writes the floats comma-separated, so {8, 7} becomes "8.0,7.0". parseBands reverses
        // this.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bands.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(bands[i]);
        }
        return sb.toString();
    }

    private static float[] parseBands(String text) {
        // The result always has BAND_COUNT entries: missing values stay 0, extra values are
        // dropped, and null or empty text gives all zeros. A non-numeric part throws
        // NumberFormatException.
        float[] bands = new float[EqualizerEffect.BAND_COUNT];
        if (text != null && !text.isEmpty()) {
            String[] parts = text.split(",");
            for (int i = 0; i < parts.length && i < bands.length; i++) {
                bands[i] = Float.parseFloat(parts[i]);
            }
        }
        return bands;
    }

    // ---------------------------------------------------------------- tone/tempo presets

    /** All tone presets: 1 custom, 2-13 built-in, >13 user. */
    public synchronized List<TempoEffect> getTempoEffects() {
        // The list is built in order: the stored custom preset (id 1), then ids 2..13 taken from
        // EffectPresets rather than from the table, then stored user presets above 13.
        if (tempoEffects == null) {
            List<TempoEffect> list = new ArrayList<>();
            Context context = AppContext.getInstance().getApplication();
            List<TempoEffect> stored = new ArrayList<>();
            Cursor c = db().rawQuery("SELECT id, name, tempo, pitch, mode FROM tempo_effect"
                    + " ORDER BY id", null);
            try {
                while (c.moveToNext()) {
                    stored.add(new TempoEffect(c.getInt(0), c.getString(1), c.getFloat(2),
                            c.getFloat(3), c.getInt(4)));
                }
            } finally {
                c.close();
            }
            for (TempoEffect effect : stored) {
                if (effect.getId() == 1) {
                    list.add(effect);
                }
            }
            for (int i = 2; i <= 13; i++) {
                list.add(EffectPresets.getPreset(context, i));
            }
            for (TempoEffect effect : stored) {
                if (effect.getId() > 13) {
                    list.add(effect);
                }
            }
            tempoEffects = list;
        }
        return new ArrayList<>(tempoEffects);
    }

    public synchronized boolean hasTempoEffectNamed(String name) {
        for (TempoEffect effect : getTempoEffects()) {
            if (name.equals(effect.getName())) {
                return true;
            }
        }
        return false;
    }

    public synchronized void addEffect(TempoEffect effect) {
        // Uses the same id rule as equalizer presets, applied to the tempo table.
        effect.setId(nextId("tempo_effect"));
        db().insert("tempo_effect", null, tempoValues(effect));
        tempoEffects = null;
    }

    public synchronized void removeEffect(TempoEffect effect) {
        db().delete("tempo_effect", "id=?", new String[]{String.valueOf(effect.getId())});
        tempoEffects = null;
    }

    public synchronized void updateEffect(TempoEffect effect) {
        // Written as insert-or-replace, so an id with no row yet is created and an existing one is
        // overwritten.
        db().insertWithOnConflict("tempo_effect", null, tempoValues(effect),
                SQLiteDatabase.CONFLICT_REPLACE);
        tempoEffects = null;
    }

    public synchronized TempoEffect findTempoEffectById(int id) {
        for (TempoEffect effect : getTempoEffects()) {
            if (effect.getId() == id) {
                return effect;
            }
        }
        return null;
    }

    private static ContentValues tempoValues(TempoEffect effect) {
        ContentValues values = new ContentValues();
        values.put("id", effect.getId());
        values.put("name", effect.getName());
        values.put("tempo", effect.getTempo());
        values.put("pitch", effect.getPitch());
        values.put("mode", effect.getMode());
        return values;
    }

    // ---------------------------------------------------------------- effect groups

    /** The user's saved effect groups (ids > 0), oldest first. */
    public synchronized List<EffectGroup> getEffectGroups() {
        List<EffectGroup> list = new ArrayList<>();
        Cursor c = db().rawQuery("SELECT id, name, data FROM effect_group ORDER BY id", null);
        try {
            while (c.moveToNext()) {
                // A row whose JSON fails to parse is skipped. The id and name come from their own
                // columns, not from the JSON.
                EffectGroup group = parseGroup(c.getString(2));
                if (group != null) {
                    group.setId(c.getInt(0));
                    group.setName(c.getString(1));
                    list.add(group);
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Inserts (id <= 0) or replaces a user effect group; its id is assigned on insert. */
    public synchronized void saveEffectGroup(EffectGroup group) {
        ContentValues values = new ContentValues();
        values.put("name", group.getName());
        values.put("data", groupToJson(group));
        // The AUTOINCREMENT id returned by the insert is stored back on the group.
        if (group.getId() > 0) {
            db().update("effect_group", values, "id=?", new String[]{String.valueOf(group.getId())});
        } else {
            group.setId((int) db().insert("effect_group", null, values));
        }
    }

    public synchronized void deleteEffectGroup(EffectGroup group) {
        db().delete("effect_group", "id=?", new String[]{String.valueOf(group.getId())});
    }

    /**
     * The equalizer and tone are stored by value, not by reference to a preset id, so a group can
     * be restored without looking up the preset. Any failure is logged and stores "{}", which
     * parses back to the defaults.
     */
    private static String groupToJson(EffectGroup group) {
        try {
            JSONObject object = new JSONObject();
            object.put("eqOn", group.isEqualizerEnabled());
            if (group.getEqualizer() != null) {
                EqualizerEffect equalizer = group.getEqualizer();
                object.put("eqId", equalizer.getId());
                object.put("eqType", equalizer.getType());
                object.put("eqName", equalizer.name);
                object.put("eqBands", joinBands(equalizer.getValues()));
            }
            object.put("strength", group.getStrength());
            object.put("rotateOn", group.isRotateEnabled());
            object.put("rotate", group.getRotateSpeed());
            object.put("echoOn", group.isEchoEnabled());
            object.put("echo", group.getEchoLevel());
            object.put("balanceOn", group.isBalanceEnabled());
            object.put("balance", group.getBalance());
            object.put("pitchOn", group.isPitchEnabled());
            object.put("pitch", group.getPitch());
            object.put("toneOn", group.isToneEnabled());
            if (group.getTone() != null) {
                TempoEffect tone = group.getTone();
                object.put("toneId", tone.getId());
                object.put("toneName", tone.getName());
                object.put("toneTempo", tone.getTempo());
                object.put("tonePitch", tone.getPitch());
                object.put("toneMode", tone.getMode());
            }
            object.put("loudnessOn", group.isLoudnessEnabled());
            object.put("reverb", group.getReverbIndex());
            object.put("bass", group.getBassLevel());
            object.put("virtualizer", group.getVirtualizerLevel());
            object.put("loudness", group.getLoudnessLevel());
            object.put("treble", group.getTrebleLevel());
            object.put("changerOn", group.isSoundChangerEnabled());
            object.put("changer", new JSONArray(group.getSoundChanger()));
            return object.toString();
        } catch (Exception e) {
            LogUtils.error(TAG, e);
            return "{}";
        }
    }

    /**
     * Absent keys fall back to defaults: false for switches, -1 for levels, 0 for speeds, and 0.5
     * for tone tempo and pitch. The changer values are copied into the group's own array, and any
     * exception returns null.
     */
    private static EffectGroup parseGroup(String json) {
        try {
            JSONObject object = new JSONObject(json);
            EffectGroup group = new EffectGroup();
            group.setEqualizerEnabled(object.optBoolean("eqOn"));
            if (object.has("eqId")) {
                group.setEqualizer(new EqualizerEffect(object.getInt("eqId"), object.optInt("eqType"),
                        object.optString("eqName", ""), parseBands(object.optString("eqBands"))));
            }
            group.setStrength(object.optInt("strength", -1));
            group.setRotateEnabled(object.optBoolean("rotateOn"));
            group.setRotateSpeed((float) object.optDouble("rotate", 0));
            group.setEchoEnabled(object.optBoolean("echoOn"));
            group.setEchoLevel((float) object.optDouble("echo", 0));
            group.setBalanceEnabled(object.optBoolean("balanceOn"));
            group.setBalance((float) object.optDouble("balance", 0));
            group.setPitchEnabled(object.optBoolean("pitchOn"));
            group.setPitch((float) object.optDouble("pitch", 0));
            group.setToneEnabled(object.optBoolean("toneOn"));
            if (object.has("toneId")) {
                group.setTone(new TempoEffect(object.getInt("toneId"), object.optString("toneName", ""),
                        (float) object.optDouble("toneTempo", 0.5), (float) object.optDouble("tonePitch", 0.5),
                        object.optInt("toneMode")));
            }
            group.setLoudnessEnabled(object.optBoolean("loudnessOn"));
            group.setReverbIndex(object.optInt("reverb", -1));
            group.setBassLevel(object.optInt("bass", -1));
            group.setVirtualizerLevel(object.optInt("virtualizer", -1));
            group.setLoudnessLevel(object.optInt("loudness", -1));
            group.setTrebleLevel(object.optInt("treble", -1));
            group.setSoundChangerEnabled(object.optBoolean("changerOn"));
            JSONArray changer = object.optJSONArray("changer");
            for (int i = 0; changer != null && i < changer.length(); i++) {
                group.getSoundChanger()[i] = changer.optInt(i);
            }
            return group;
        } catch (Exception e) {
            LogUtils.error(TAG, e);
            return null;
        }
    }

    // ---------------------------------------------------------------- schema

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            // Write-ahead logging lets reads continue while a write runs, and it is the reason
            // checkpoint exists before the file is copied.
            db.enableWriteAheadLogging();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // music.id holds the MediaStore id, not a generated one. The (set_id, music_id)
            // primary key allows a song only once per set, which the ignore and replace conflict
            // modes in this class rely on.
            db.execSQL("CREATE TABLE music (id INTEGER PRIMARY KEY, path TEXT NOT NULL,"
                    + " folder TEXT, title TEXT, artist TEXT, album TEXT, album_id INTEGER DEFAULT 0,"
                    + " genre TEXT DEFAULT '', year INTEGER DEFAULT 0, track INTEGER DEFAULT 0,"
                    + " size INTEGER DEFAULT 0, duration INTEGER DEFAULT 0,"
                    + " date_added INTEGER DEFAULT 0, date_modified INTEGER DEFAULT 0,"
                    + " is_music INTEGER DEFAULT 1, delete_state INTEGER DEFAULT 1,"
                    + " delete_time INTEGER DEFAULT 0, lyric_path TEXT, lyric_offset INTEGER DEFAULT 0,"
                    + " play_count INTEGER DEFAULT 0, last_played INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE music_set (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                    + " sort INTEGER DEFAULT 0, date_added INTEGER DEFAULT 0, description TEXT,"
                    + " album_net_path TEXT)");
            db.execSQL("CREATE TABLE set_music (set_id INTEGER, music_id INTEGER, position INTEGER,"
                    + " PRIMARY KEY (set_id, music_id))");
            db.execSQL("CREATE TABLE set_order (set_key TEXT, music_id INTEGER, position INTEGER,"
                    + " PRIMARY KEY (set_key, music_id))");
            db.execSQL("CREATE TABLE hidden_folder (path TEXT PRIMARY KEY)");
            db.execSQL("CREATE TABLE effect (id INTEGER PRIMARY KEY, type INTEGER, name TEXT,"
                    + " bands TEXT)");
            db.execSQL("CREATE TABLE tempo_effect (id INTEGER PRIMARY KEY, name TEXT, tempo REAL,"
                    + " pitch REAL, mode INTEGER)");
            db.execSQL("CREATE TABLE effect_group (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " name TEXT, data TEXT)");
            db.execSQL("CREATE INDEX music_folder ON music (folder)");
            db.execSQL("CREATE INDEX set_music_music ON set_music (music_id)");

            ContentValues favorite = new ContentValues();
            // The favourites row takes id 1, so AUTOINCREMENT gives user playlists ids from 2
            // upward.
            favorite.put("id", 1);
            favorite.put("name", "favorite");
            db.insert("music_set", null, favorite);

            // Seeds ids 1..13. Id 1 is the custom preset, with type 1 and zero bands; id n from 2
            // to 13 takes row n - 2 of EQ_PRESETS, so id 2 uses the first row.
            for (int id = 1; id <= 13; id++) {
                ContentValues values = new ContentValues();
                values.put("id", id);
                values.put("type", id == 1 ? 1 : 0);
                values.put("name", id == 1 ? "Custom" : "Preset " + id);
                values.put("bands", joinBands(id == 1 ? new float[EqualizerEffect.BAND_COUNT]
                        : EQ_PRESETS[id - 2]));
                db.insert("effect", null, values);
            }
            // Only the custom tone row is stored. getTempoEffects supplies ids 2..13 from
            // EffectPresets.
            ContentValues tempo = new ContentValues();
            tempo.put("id", 1);
            tempo.put("name", "Custom");
            tempo.put("tempo", 0.5f);
            tempo.put("pitch", 0.5f);
            tempo.put("mode", 1);
            db.insert("tempo_effect", null, tempo);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
