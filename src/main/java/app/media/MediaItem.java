/*
 * Common type for file-backed items, letting file operations and selections reach any of them
 * through its path.
 */
package app.media;

/**
 * A file-backed media item (a song, a lyric file) that file operations and selections can hold.
 */
public interface MediaItem {

    String getPath();
}
