/*
 * Immutable snapshot of the setting, created only inside the statusbar package.
 */
package statusbar;

public class StatusBarLyricsState {

    private final boolean enabled;

    StatusBarLyricsState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
