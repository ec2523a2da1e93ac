/*
 * Holds a title, an index, one media item and a list of media items, all set by the constructor;
 * getters return the item, the list and the index.
 */
package app.playlist;

import app.media.MediaItem;

import java.util.List;

public class MediaSelection {
    private String title;
    private int index;
    private MediaItem mediaItem;
    private List<MediaItem> items;

    public MediaSelection(String title, int index, MediaItem mediaItem, List<MediaItem> items) {
        this.title = title;
        this.index = index;
        this.mediaItem = mediaItem;
        this.items = items;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public int getIndex() {
        return index;
    }
}
