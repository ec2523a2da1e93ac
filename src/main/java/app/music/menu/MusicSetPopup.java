/*
 * Context menu for one music set, with play, play next, add to queue, tag editing, playlist,
 * artwork, hide folder, shortcut, share, rename and delete. createItems picks the rows from the
 * set's id: fixed negative ids and positive ids each get their own mix, and
 * MusicSetUtil.isSpecialSet decides tag editing. Rows that need the set's tracks go through
 * loadMusicsAsync, which reads them from EffectManager on a BackgroundTasks thread and then runs
 * the chosen action on the main thread through MainHandler. Rows that need a dialog store it and
 * show it once after the switch.
 */
package app.music.menu;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import java.util.ArrayList;
import java.util.List;

import app.config.HomeScreenShortcut;
import app.config.MusicSetUtil;
import app.config.MusicShareUtil;

import app.dialog.ArtworkDialog;
import app.dialog.CommonDialog;
import app.dialog.PlaylistDialogs;

import shortcut.PackageUtil;

import data.BackgroundTasks;
import data.EffectManager;

import player.PlayerManager;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import utils.MainHandler;
import util.MusicPredicate;
import util.ToastUtil;

public class MusicSetPopup extends popup.ActivityListPopup<BaseActivity> {
    /**
     * The set every row acts on; it must be set before initItems, because createItems reads its
     * id.
     */
    private MusicSet musicSet;

    public MusicSetPopup(BaseActivity activity, MusicSet musicSet) {
        super(activity, false);
        this.musicSet = musicSet;
        initItems();
    }

    /**
     * Only schedules the load; the callback runs later on the main thread, or never when the set
     * is empty.
     */
    private void loadMusicsAsync(final MusicPredicate<ArrayList<Music>> callback) {
        BackgroundTasks.execute(() -> loadMusics(callback));
    }

    private void loadMusics(MusicPredicate<ArrayList<Music>> callback) {
        // Runs on the background thread.
        final ArrayList<Music> musics = EffectManager.getInstance().getMusics(musicSet);
        // An empty set shows a toast and stops here, so the action is not called and nothing is
        // played, queued or shared.
        if (musics.isEmpty()) {
            ToastUtil.show(activity, R.string.list_is_empty);
            return;
        }
        // Posts to the main thread so the action runs there; the predicate's return value is
        // ignored.
        MainHandler.getInstance().post(() -> callback.test(musics));
    }

    @Override
    protected void onItemClick(popup.MenuItem2 item) {
        dismiss();
        // Assigned only by the rows that need the set's tracks, and used straight away by
        // loadMusicsAsync.
        MusicPredicate<ArrayList<Music>> musicAction;
        com.prisario.base.activity.BaseDialog dialog = null;
        switch (item.getId()) {
            case R.string.operation_play:
                musicAction = (ArrayList<Music> musics) -> {
                    // Starts playback at index 0 of the loaded list; the value 5 is passed as the
                    // third argument as playList requires.
                    PlayerManager.getInstance().playList(musics, 0, 5);
                    return true;
                };
                loadMusicsAsync(musicAction);
                break;
            case R.string.play_next:
                musicAction = (ArrayList<Music> musics) -> {
                    PlayerManager.getInstance().playNext(musics);
                    return true;
                };
                loadMusicsAsync(musicAction);
                break;
            case R.string.add_to_queue:
                musicAction = (ArrayList<Music> musics) -> {
                    PlayerManager.getInstance().addToQueue(musics);
                    return true;
                };
                loadMusicsAsync(musicAction);
                break;
            case R.string.edit_tags:
                ActivityEditTags.launch(activity, musicSet);
                break;
            case R.string.add_to_list:
                ActivityPlaylistSelect.launchWithSet(activity, musicSet);
                break;
            case R.string.delete:
            // Both delete labels open the same type 3 dialog; createItems adds list_delete for ids
            // above 1 and delete for -5, -6, -4 and -8, so at most one of them is shown.
            case R.string.list_delete:
                dialog = CommonDialog.createWithData(3, new app.presenter.DialogArgsBuilder().setMusicSet(musicSet));
                break;
            case R.string.list_rename:
                dialog = PlaylistDialogs.newInstance(musicSet, 1);
                break;
            case R.string.dlg_hide_folder:
                // Saving the hidden state, removing the folder's tracks from the queue and
                // notifying all happen in this order on a background thread, so listeners are told
                // only after both changes are made.
                BackgroundTasks.execute(new Runnable() {
                    @Override
                    public void run() {
                        EffectManager.getInstance().setFolderHidden(musicSet, true);
                        PlayerManager.getInstance().removeMusicsInFolder(musicSet.getPath());
                        PlayerManager.getInstance().notifyDataChanged();
                    }
                });
                break;
            case R.string.dlg_manage_artwork:
                dialog = ArtworkDialog.newInstance(ArtworkRequest.forMusicSet(musicSet));
                break;
            case R.string.add_to_home_screen:
                HomeScreenShortcut.addShortcut(activity, musicSet);
                break;
            case R.string.share_music:
                // Sharing sends the whole loaded list to shareMusics, even when it has a single
                // track.
                musicAction = (ArrayList<Music> list) -> share(list);
                loadMusicsAsync(musicAction);
                break;
        }
        if (dialog != null) {
            dialog.show(activity.getSupportFragmentManager(), null);
        }
    }

