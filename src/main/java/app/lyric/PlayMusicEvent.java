/*
 * Immutable event that carries only the song it was posted for.
 */
package app.lyric;

import com.prisario.music.entity.Music;

/**
 * Posted when a song's lyric offset changed.
 */
public class PlayMusicEvent {

    private final Music music;

    public PlayMusicEvent(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
