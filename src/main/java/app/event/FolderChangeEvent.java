/*
 * Immutable event carrying the new show-hidden-folders flag; the value is fixed at construction
 * and only read afterwards.
 */
package app.event;

/**
 * The "show hidden folders" setting flipped.
 */
public class FolderChangeEvent {
    private final boolean showHiddenFolders;

    public FolderChangeEvent(boolean showHiddenFolders) {
        this.showHiddenFolders = showHiddenFolders;
    }

    public boolean isShowHiddenFolders() {
        return showHiddenFolders;
    }
}
