/*
 * Lets the user pick how the artist list is ordered, by name, track count or album count, with a
 * reverse flag beside the key. The current key and flag from PlayerPreferences decide which row is
 * checked. A tap saves the new key and flag, then PlayerManager is told the data changed.
 */
package app.music.menu;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.config.PlayerPreferences;

import player.PlayerManager;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

public class ArtistSortPopup extends popup.ActivityListPopup<BaseActivity> {

    public ArtistSortPopup(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected void onItemClick(popup.MenuItem2 item) {
        dismiss();
        // Left null by the reverse-all row, which keeps the saved key and changes only the
        // direction.
        String sortType = null;
        // A plain key choice saves false, so after a reversed title order, choosing track count
        // gives the normal direction again.
        boolean reverse = false;
        switch (item.getId()) {
            case R.string.sort_title_reverse:
                reverse = true;
                // fall through
            case R.string.sort_title:
                sortType = "artist";
                break;
            case R.string.sort_track_number:
                sortType = "music_count";
                break;
            case R.string.sort_album_number:
                sortType = "album_count";
                break;
            // Reads the saved flag and stores its opposite: true becomes false and false becomes
            // true, while the key stays as it was.
            case R.string.sort_reverse_all:
                sortType = null;
                reverse = !PlayerPreferences.getInstance().isArtistSortReverse();
                break;
            default:
                // Unhandled ids, such as the header row, return before anything is saved.
                return;
        }
        if (sortType != null) {
            PlayerPreferences.getInstance().setArtistSortStyle(sortType);
        }
        PlayerPreferences.getInstance().setArtistSortReverse(reverse);
        PlayerManager.getInstance().notifyDataChanged();
    }

    @Override
    protected List<popup.MenuItem2> createItems() {
        String sortType = PlayerPreferences.getInstance().getArtistSortStyle();
        boolean reverse = PlayerPreferences.getInstance().isArtistSortReverse();
        List<popup.MenuItem2> items = new ArrayList<>();
        items.add(popup.MenuItem2.createHeader(R.string.sort_by));
        // The title row is checked only when the key is "artist" and the order is not reversed;
        // the reverse title row needs both conditions.
        items.add(popup.MenuItem2.createCheckable(R.string.sort_title, "artist".equals(sortType) && !reverse));
        items.add(popup.MenuItem2.createCheckable(R.string.sort_title_reverse, "artist".equals(sortType) && reverse));
        items.add(popup.MenuItem2.createCheckable(R.string.sort_track_number, "music_count".equals(sortType)));
        items.add(popup.MenuItem2.createCheckable(R.string.sort_album_number, "album_count".equals(sortType)));
        items.add(popup.MenuItem2.create(R.string.sort_reverse_all));
        return items;
    }
}
