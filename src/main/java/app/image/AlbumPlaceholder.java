/*
 * Builds immutable placeholder descriptions. create maps a set id to a drawable with no
 * background, forFolder picks the folder drawable with a tint chosen by key, and forMusic gives
 * the song default. AlbumArtLoader reads the drawable and the colour, and layers the colour behind
 * the drawable when it is non-zero.
 */
package app.image;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Default artwork of a set type (or a folder tint): a drawable and its background colour.
 */
public class AlbumPlaceholder {

    /**
     * Four opaque ARGB tints, cycled through by folder key.
     */
    private static final int[] FOLDER_COLORS = {0xFFFFB74D, 0xFF4FC3F7, 0xFFAED581, 0xFFF06292};

    private final int drawableRes;
    private final int backgroundColor;
    private final boolean grid;

    private AlbumPlaceholder(int drawableRes, int backgroundColor, boolean grid) {
        this.drawableRes = drawableRes;
        this.backgroundColor = backgroundColor;
        this.grid = grid;
    }

    public static AlbumPlaceholder create(int setId, boolean grid) {
        int res;
        // Several ids share one drawable; for example, -2, -3 and -11 all give the recent artwork.
        // Any id not listed, including every positive id other than 1, gets the playlist artwork.
        switch (setId) {
            case 1:
                res = R.drawable.d_placeholder_favorite;
                break;
            case -2:
            case -3:
            case -11:
                res = R.drawable.d_placeholder_recent;
                break;
            case -4:
                res = R.drawable.d_placeholder_artist;
                break;
            case -5:
                res = R.drawable.d_placeholder_album;
                break;
            case -6:
            case -14:
            case -16:
                res = R.drawable.d_placeholder_folder;
                break;
            case -8:
                res = R.drawable.d_placeholder_genre;
                break;
            case -1:
                res = R.drawable.d_placeholder_music;
                break;
            default:
                res = R.drawable.d_placeholder_playlist;
                break;
        }
        // A background of 0 means drawableOf returns the plain drawable with no colour layer.
        return new AlbumPlaceholder(res, 0, grid);
    }

    public static AlbumPlaceholder forFolder(int folderKey) {
        // The key cycles through the four colours; for example, key 6 gives 6 % 4 = 2, the third
        // colour. Grid is always false here.
        return new AlbumPlaceholder(R.drawable.d_placeholder_folder,
                FOLDER_COLORS[folderKey % FOLDER_COLORS.length], false);
    }

    /** The default song artwork. */
    public static AlbumPlaceholder forMusic() {
        return new AlbumPlaceholder(R.drawable.d_placeholder_music, 0, false);
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    /** Background colour behind the drawable; 0 = none. */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isGrid() {
        return grid;
    }
}
