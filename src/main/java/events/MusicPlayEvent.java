package events;

/**
 * Playback settings (fade, gapless) changed outside the settings screen.
 */
public class MusicPlayEvent {
}
