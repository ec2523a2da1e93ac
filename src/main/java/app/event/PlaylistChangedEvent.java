package app.event;

/**
 * Playlists were deleted or changed; playlist lists reload.
 */
public class PlaylistChangedEvent {
}
