/*
 * Search-result row wrapping one Music track.
 */
package adapter;

import com.prisario.music.entity.Music;

public class SongItem implements ListItem {

    private final Music music;

    public SongItem(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public boolean isSong() {
        // Always true, so the row gets the song view type.
        return true;
    }
}
