/*
 * Lets the user order the playlist list by a default order, name, date or track amount, saved as
 * raw keys "playlist_sort" and "playlist_sort_reverse" through the generic getters and setters of
 * PlayerPreferences. createItems reads both keys, with "default" and false as fallbacks, to mark
 * the current row. onItemClick writes the chosen key and the flag, then calls
 * PlayerManager.notifyDataChanged.
 */
package app.music.menu;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.config.PlayerPreferences;

import player.PlayerManager;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

public class PlaylistSortPopup extends popup.ActivityListPopup<BaseActivity> {

    public PlaylistSortPopup(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected void onItemClick(popup.MenuItem2 item) {
        dismiss();
        // False unless the reverse title row falls through or reverse-all flips the saved value;
        // picking default, date or amount clears a reversed order.
        boolean reverse = false;
        String sortType = null;
        switch (item.getId()) {
            case R.string.sort_title_reverse:
                reverse = true;
                // fall through
            case R.string.sort_title:
                sortType = "name";
                break;
            case R.string.sort_track_number:
                sortType = "amount";
                break;
            case R.string.sort_add_time:
                sortType = "date";
                break;
            // Saves the literal "default" key, which is also the fallback createItems uses when
            // nothing is saved.
            case R.string.sort_default:
                sortType = "default";
                break;
            case R.string.sort_reverse_all:
                sortType = null;
                // Reads with the same fallback as createItems, so with nothing saved the first tap
                // stores true and keeps the current key.
                reverse = !PlayerPreferences.getInstance().getBoolean("playlist_sort_reverse", false);
                break;
            default:
                // Any other id, such as the header, returns before either key is written.
                return;
        }
        if (sortType != null) {
            PlayerPreferences.getInstance().putString("playlist_sort", sortType);
        }
        // Written even when only a key was chosen, which keeps the flag in step with the last row
        // tapped.
        PlayerPreferences.getInstance().putBoolean("playlist_sort_reverse", reverse);
        PlayerManager.getInstance().notifyDataChanged();
    }

    @Override
    protected List<popup.MenuItem2> createItems() {
        // The fallback "default" makes the default row show as checked before the user has chosen
        // anything.
        String sortType = PlayerPreferences.getInstance().getString("playlist_sort", "default");
        boolean reverse = PlayerPreferences.getInstance().getBoolean("playlist_sort_reverse", false);
        List<popup.MenuItem2> items = new ArrayList<>();
        items.add(popup.MenuItem2.createHeader(R.string.sort_by));
        // The default row comes first and is checked by key alone; only the two name rows read the
        // reverse flag.
        items.add(popup.MenuItem2.createCheckable(R.string.sort_default, "default".equals(sortType)));
        items.add(popup.MenuItem2.createCheckable(R.string.sort_title, "name".equals(sortType) && !reverse));
        items.add(popup.MenuItem2.createCheckable(R.string.sort_title_reverse, "name".equals(sortType) && reverse));
        items.add(popup.MenuItem2.createCheckable(R.string.sort_add_time, "date".equals(sortType)));
        items.add(popup.MenuItem2.createCheckable(R.string.sort_track_number, "amount".equals(sortType)));
        items.add(popup.MenuItem2.create(R.string.sort_reverse_all));
        return items;
    }
}
