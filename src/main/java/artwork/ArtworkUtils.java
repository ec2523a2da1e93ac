/*
 * Builds load models for song and set covers. keyOf derives a file key, and getArtworkFile maps it
 * to artwork/<key>.jpg under the app's files directory. The cover methods return that File when it
 * exists, and otherwise fall back to a net path or a MediaStore album-art Uri.
 */
package artwork;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;

import util.AppContext;

/**
 * Glide models for covers: a custom picture saved through ArtworkDialog, else MediaStore album art.
 */
public class ArtworkUtils {

    /**
     * Appending an album id gives the MediaStore album-art Uri for that album.
     */
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    private ArtworkUtils() {
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static String keyOf(Music music) {
        // Songs share their album's key, so one custom picture covers every song of the album.
        return "album_" + music.getAlbumId();
    }

    public static String keyOf(MusicSet set) {
        // A set with id -5 and a non-zero album id uses the same "album_<id>" key as that album's
        // songs.
        if (set.getId() == -5 && set.getAlbumId() != 0) {
            return "album_" + set.getAlbumId();
        }
        String name = set.getPath() != null ? set.getPath() : set.getName();
        // Id 7 with a path gives "set_7_<n>". The path is used when present, otherwise the name,
        // and the mask keeps n non-negative so the key has no minus sign.
        return "set_" + set.getId() + "_" + (name.hashCode() & 0x7fffffff);
    }

    public static File getArtworkFile(Context context, String key) {
        File dir = new File(context.getFilesDir(), "artwork");
        return new File(dir, key + ".jpg");
    }

    /**
     * Uses the application context from AppContext, so callers need no Context. Returns null when
     * no saved file exists.
     */
    private static File existing(String key) {
        File file = getArtworkFile(AppContext.getInstance().getApplication(), key);
        return file.exists() ? file : null;
    }

    public static Object getCoverModel(Music music) {
        File custom = existing(keyOf(music));
        if (custom != null) {
            return custom;
        }
        // getCoverModel never returns null; even an album with no art yields a Uri, and the loader
        // must handle its failure.
        return ContentUris.withAppendedId(ALBUM_ART, music.getAlbumId());
    }

    /**
     * Model for a set's artwork: its custom picture or net path, else the album art of its
     * album id; null when it has neither.
     */
    public static Object getSetCoverModel(MusicSet set) {
        File custom = existing(keyOf(set));
        if (custom != null) {
            return custom;
        }
        if (set.getAlbumNetPath() != null && !set.getAlbumNetPath().isEmpty()) {
            return set.getAlbumNetPath();
        }
        if (set.getAlbumId() != 0) {
            return ContentUris.withAppendedId(ALBUM_ART, set.getAlbumId());
        }
        // Null tells the caller there is nothing to load.
        return null;
    }
}
