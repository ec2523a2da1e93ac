/*
 * Lets the user pick how the album list is ordered and saves the choice in PlayerPreferences as a
 * sort key plus a reverse flag. createItems reads both values to decide which row shows as
 * checked. onItemClick maps the tapped string id to a key, writes the key and the flag, then calls
 * PlayerManager.notifyDataChanged so the shown lists pick up the new order.
 */
package app.music.menu;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.config.PlayerPreferences;

import player.PlayerManager;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

public class AlbumSortPopup extends popup.ActivityListPopup<BaseActivity> {

    public AlbumSortPopup(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected void onItemClick(popup.MenuItem2 item) {
        dismiss();
        // Stays null only for the reverse-all row, so the saved key is left as it was and only the
        // direction changes.
        String sortType = null;
        // Starts false, so picking any plain key also clears an earlier reversed order; only the
        // reverse title row sets it to true.
        boolean reverse = false;
        switch (item.getId()) {
            case R.string.sort_title_reverse:
                reverse = true;
                // fall through
            case R.string.sort_title:
                sortType = "album";
                break;
            case R.string.sort_year:
                sortType = "year";
                break;
            case R.string.sort_artist:
                sortType = "artist";
                break;
            case R.string.sort_track_number:
                sortType = "music_count";
                break;
            case R.string.sort_add_time:
                sortType = "max(date)";
                break;
            // Flips the saved direction and keeps the key: with "year" and false stored, a tap
            // leaves "year" and saves true.
            case R.string.sort_reverse_all:
                sortType = null;
                reverse = !PlayerPreferences.getInstance().isAlbumSortReverse();
                break;
            default:
                // Header rows or any other id change nothing; the popup has already been
                // dismissed.
                return;
        }
        if (sortType != null) {
            PlayerPreferences.getInstance().setAlbumSortStyle(sortType);
        }
        // Written on every handled click, even when the key is unchanged, so the flag always
        // matches the row that was tapped.
        PlayerPreferences.getInstance().setAlbumSortReverse(reverse);
        PlayerManager.getInstance().notifyDataChanged();
    }

    @Override
    protected List<popup.MenuItem2> createItems() {
        String sortType = PlayerPreferences.getInstance().getAlbumSortStyle();
        boolean reverse = PlayerPreferences.getInstance().isAlbumSortReverse();
        List<popup.MenuItem2> items = new ArrayList<>();
        items.add(popup.MenuItem2.createHeader(R.string.sort_by));
        // Only the two title rows take the reverse flag into account; the other rows are checked
        // by key alone, whatever the direction is.
        items.add(popup.MenuItem2.createCheckable(R.string.sort_title, "album".equals(sortType) && !reverse));
        items.add(popup.MenuItem2.createCheckable(R.string.sort_title_reverse, "album".equals(sortType) && reverse));
        items.add(popup.MenuItem2.createCheckable(R.string.sort_year, "year".equals(sortType)));
        items.add(popup.MenuItem2.createCheckable(R.string.sort_artist, "artist".equals(sortType)));
        items.add(popup.MenuItem2.createCheckable(R.string.sort_track_number, "music_count".equals(sortType)));
        items.add(popup.MenuItem2.createCheckable(R.string.sort_add_time, "max(date)".equals(sortType)));
        // Not built as checkable, because tapping it toggles the direction rather than choosing a
        // key.
        items.add(popup.MenuItem2.create(R.string.sort_reverse_all));
        return items;
    }
}
