/*
 * Holds one search-result section: its title resource, the rows it shows and whether the rows are
 * open. MusicSetAdapter keeps the full list in alternateSongs and puts the filtered matches in
 * songs.
 */
package adapter;

import java.util.List;

/**
 * One section of the search results: a header and either song rows or set rows.
 */
public class ListSection {

    private final int titleRes;
    private List<ListItem> songs;
    private List<ListItem> alternateSongs;
    /**
     * Sections start open, so a new section shows its rows under the header.
     */
    private boolean expanded = true;

    public ListSection(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setSongs(List<ListItem> songs) {
        this.songs = songs;
    }

    public List<ListItem> getSongs() {
        return songs;
    }

    public void setAlternateSongs(List<ListItem> alternateSongs) {
        this.alternateSongs = alternateSongs;
    }

    public List<ListItem> getAlternateSongs() {
        return alternateSongs;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** The rows shown under the header: songs if set, else the set rows. */
    public List<ListItem> getItems() {
        // Once songs has been set, even to an empty match list, it takes priority over
        // alternateSongs.
        return songs != null ? songs : alternateSongs;
    }
}
