/*
 * Mutable holder of what a CommonDialog acts on, filled with chained setters and read by
 * DialogController in the same package.
 */
package app.presenter;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

/**
 * Payload of a CommonDialog: one track, several tracks and/or a set.
 */
public class DialogArgsBuilder {

    private Music music;
    private MusicSet musicSet;
    private List<Music> musics;

    public DialogArgsBuilder() {
    }

    public DialogArgsBuilder setMusic(Music music) {
        this.music = music;
        return this;
    }

    /**
     * MusicSet(-9) is the play queue.
     */
    public DialogArgsBuilder setMusicSet(MusicSet musicSet) {
        this.musicSet = musicSet;
        return this;
    }

    /**
     * When set, this list takes precedence over the single song in DialogController.tracks.
     */
    public DialogArgsBuilder setMusics(List<Music> musics) {
        this.musics = musics;
        return this;
    }

    /**
     * Package-private getters, so only this package's controllers read the payload.
     */
    Music getMusic() {
        return music;
    }

    MusicSet getMusicSet() {
        return musicSet;
    }

    List<Music> getMusics() {
        return musics;
    }
}
