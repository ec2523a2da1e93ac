/*
 * Search-result row wrapping one MusicSet.
 */
package adapter;

import com.prisario.music.entity.MusicSet;

public class SetItem implements ListItem {

    private final MusicSet musicSet;

    public SetItem(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    @Override
    public boolean isSong() {
        // Always false, so the adapter gives this row the set view type.
        return false;
    }
}
