/*
 * Immutable holder that passes one song to an OperationTask as its data.
 */
package operation;

import com.prisario.music.entity.Music;

public class MusicOperationData {

    private final Music music;

    public MusicOperationData(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
