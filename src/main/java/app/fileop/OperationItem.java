/*
 * Holds one item's input and outcome for a FileOperation. The source path is read from
 * item.getPath() when the object is constructed, so it keeps the path as it was at that moment
 * whatever later happens to the item. The success flag stays false until FileOperation sets it.
 */
package app.fileop;

import app.media.MediaItem;

/**
 * One unit of a FileOperation: the item, its source path, an optional target path and whether it
 * succeeded.
 */
public class OperationItem<T extends MediaItem> {

    private final T item;
    private final String sourcePath;
    private final String targetPath;
    private boolean success;

    public OperationItem(T item, String targetPath) {
        this.item = item;
        // The item must be non-null, since its path is read here.
        this.sourcePath = item.getPath();
        this.targetPath = targetPath;
    }

    public T getItem() {
        return item;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
