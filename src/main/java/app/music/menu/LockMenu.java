/*
 * Two-item popup menu for the lock screen activity. One item opens the lock dialog. The other
 * shows the exit dialog and hands it a callback that starts a cleanup task. The popup is dismissed
 * before either action.
 */
package app.music.menu;

import com.prisario.music.activity.LockActivity;

import java.util.ArrayList;
import java.util.List;

import popup.ActivityListPopup;
import popup.MenuItem2;

import app.config.ActivityUtil;
import lockdialog.LockDialogs;
import app.helper.LockCleanupTask;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

public class LockMenu extends ActivityListPopup<LockActivity> {
    public LockMenu(LockActivity activity) {
        super(activity, true);
    }
    @Override
    protected void onItemClick(MenuItem2 menuItem) {
        dismiss();
        int id = menuItem.getId();
        if (id == R.string.adv_quit) {
            ActivityUtil.showExitDialog(activity, new Runnable() {
                @Override
                public void run() {
                    // The cleanup task is started from the callback given to the exit dialog, not
                    // directly on the menu click.
                    new LockCleanupTask().execute();
                }
            });
        } else if (id == R.string.lock_dialog_title) {
            LockDialogs.show(activity);
        }
    }
    @Override
    protected List<MenuItem2> createItems() {
        List<MenuItem2> items = new ArrayList<>(2);
        items.add(MenuItem2.create(R.string.lock_dialog_title));
        items.add(MenuItem2.create(R.string.adv_quit));
        return items;
    }
}
