/*
 * Lets the user pick the folder list order, by name, track amount or date, and saves it through
 * PlayerPreferences as a key and a reverse flag. createItems checks the row that matches the saved
 * pair. onItemClick writes the new pair and calls PlayerManager.notifyDataChanged.
 */
package app.music.menu;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.config.PlayerPreferences;

import player.PlayerManager;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

public class FolderSortPopup extends popup.ActivityListPopup<BaseActivity> {

    public FolderSortPopup(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected void onItemClick(popup.MenuItem2 item) {
        dismiss();
        // False unless the reverse title row falls through or the reverse-all row flips the saved
        // value.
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
            // The "date" key is stored for this row here, while the album popup stores "max(date)"
            // for the row with the same label.
            case R.string.sort_add_time:
                sortType = "date";
                break;
            case R.string.sort_reverse_all:
                sortType = null;
                // Toggles only the direction: a saved "amount" ordering stays "amount" and its
                // reverse flag is inverted.
                reverse = !PlayerPreferences.getInstance().isFolderSortReverse();
                break;
            default:
                // Any other id leaves both preferences untouched.
                return;
        }
        if (sortType != null) {
            PlayerPreferences.getInstance().setFolderSortStyle(sortType);
        }
        PlayerPreferences.getInstance().setFolderSortReverse(reverse);
        PlayerManager.getInstance().notifyDataChanged();
    }

    @Override
    protected List<popup.MenuItem2> createItems() {
        String sortType = PlayerPreferences.getInstance().getFolderSortStyle();
        boolean reverse = PlayerPreferences.getInstance().isFolderSortReverse();
        List<popup.MenuItem2> items = new ArrayList<>();
        items.add(popup.MenuItem2.createHeader(R.string.sort_by));
        // Name rows split on the reverse flag; the amount and date rows are checked whatever
        // direction is saved.
        items.add(popup.MenuItem2.createCheckable(R.string.sort_title, "name".equals(sortType) && !reverse));
        items.add(popup.MenuItem2.createCheckable(R.string.sort_title_reverse, "name".equals(sortType) && reverse));
        items.add(popup.MenuItem2.createCheckable(R.string.sort_track_number, "amount".equals(sortType)));
        items.add(popup.MenuItem2.createCheckable(R.string.sort_add_time, "date".equals(sortType)));
        items.add(popup.MenuItem2.create(R.string.sort_reverse_all));
        return items;
    }
}
