/*
 * Key for LrcSearchManager's pending and cache maps; equality uses only the song's id and path, so
 * separate Music objects for one file share a single search and a single cached result.
 */
package app.lyric;

import com.prisario.music.entity.Music;

/**
 * A lyric search for one song; requests for the same song (id + path) are equal.
 */
public class LrcSearchRequest {

    private final Music music;

    public LrcSearchRequest(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LrcSearchRequest)) {
            return false;
        }
        Music other = ((LrcSearchRequest) o).music;
        // Other song fields, the bound lyric path among them, are ignored, so a cached result must
        // still be checked against the current binding.
        return music.getId() == other.getId() && music.getPath().equals(other.getPath());
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal requests always land in the same hash
        // bucket.
        return 31 * music.getId() + music.getPath().hashCode();
    }
}
