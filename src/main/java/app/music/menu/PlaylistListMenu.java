/*
 * Popup menu for the playlist list screen, with a fixed set of seven items. Each click dismisses
 * the popup, then opens an action: creating a list, multi-selecting the given sets, sorting,
 * backing up or restoring playlists, deleting empty playlists, or opening the equalizer. Backup
 * and empty-list deletion run as background tasks and report their outcome by toast.
 */
package app.music.menu;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import popup.ActivityListPopup;
import popup.MenuItem2;

import app.dialog.PlaylistDialogs;
import app.dialog.RecoveryListDialog;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import app.backup.BackupUtil;
import player.PlayerManager;
import data.BackgroundTasks;
import data.EffectManager;
import util.ToastUtil;

public class PlaylistListMenu extends ActivityListPopup<BaseActivity> {
    private List<MusicSet> musicSets;

    public PlaylistListMenu(BaseActivity activity, List<MusicSet> musicSets) {
        super(activity, false);
        this.musicSets = musicSets;
        initItems();
    }

    @Override
    protected void onItemClick(MenuItem2 menuItem) {
        dismiss();
        int id = menuItem.getId();
        if (id == R.string.list_new) {
            PlaylistDialogs.newInstance(0)
                    .show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.select) {
            ActivityPlaylistEdit.launchWithSets(activity, musicSets);
        } else if (id == R.string.list_backup) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // When BackupUtil is busy, && short-circuits: backup is never called and the
                    // toast reports failure.
                    boolean success = !BackupUtil.isBusy() && BackupUtil.backup(activity.getApplicationContext());
                    ToastUtil.show(activity, success ? R.string.list_backup_succeed : R.string.list_backup_failed);
                }
            };
            BackgroundTasks.execute(runnable);
        } else if (id == R.string.list_recovery) {
            RecoveryListDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.list_delete_empty) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    boolean deleteSome = false;
                    // The playlists are fetched again from EffectManager with false; this local
                    // list shadows the field set at construction.
                    List<MusicSet> musicSets = EffectManager.getInstance().getPlaylistSets(false);
                    for (MusicSet musicSet : musicSets) {
                        // Only ids above 1 are eligible, so an empty set with id 7 is deleted
                        // while an empty set with id 1 is kept.
                        if (musicSet.getId() > 1 && musicSet.getMusicCount() == 0) {
                            EffectManager.getInstance().deleteMusicSet(musicSet);
                            deleteSome = true;
                        }
                    }
                    // One notifyDataChanged after the loop covers every deletion; when nothing
                    // matched, the failure toast is shown instead.
                    if (deleteSome) {
                        ToastUtil.show(activity, R.string.delete_success);
                        PlayerManager.getInstance().notifyDataChanged();
                    } else {
                        ToastUtil.show(activity, R.string.list_delete_empty_failed);
                    }
                }
            };
            BackgroundTasks.execute(runnable);
        } else if (id == R.string.sort_by) {
            // The sort popup opens on the same anchor view this menu was shown from.
            new PlaylistSortPopup(activity).show(anchorView);
        } else if (id == R.string.equalizer) {
            AndroidUtil.start(activity, ActivityEqualizer.class);
        }
    }

    @Override
    protected List<MenuItem2> createItems() {

        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(R.string.select));
        items.add(MenuItem2.createWithArrow(R.string.sort_by));
        items.add(MenuItem2.create(R.string.list_new));
        items.add(MenuItem2.create(R.string.list_backup));
        items.add(MenuItem2.create(R.string.list_recovery));
        items.add(MenuItem2.create(R.string.list_delete_empty));
        items.add(MenuItem2.create(R.string.equalizer));
        return items;
    }
}
