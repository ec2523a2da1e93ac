/*
 * Immutable event carrying the new value of the show-directory flag, fixed at construction and
 * exposed through one getter.
 */
package app.event;

/**
 * The "show directory" (folder tree) setting flipped.
 */
public class MusicSetChangeEvent {
    private final boolean showDirectory;

    public MusicSetChangeEvent(boolean showDirectory) {
        this.showDirectory = showDirectory;
    }

    public boolean isShowDirectory() {
        return showDirectory;
    }
}
