/*
 * Stores the library tabs as one preference string of type:selected pairs, such as "2:1,0:0", and
 * turns that list into fragments and titles. getTabs() always returns all six types exactly once,
 * so a caller can edit the order and selection and pass the list back to setTabs(). Only selected
 * tabs become pages. createFragments(), getTitles(), indexOfTabId() and getTabId() all count
 * positions over the selected items alone. They therefore line up with each other as long as they
 * are given the same list.
 */
package tab;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.config.MusicSetUtil;
import app.config.PlayerPreferences;
import app.ui.fragment.MusicListFragment;
import app.ui.fragment.MusicSetListFragment;
import app.ui.fragment.PlaylistFragment;
import app.ui2.BaseMusicFragment;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * The library tabs (0 tracks, 1 artists, 2 albums, 3 genres, 4 folders, 5 playlists): their
 * saved order and which are shown.
 */
public class TabManager {

    private static final String KEY = "library_tabs";
    private static final int TAB_COUNT = 6;

    private TabManager() {
    }

    /**
     * One entry of the tab list: its type, 0 to 5, and whether it is shown; equals and hashCode
     * use both fields.
     */
    public static class TabItem {
        public int type;
        public boolean selected;

        public TabItem(int type, boolean selected) {
            this.type = type;
            this.selected = selected;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof TabItem)) {
                return false;
            }
            TabItem other = (TabItem) o;
            return type == other.type && selected == other.selected;
        }

        @Override
        public int hashCode() {
            // Distinct for every type and flag pair: type 3 shown gives 7, and type 3 hidden gives
            // 6.
            return type * 2 + (selected ? 1 : 0);
        }
    }

    /**
     * Skips pairs that are malformed, non-numeric, out of range or repeated, then appends every
     * missing type as shown. For "2:1,0:0,9:1,2:0" the result is 2 shown, 0 hidden, then 1, 3, 4
     * and 5 shown. 9 is dropped as out of range, and the second 2 as a duplicate.
     */
    public static List<TabItem> getTabs() {
        List<TabItem> tabs = new ArrayList<>();
        boolean[] seen = new boolean[TAB_COUNT];
        String saved = PlayerPreferences.getInstance().getString(KEY, null);
        if (saved != null) {
            for (String part : saved.split(",")) {
                String[] pair = part.split(":");
                if (pair.length != 2) {
                    continue;
                }
                try {
                    int type = Integer.parseInt(pair[0]);
                    if (type >= 0 && type < TAB_COUNT && !seen[type]) {
                        seen[type] = true;
                        // Any value other than "1" counts as hidden.
                        tabs.add(new TabItem(type, "1".equals(pair[1])));
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        for (int type = 0; type < TAB_COUNT; type++) {
            if (!seen[type]) {
                tabs.add(new TabItem(type, true));
            }
        }
        return tabs;
    }

    /**
     * Writes the list in its given order with no checks; the next getTabs() drops duplicates and
     * restores missing types.
     */
    public static void setTabs(List<TabItem> tabs) {
        StringBuilder sb = new StringBuilder();
        for (TabItem item : tabs) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(item.type).append(':').append(item.selected ? 1 : 0);
        }
        PlayerPreferences.getInstance().putString(KEY, sb.toString());
    }

    /**
     * Unknown types fall back to the tracks title, matching createFragments(), which builds the
     * tracks page for them too.
     */
    public static CharSequence getTabTitle(Context context, int type) {
        switch (type) {
            case 1:
                return context.getString(R.string.artists);
            case 2:
                return context.getString(R.string.albums);
            case 3:
                return context.getString(R.string.genres);
            case 4:
                return context.getString(R.string.folders);
            case 5:
                return context.getString(R.string.playlist);
            default:
                return context.getString(R.string.tracks);
        }
    }

    public static List<BaseMusicFragment> createFragments(Context context, List<TabItem> tabs) {
        List<BaseMusicFragment> fragments = new ArrayList<>();
        for (TabItem item : tabs) {
            if (!item.selected) {
                continue;
            }
            switch (item.type) {
                case 1:
                    fragments.add(MusicSetListFragment.newInstance(-4));
                    break;
                case 2:
                    fragments.add(MusicSetListFragment.newInstance(-5));
                    break;
                case 3:
                    fragments.add(MusicSetListFragment.newInstance(-8));
                    break;
                case 4:
                    fragments.add(MusicSetListFragment.newInstance(-6));
                    break;
                case 5:
                    fragments.add(PlaylistFragment.newInstance());
                    break;
                default:
                    fragments.add(MusicListFragment.newInstance(MusicSetUtil.createSongsSet(context)));
                    break;
            }
        }
        return fragments;
    }

    public static List<String> getTitles(Context context, List<TabItem> tabs) {
        List<String> titles = new ArrayList<>();
        for (TabItem item : tabs) {
            if (item.selected) {
                titles.add(getTabTitle(context, item.type).toString());
            }
        }
        return titles;
    }

    /**
     * Maps a tab type to its page index among the shown tabs. With tabs 2 shown, 0 hidden and 1
     * shown, type 1 gives 1. A hidden or absent type gives 0, the first page.
     */
    public static int indexOfTabId(List<TabItem> tabs, int tabId) {
        int index = 0;
        for (TabItem item : tabs) {
            if (item.selected) {
                if (item.type == tabId) {
                    return index;
                }
                index++;
            }
        }
        return 0;
    }

    /**
     * Reverse of indexOfTabId(): for the same list, position 1 gives type 1, and a position past
     * the last shown tab gives -1.
     */
    public static int getTabId(List<TabItem> tabs, int position) {
        int index = 0;
        for (TabItem item : tabs) {
            if (item.selected) {
                if (index == position) {
                    return item.type;
                }
                index++;
            }
        }
        return -1;
    }
}
