/*
 * Popup that lets the user pick list or grid for one page type. It builds a header and two
 * checkable items with the current mode checked. A click stores the chosen mode for that set type
 * and refreshes the main activity.
 */
package app.music.menu;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.config.PlayerPreferences;

import popup.ActivityListPopup;
import popup.MenuItem2;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * List or grid choice for the artist (-4), album (-5) and genre (-8) pages. The mode is kept per
 * set type in PlayerPreferences (0 list, 1 grid).
 */
public class ViewModeMenu extends ActivityListPopup<BaseActivity> {
    private int setType;

    public ViewModeMenu(BaseActivity activity, int setType) {
        // The second argument is false here; its meaning is not shown in this class.
        super(activity, false);
        this.setType = setType;
        // Called after setType is assigned, because createItems reads it.
        initItems();
    }

    @Override
    protected List<MenuItem2> createItems() {
        // Only 0 and 1 get a check mark; any other stored value leaves both items unchecked.
        int viewAs = PlayerPreferences.getInstance().getViewAs(setType);
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.createHeader(R.string.view_as));
        items.add(MenuItem2.createCheckable(R.string.view_as_list, viewAs == 0));
        items.add(MenuItem2.createCheckable(R.string.view_as_grid, viewAs == 1));
        return items;
    }

    @Override
    protected void onItemClick(MenuItem2 item) {
        // Dismissed on every click; the header or any other id just closes the popup.
        dismiss();
        int mode;
        if (item.getId() == R.string.view_as_list) {
            mode = 0;
        } else if (item.getId() == R.string.view_as_grid) {
            mode = 1;
        } else {
            return;
        }
        PlayerPreferences.getInstance().setViewAs(setType, mode);
        // Other activities keep showing the old layout until they rebuild on their own.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).refresh();
        }
    }
}
