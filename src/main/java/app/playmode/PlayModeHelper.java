/*
 * Maps a play mode to its icons and computes the next mode from the player's current one. The
 * next-mode methods return the new value only; applying it is left to the caller.
 */
package app.playmode;

import com.prisario.music.entity.Music;

import player.PlayerManager;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Icons and next states of the loop and random modes.
 */
public class PlayModeHelper {

    public static int getRandomIcon(PlayMode<Music> mode) {
        return mode.isRandom() ? R.drawable.vector_mode_random : R.drawable.vector_mode_order;
    }

    public static int getLoopIcon(PlayMode<Music> mode) {
        switch (mode.getLoopMode()) {
            case PlayMode.LOOP_ONE:
                return R.drawable.vector_mode_loop_one;
            case PlayMode.LOOP_NONE:
                return R.drawable.vector_mode_loop_none;
            // LOOP_ALL and any value outside the three constants share this icon.
            default:
                return R.drawable.vector_mode_loop_all;
        }
    }

    public static PlayMode<Music> nextRandomMode() {
        PlayMode<Music> mode = PlayerManager.getInstance().getPlayMode();
        // Toggles between RANDOM_ON and RANDOM_OFF; an unknown value counts as off and becomes on.
        return mode.withRandomMode(mode.isRandom() ? PlayMode.RANDOM_OFF : PlayMode.RANDOM_ON);
    }

    /**
     * Cycles loop all, loop one, no loop.
     */
    public static PlayMode<Music> nextLoopMode() {
        PlayMode<Music> mode = PlayerManager.getInstance().getPlayMode();
        int next;
        switch (mode.getLoopMode()) {
            case PlayMode.LOOP_ALL:
                next = PlayMode.LOOP_ONE;
                break;
            case PlayMode.LOOP_ONE:
                next = PlayMode.LOOP_NONE;
                break;
            // LOOP_NONE and any unknown value go back to LOOP_ALL.
            default:
                next = PlayMode.LOOP_ALL;
                break;
        }
        return mode.withLoopMode(next);
    }
}
