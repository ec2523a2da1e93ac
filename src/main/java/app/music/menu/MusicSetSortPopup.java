/*
 * Lets the user sort the tracks of one music set, with the key and reverse flag saved per set id
 * in PlayerPreferences. createItems checks the row that matches the saved pair, offers the default
 * track order only for set id -5, and can leave out the header. onItemClick saves the new pair,
 * then does one of three things: for the random row it shuffles the set on a background thread;
 * for other rows on a set with id 0 or less it only notifies PlayerManager; for a positive id it
 * sorts the tracks on a background thread and saves that order. showPopup can open the popup as a
 * drop-down under its anchor instead of the default placement.
 */
package app.music.menu;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.config.PlayerPreferences;

import data.BackgroundTasks;
import data.EffectManager;

import player.PlayerManager;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import util.AppContext;
import util.ToastUtil;

public class MusicSetSortPopup extends popup.ActivityListPopup<BaseActivity> {
    private final MusicSet musicSet;
    /**
     * showHead controls the "sort by" header row; dropDown picks the showPopup branch.
     */
    private final boolean showHead, dropDown;

    /**
     * One-argument form shows the header and uses the default placement.
     */
    public MusicSetSortPopup(BaseActivity activity, MusicSet musicSet) {
        this(activity, musicSet, true);
    }

    public MusicSetSortPopup(BaseActivity activity, MusicSet musicSet, boolean showHead) {
        this(activity, musicSet, showHead, false);
    }

    public MusicSetSortPopup(BaseActivity activity, MusicSet musicSet, boolean showHead, boolean dropDown) {
        super(activity, false);
        this.musicSet = musicSet;
        this.showHead = showHead;
        this.dropDown = dropDown;
        // Runs after the fields are set, because createItems reads musicSet and showHead.
        initItems();
    }

    @Override
    protected void onItemClick(popup.MenuItem2 item) {
        dismiss();
        boolean reverse = false;
        String sortType = null;
        switch (item.getId()) {
            case R.string.sort_title_reverse:
                reverse = true;
                // fall through
            case R.string.sort_title:
                sortType = "title";
                break;
            case R.string.sort_year:
                sortType = "year";
                break;
            case R.string.sort_artist:
                sortType = "artist";
                break;
            case R.string.sort_album:
                sortType = "album";
                break;
            case R.string.sort_folder:
                sortType = "folder_path";
                break;
            case R.string.sort_add_time:
                sortType = "date";
                break;
            case R.string.sort_size:
                sortType = "size";
                break;
            // Only set -5 has this row, so the check also drops a sort_default id that reaches
            // another set, before anything is saved.
            case R.string.sort_default:
                if (musicSet.getId() != -5) {
                    return;
                }
                sortType = "track";
                break;
            // The "sort" key stands for the random row and is what sends the later step to
            // shuffleMusics.
            case R.string.sort_random:
                sortType = "sort";
                break;
            case R.string.sort_reverse:
                sortType = null;
                // Flips the set's own flag and keeps its key, so sortType stays null and the later
                // step takes the non-random path.
                reverse = !PlayerPreferences.getInstance().isSortReverse(musicSet.getId());
                break;
            default:
                return;
        }
        if (sortType != null) {
            PlayerPreferences.getInstance().setSortStyle(musicSet.getId(),
                    sortType);
        }
        // Always saved, so any plain key choice also resets the set's direction to false.
        PlayerPreferences.getInstance().setSortReverseFor(musicSet.getId(), reverse);
        Runnable runnable;
        if ("sort".equals(sortType)) {
            runnable = () -> {
                // A false result from shuffleMusics shows the list-empty toast, and listeners are
                // not notified.
                if (!EffectManager.getInstance().shuffleMusics(musicSet.getId())) {
                    ToastUtil.show(AppContext.getInstance().getApplication(), R.string.list_is_empty);
                } else {
                    PlayerManager.getInstance().notifyDataChanged();
                }
            };
        } else {
            // Sets with id 0 or less keep no saved order here, so listeners are notified at once
            // and no background work is queued.
            if (musicSet.getId() <= 0) {
                PlayerManager.getInstance().notifyDataChanged();
                return;
            }
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Builds the sorted list from the preferences just saved, then saves it as the
                    // set's order before listeners are told.
                    ArrayList<Music> musics = EffectManager.getInstance().getSortedMusics(musicSet);
                    EffectManager.getInstance().saveMusicOrder(musics, musicSet.getId());
                    PlayerManager.getInstance().notifyDataChanged();
                }
            };
        }
        // Both branches that reach this line run their work off the main thread.
        BackgroundTasks.execute(runnable);

    }


    @Override
    protected List<popup.MenuItem2> createItems() {
        String sortType = PlayerPreferences.getInstance().getSortStyle(musicSet.getId());
        boolean reverse = PlayerPreferences.getInstance().isSortReverse(musicSet.getId());
        List<popup.MenuItem2> items = new ArrayList<>();
        if (showHead) {
            items.add(popup.MenuItem2.createHeader(R.string.sort_by));
        }
        // The default track order is listed only for set -5 and comes before the title rows.
        if (musicSet.getId() == -5) {
            items.add(popup.MenuItem2.createCheckable(R.string.sort_default, "track".equals(sortType)));
        }
        items.add(popup.MenuItem2.createCheckable(R.string.sort_title, "title"
                .equals(sortType) && !reverse));
        items.add(popup.MenuItem2.createCheckable(R.string.sort_title_reverse, "title"
                .equals(sortType) && reverse));
        items.add(popup.MenuItem2.createCheckable(R.string.sort_year, "year".equals(sortType)));
        items.add(popup.MenuItem2.createCheckable(R.string.sort_artist, "artist".equals(sortType)));
        items.add(popup.MenuItem2.createCheckable(R.string.sort_album, "album".equals(sortType)));
        items.add(popup.MenuItem2.createCheckable(R.string.sort_folder, "folder_path"
                .equals(sortType)));
        items.add(popup.MenuItem2.createCheckable(R.string.sort_add_time, "date".equals(sortType)));
        items.add(popup.MenuItem2.createCheckable(R.string.sort_size, "size".equals(sortType)));
        // Checked when the saved key is "sort", whatever the reverse flag says.
        items.add(popup.MenuItem2.createCheckable(R.string.sort_random, "sort".equals(sortType)));
        items.add(popup.MenuItem2.create(R.string.sort_reverse));
        return items;
    }

    @Override
    protected void showPopup(View anchor) {
        if (dropDown) {
            // Opens under the anchor through PopupWindow.showAsDropDown, skipping the superclass's
            // own placement.
            popupWindow.showAsDropDown(anchor);
        } else {
            super.showPopup(anchor);
        }
    }
}
