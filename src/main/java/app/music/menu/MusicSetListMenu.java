/*
 * Popup menu for a screen that lists music sets of one type. setType decides which items
 * createItems offers and, on click, which sort popup opens. The list of sets is handed to the edit
 * screen when select is chosen. Every click dismisses this popup first, and follow-up popups open
 * on the same anchor.
 */
package app.music.menu;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import popup.ActivityListPopup;
import popup.MenuItem2;

import app.config.MusicSetUtil;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import player.PlayerManager;

public class MusicSetListMenu extends ActivityListPopup<BaseActivity> {

    /**
     * setType picks both the items offered and which sort popup opens.
     */
    private int setType;
    /**
     * The sets currently shown, passed on to the edit screen by the select item.
     */
    private List<MusicSet> musicSets;

    public MusicSetListMenu(BaseActivity activity, int setType, List<MusicSet> musicSets) {
        super(activity, false);
        this.setType = setType;
        this.musicSets = musicSets;
        initItems();
    }

    @Override
    protected void onItemClick(MenuItem2 menuItem) {
        dismiss();
        int id = menuItem.getId();
        if (id == R.string.shuffle_all) {
            // Shuffle ignores both setType and this list: it shuffles a songs set built from the
            // activity and passes null for the song list.
            PlayerManager.getInstance().shufflePlay(MusicSetUtil.createSongsSet(activity), null);
        } else if (id == R.string.sort_by) {
            // Only -5, -4, -8 and -6 have a sort popup; for any other setType the sort click does
            // nothing.
            ActivityListPopup<BaseActivity> popup = null;
            if (setType == -5) {
                popup = new AlbumSortPopup(activity);
            } else if (setType == -4) {
                popup = new ArtistSortPopup(activity);
            } else if (setType == -8) {
                popup = new GenreSortPopup(activity);
            } else if (setType == -6) {
                popup = new FolderSortPopup(activity);
            }
            if (popup != null) {
                // anchorView comes from the base popup, so the sort popup appears where this menu
                // was shown.
                popup.show(anchorView);
            }
        } else if (id == R.string.view_as) {
            // The view-mode menu also receives setType, and it opens on the same anchor.
            ActivityListPopup<BaseActivity> popup = new ViewModeMenu(activity, setType);
            popup.show(anchorView);
        } else if (id == R.string.select) {
            ActivityMusicSetEdit.start(activity, setType, musicSets, null, 0);
        } else if (id == R.string.equalizer) {
            AndroidUtil.start(activity, ActivityEqualizer.class);
        }
    }

    @Override
    protected List<MenuItem2> createItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(R.string.select));
        // Any other setType gets only the select item, and -6 gets no view-as entry.
        switch (setType) {
            case -5:
            case -4:
            case -8:
                items.add(MenuItem2.create(R.string.shuffle_all));
                items.add(MenuItem2.createWithArrow(R.string.view_as));
                items.add(MenuItem2.createWithArrow(R.string.sort_by));
                items.add(MenuItem2.create(R.string.equalizer));
                break;
            // Because -6 has no view-as item, the view_as branch in onItemClick can only be
            // reached for -5, -4 and -8.
            case -6: {
                items.add(MenuItem2.create(R.string.shuffle_all));
                items.add(MenuItem2.createWithArrow(R.string.sort_by));
                items.add(MenuItem2.create(R.string.equalizer));
            }
            break;
        }
        return items;
    }
}
