/*
 * Immutable value holding the loop mode, the random mode and an optional track list. Every with
 * method returns a new instance and leaves the current one as it is.
 */
package app.playmode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Immutable play mode: loop mode, random mode and the optional source list (a set's own track
 * list played instead of the queue).
 */
public class PlayMode<T> {
    public static final int LOOP_NONE = 0;
    public static final int LOOP_ALL = 1;
    public static final int LOOP_ONE = 2;
    /**
     * Random modes start at 1, not 0, so a random mode of 0 is neither value and isRandom reports
     * false.
     */
    public static final int RANDOM_OFF = 1;
    public static final int RANDOM_ON = 2;

    private final int loopMode;
    private final int randomMode;
    private final List<T> musicList;

    public PlayMode(int loopMode, int randomMode, List<T> musicList) {
        this.loopMode = loopMode;
        this.randomMode = randomMode;
        // Copied and wrapped, so later changes to the caller's list do not reach this mode; null
        // is kept to mean "no list".
        this.musicList = musicList == null ? null : Collections.unmodifiableList(new ArrayList<>(musicList));
    }

    public boolean hasMusicList() {
        // Tells an absent list apart from an empty one, since getMusicList returns an empty list
        // for both.
        return musicList != null;
    }

    public List<T> getMusicList() {
        // Always a new mutable list, so callers may change it freely.
        return musicList == null ? new ArrayList<T>() : new ArrayList<>(musicList);
    }

    public int getLoopMode() {
        return loopMode;
    }

    public int getRandomMode() {
        return randomMode;
    }

    public boolean isRandom() {
        return randomMode == RANDOM_ON;
    }

    public PlayMode<T> withLoopMode(int loopMode) {
        return new PlayMode<>(loopMode, randomMode, musicList);
    }

    public PlayMode<T> withRandomMode(int randomMode) {
        return new PlayMode<>(loopMode, randomMode, musicList);
    }

    public PlayMode<T> withMusicList(List<T> musicList) {
        // Passing null removes the list.
        return new PlayMode<>(loopMode, randomMode, musicList);
    }
}
