/*
 * Lets the user order the genre list by name or by track count. Unlike the other sort popups here,
 * it reads and writes raw preference keys, "genre_sort" for the key and "genre_sort_reverse" for
 * the flag, through the generic getters and setters of PlayerPreferences. A tap saves both values
 * and then notifies PlayerManager.
 */
package app.music.menu;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.config.PlayerPreferences;

import player.PlayerManager;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

public class GenreSortPopup extends popup.ActivityListPopup<BaseActivity> {

    public GenreSortPopup(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected void onItemClick(popup.MenuItem2 item) {
        dismiss();
        // Stays false for a plain choice, so choosing the track-count row resets a reversed order.
        boolean reverse = false;
        String sortType = null;
        switch (item.getId()) {
            case R.string.sort_title_reverse:
                reverse = true;
                // fall through
            case R.string.sort_title:
                sortType = "genres";
                break;
            case R.string.sort_track_number:
                sortType = "music_count";
                break;
            case R.string.sort_reverse_all:
                sortType = null;
                // Uses the same key and default false as createItems, so a first use with nothing
                // saved turns the flag to true.
                reverse = !PlayerPreferences.getInstance().getBoolean("genre_sort_reverse", false);
                break;
            default:
                return;
        }
        if (sortType != null) {
            // Written only when a key was chosen; the reverse-all row keeps the saved key.
            PlayerPreferences.getInstance().putString("genre_sort", sortType);
        }
        PlayerPreferences.getInstance().putBoolean("genre_sort_reverse", reverse);
        PlayerManager.getInstance().notifyDataChanged();
    }

    @Override
    protected List<popup.MenuItem2> createItems() {
        // Falls back to "genres" when nothing is saved, so the title row shows as checked on first
        // use.
        String sortType = PlayerPreferences.getInstance().getString("genre_sort", "genres");
        boolean reverse = PlayerPreferences.getInstance().getBoolean("genre_sort_reverse", false);
        List<popup.MenuItem2> items = new ArrayList<>();
        items.add(popup.MenuItem2.createHeader(R.string.sort_by));
        items.add(popup.MenuItem2.createCheckable(R.string.sort_title, "genres".equals(sortType) && !reverse));
        items.add(popup.MenuItem2.createCheckable(R.string.sort_title_reverse, "genres".equals(sortType) && reverse));
        // Checked for "music_count" in either direction.
        items.add(popup.MenuItem2.createCheckable(R.string.sort_track_number, "music_count".equals(sortType)));
        items.add(popup.MenuItem2.create(R.string.sort_reverse_all));
        return items;
    }
}
