/*
 * Common type for search-result rows, letting the adapter tell song rows from set rows.
 */
package adapter;

/**
 * A row of the search results: a song (SongItem) or a set (SetItem).
 */
public interface ListItem {

    boolean isSong();
}
