/*
 * Immutable event wrapping the Music whose data changed; it keeps the reference passed to the
 * constructor rather than a copy.
 */
package app.event;

import com.prisario.music.entity.Music;

/**
 * The data of a track changed (e.g. its duration became known after prepare).
 */
public class MusicChangeEvent {
    private final Music music;

    public MusicChangeEvent(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
