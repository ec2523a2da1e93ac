/*
 * Context menu for a single track, giving favorite toggling, adding to a playlist, removing from
 * the queue, sharing, setting it as a ringtone, deleting and showing details. createItems builds
 * the rows, and the favorite row's label follows the track's current favorite state. onItemClick
 * either acts at once through PlayerManager, an activity launcher or MusicShareUtil, or builds a
 * dialog that is shown once after the switch.
 */
package app.music.menu;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import app.config.MusicShareUtil;

import app.dialog.CommonDialog;
import app.dialog.DetailsDialog;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import util.ToastUtil;

public class MusicPopup extends popup.ActivityListPopup<BaseActivity> {
    /**
     * The track every action works on, set before initItems runs so createItems can read its
     * favorite state.
     */
    private Music music;

    public MusicPopup(BaseActivity activity, Music music) {
        super(activity, false);
        this.music = music;
        initItems();
    }

    @Override
    protected void onItemClick(popup.MenuItem2 item) {
        dismiss();
        // Filled only by the delete, details and ringtone rows; every other row acts directly and
        // leaves it null.
        com.prisario.base.activity.BaseDialog dialog = null;
        switch (item.getId()) {
            // Only one of these two labels is ever built, as chosen by isFavorite, and both go
            // through the same toggle.
            case R.string.music_unfavorite:
            case R.string.add_to_favourite:
                // The success toast appears only when toggleFavorite returns true; otherwise
                // nothing is shown.
                if (player.PlayerManager.getInstance().toggleFavorite(music)) {
                    ToastUtil.show(activity, R.string.succeed);
                }
                break;
            case R.string.add_to_list:
                ActivityPlaylistSelect.launchWithMusic(activity, music);
                break;
            case R.string.remove_from_queue:
                player.PlayerManager.getInstance().removeFromQueue(music);
                break;
            case R.string.delete:
                // Confirmation dialog of type 1 built with the track as its argument, shown below
                // after the switch.
                dialog = CommonDialog.createWithData(1,
                        new app.presenter.DialogArgsBuilder().setMusic(music));
                break;
            case R.string.dlg_share_music:
                MusicShareUtil.shareMusic(activity, music);
                break;
            case R.string.details:
                dialog = DetailsDialog.newInstance(music, activity.getString(R.string.details));
                break;
            case R.string.dlg_ringtone:
                // Same dialog class as delete but with type 6, again carrying only the track.
                dialog = CommonDialog.createWithData(6,
                        new app.presenter.DialogArgsBuilder().setMusic(music));
                break;
        }
        // Shown through the activity's fragment manager after dismiss has run, so the popup is
        // closed before the dialog shows.
        if (dialog != null) {
            dialog.show(activity.getSupportFragmentManager(), null);
        }
    }

    @Override
    protected List<popup.MenuItem2> createItems() {
        List<popup.MenuItem2> menus = new ArrayList<>();
        // The label shows the action that applies now: unfavorite for a favorite track, add for
        // any other.
        menus.add(popup.MenuItem2.create(music.isFavorite() ? R.string.music_unfavorite : R.string.add_to_favourite));
        menus.add(popup.MenuItem2.create(R.string.add_to_list));
        menus.add(popup.MenuItem2.create(R.string.remove_from_queue));
        menus.add(popup.MenuItem2.create(R.string.dlg_share_music));
        menus.add(popup.MenuItem2.create(R.string.dlg_ringtone));
        menus.add(popup.MenuItem2.create(R.string.delete));
        menus.add(popup.MenuItem2.create(R.string.details));
        return menus;
    }
}