    /**
     * Returns true to match the predicate type.
     */
    private boolean share(ArrayList<Music> musics) {
        MusicShareUtil.shareMusics(activity, musics);
        return true;
    }

    @Override
    protected List<popup.MenuItem2> createItems() {
        List<popup.MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(popup.MenuItem2.create(R.string.operation_play));
        menuItems.add(popup.MenuItem2.create(R.string.play_next));
        menuItems.add(popup.MenuItem2.create(R.string.add_to_queue));

        // Rename, like list delete, is offered only for ids above 1.
        if (musicSet.getId() > 1) {
            menuItems.add(popup.MenuItem2.create(R.string.list_rename));
        }
        // Adding to a playlist is offered only for these seven negative ids, never for a positive
        // id.
        if (musicSet.getId() == -5 || musicSet.getId()
                == -6 || musicSet.getId() == -4
                || musicSet.getId() == -8 || musicSet.getId() == -3
                || musicSet.getId() == -2 || musicSet.getId() == -11) {
            menuItems.add(popup.MenuItem2.create(R.string.add_to_list));
        }

        if (MusicSetUtil.isSpecialSet(musicSet)) {
            menuItems.add(popup.MenuItem2.create(R.string.edit_tags));
        }

        // Artwork management is for four of the negative ids and for any id above 1.
        if (musicSet.getId() == -5 || musicSet.getId() == -6
                || musicSet.getId() == -4 || musicSet.getId() == -8 || musicSet.getId() > 1) {
            menuItems.add(popup.MenuItem2.create(R.string.dlg_manage_artwork));
        }

        if (musicSet.getId() == -6) {
            menuItems.add(popup.MenuItem2.create(R.string.dlg_hide_folder));
        }

        // The shortcut row needs one of these ids, including id 1, which the rename, artwork and
        // delete checks leave out, and also needs PackageUtil to report shortcut support.
        if ((musicSet.getId() == -5 || musicSet.getId()
                == -3
                || musicSet.getId() == -2 ||
                musicSet.getId() == -11
                || musicSet.getId() == -6 || musicSet.getId()
                == -4 || musicSet.getId() == -8 || musicSet.getId() >= 1)) {
            if (PackageUtil.isShortcutSupported(activity)) {
                menuItems.add(popup.MenuItem2.create(R.string.add_to_home_screen));
            }
        }

        // Share takes any positive id, so id 1 gets it, along with the four negative ids that also
        // get artwork and delete.
        if (musicSet.getId() == -5 || musicSet.getId() == -6
                || musicSet.getId() == -4 || musicSet.getId() == -8 || musicSet.getId() > 0) {
            menuItems.add(popup.MenuItem2.create(R.string.share_music));
        }

        if (musicSet.getId() > 1) {
            menuItems.add(popup.MenuItem2.create(R.string.list_delete));
        }
        if (musicSet.getId() == -5 || musicSet.getId() == -6
                || musicSet.getId() == -4 || musicSet.getId() == -8) {
            menuItems.add(popup.MenuItem2.create(R.string.delete));
        }
        return menuItems;
    }
}
