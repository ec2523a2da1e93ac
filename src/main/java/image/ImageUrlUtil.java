/*
 * Returns the string form of ArtworkUtils' cover model for a song; a null model becomes the text
 * "null".
 */
package image;

import com.prisario.music.entity.Music;

import artwork.ArtworkUtils;

public class ImageUrlUtil {

    private ImageUrlUtil() {
    }

    public static String getAlbumUrl(Music music) {
        return String.valueOf(ArtworkUtils.getCoverModel(music));
    }
}
