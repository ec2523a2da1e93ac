package events;

/**
 * The "swipe to change songs" setting flipped.
 */
public class SwipeChangeSongsEvent {
    private final boolean enabled;

    public SwipeChangeSongsEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
