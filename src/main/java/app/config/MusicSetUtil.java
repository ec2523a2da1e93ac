/*
 * Builds the app's fixed music sets with localized titles, formats their count subtitles and
 * display names from Android plural resources, and converts a set to and from a flat JSON string.
 * Each factory gives its set a fixed id. getSetSubtitle, getSetName and isSpecialSet branch on set
 * ids. parseMusicSet reads the same seven keys that toJson writes, so a string from toJson can be
 * read back.
 */
package app.config;

import android.content.Context;

import com.prisario.music.entity.MusicSet;

import java.io.File;

import org.json.JSONObject;

import folder.FolderNode;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import util.AppContext;
import util.EqualsUtil;
import util.LogUtils;

public class MusicSetUtil {

    /**
     * Each factory call returns a new set whose title comes from the caller's Context, so it
     * follows that Context's resources. Favorite is the only factory set with a positive id.
     */
    public static MusicSet createFavoriteSet(Context context) {
        return new MusicSet(1, context.getString(R.string.favorite), 0);
    }

    public static MusicSet createSongsSet(Context context) {
        return new MusicSet(-1, context.getString(R.string.songs), 0);
    }

    public static MusicSet createMostPlayedSet(Context context) {
        return new MusicSet(-11, context.getString(R.string.most_play), 0);
    }

    public static MusicSet createRecentAddSet(Context context) {
        return new MusicSet(-3, context.getString(R.string.recent_add), 0);
    }

    public static MusicSet createRecentPlaySet(Context context) {
        return new MusicSet(-2, context.getString(R.string.recent_play), 0);
    }

    public static MusicSet createMusicDirectorySet(Context context) {
        return new MusicSet(-16, context.getString(R.string.music_directory), 0);
    }

    public static MusicSet createHiddenFoldersSet(Context context) {
        return new MusicSet(-14, context.getString(R.string.hidden_folders), 0);
    }

    /**
     * Prefers the song count. Only a node with no songs falls back to its folder count: 0 songs
     * and 3 folders gives "3 " plus the folder plural for 3, and 0 and 0 still gives the folder
     * text with 0.
     */
    public static String getItemCountText(FolderNode node) {
        if (node.getMusicCount() > 0) {
            return formatSongCount(node.getMusicCount());
        } else {
            int folderCount = node.getFolderCount();
            // The plural word comes from the application held by AppContext, not from a caller's
            // Context, so that instance must already be set.
            return folderCount + " " + AppContext.getInstance().getApplication()
                    .getResources().getQuantityString(R.plurals.plurals_folder_item, folderCount);
        }
    }

    public static String getSongCountText(int songCount) {
        return formatSongCount(songCount);
    }

    /**
     * Only id -4 puts the album count in front, joined by " | ". For example, 5 albums and 40
     * songs give "5 <album word> | 40 <song word>". Every other id shows just the song count.
     */
    public static String getSetSubtitle(MusicSet musicSet) {
        String musicCountText = getSongCountText(musicSet.getMusicCount());
        if (musicSet.getId() == -4) {
            return formatAlbumCount(musicSet.getAlbumCount()) + " | " + musicCountText;
        }
        return musicCountText;
    }

    /**
     * For id -6 the stored name is treated as a file path and only its last segment is shown, so
     * "/storage/Music/Rock" displays as "Rock". Other sets show the name unchanged.
     */
    public static String getSetName(MusicSet musicSet) {
        if (musicSet.getId() == -6) {
            return new File(musicSet.getName()).getName();
        }
        return musicSet.getName();
    }

    /**
     * The number is placed before the plural word picked for that same quantity, so locales with
     * several plural forms get the matching one.
     */
    public static String formatSongCount(int songCount) {
        return songCount + " " + AppContext.getInstance().getApplication()
                .getResources().getQuantityString(R.plurals.plurals_song, songCount);
    }

    private static String formatAlbumCount(int albumCount) {
        return albumCount + " " + AppContext.getInstance().getApplication()
                .getResources().getQuantityString(R.plurals.plurals_album, albumCount);
    }

    /**
     * True only for ids -5, -4 and -8. None of the factory sets above has one of these ids.
     */
    public static boolean isSpecialSet(MusicSet musicSet) {
        int type = musicSet.getId();
        return type == -5
                || type == -4
                || type == -8;
    }

    /**
     * When emptyState gives 0 for the old path, the result depends only on whether the new path's
     * state is also non-zero. Otherwise the two strings are compared with equals, so a null new
     * path counts as a change there.
     */
    public static boolean isPathChanged(String oldPath, String newPath) {
        int oldState = EqualsUtil.emptyState(oldPath);
        int newState = EqualsUtil.emptyState(newPath);

        if (oldState == 0) {
            return newState != 0;
        }
        return !oldPath.equals(newPath);
    }

    /**
     * Missing keys take defaults: id 0, empty name, null description and network path, and zero
     * counts and album id. Input that cannot be parsed is logged and yields null, so callers must
     * check the result.
     */
    public static MusicSet parseMusicSet(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            MusicSet musicSet = new MusicSet(jsonObject.optInt("id"));
            musicSet.setName(jsonObject.optString("name", ""));
            musicSet.setDescription(jsonObject.optString("des", null));
            musicSet.setAlbumId(jsonObject.optLong("album_id", 0));
            musicSet.setAlbumNetPath(jsonObject.optString("album_net_path", null));
            musicSet.setMusicCount(jsonObject.optInt("music_count", 0));
            musicSet.setAlbumCount(jsonObject.optInt("album_count", 0));
            return musicSet;
        } catch (Exception e) {
            LogUtils.error("MusicSetUtil", e);
            return null;
        }
    }

    /**
     * With org.json, putting a null description or network path removes that key instead of
     * writing it, and parseMusicSet turns the missing key back into null. Any exception is logged
     * and null is returned.
     */
    public static String toJson(MusicSet musicSet) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", musicSet.getId());
            jsonObject.put("name", musicSet.getName());
            jsonObject.put("des", musicSet.getDescription());
            jsonObject.put("album_id", musicSet.getAlbumId());
            jsonObject.put("album_net_path", musicSet.getAlbumNetPath());
            jsonObject.put("music_count", musicSet.getMusicCount());
            jsonObject.put("album_count", musicSet.getAlbumCount());
            return jsonObject.toString();
        } catch (Exception e) {
            LogUtils.error("MusicSetUtil", e);
            return null;
        }
    }

}
