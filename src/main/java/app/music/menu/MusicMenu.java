/*
 * Popup menu of actions for one song, shown within a given set. createItems builds the list from
 * the song's favorite state and the set's id. onItemClick dismisses the popup and then dispatches
 * on the clicked item's string resource id, sending the song to the player, a dialog, another
 * screen or the share helper.
 */
package app.music.menu;

import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import java.util.ArrayList;
import java.util.List;

import popup.ActivityListPopup;
import popup.MenuItem2;

import app.config.MusicShareUtil;
import app.dialog.ArtworkDialog;
import app.dialog.CommonDialog;
import app.dialog.DetailsDialog;
import app.presenter.DialogArgsBuilder;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import player.PlayerManager;
import util.ToastUtil;

public class MusicMenu extends ActivityListPopup<BaseActivity> {
    private Music music;
    private MusicSet musicSet;

    public MusicMenu(BaseActivity activity, Music music, MusicSet musicSet) {
        super(activity, false);
        this.music = music;
        this.musicSet = musicSet;
        // createItems reads both music and musicSet, so the constructor assigns them before
        // calling initItems.
        initItems();
    }

    @Override
    protected void onItemClick(MenuItem2 menuItem) {
        dismiss();
        // Item ids are the string resource ids used as labels, so each branch below matches a
        // label added in createItems.
        int id = menuItem.getId();
        if (id == R.string.play_next) {
            PlayerManager.getInstance().playNext(music);
        } else if (id == R.string.details) {
            DetailsDialog.newInstance(music, activity.getString(R.string.details)).show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.audio_editor_title) {
            ActivityAudioEditor.start(activity, music);
        } else if (id == R.string.edit_tags) {
            ActivityEditTags.start(activity, music);
        } else if (id == R.string.dlg_manage_artwork) {

            ArtworkDialog.newInstance(ArtworkRequest.forMusic(music)).show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.add_to_list) {
            ActivityPlaylistSelect.launchWithMusic(activity, music);
        } else if (id == R.string.add_to_queue) {
            PlayerManager.getInstance().addToQueue(music);
        } else if (id == R.string.add_to_favourite || id == R.string.music_unfavorite) {
            if (PlayerManager.getInstance().toggleFavorite(music)) {
                ToastUtil.show(activity, R.string.succeed);
            }
        } else if (id == R.string.delete) {
            // Dialog kind 1 receives only the song; kind 2 for remove also receives the set it is
            // shown in.
            CommonDialog.createWithData(1, new DialogArgsBuilder().setMusic(music))
                        .show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.remove) {
            CommonDialog.createWithData(2, new DialogArgsBuilder().setMusic(music).setMusicSet(musicSet))
                        .show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.dlg_share_music) {
            MusicShareUtil.shareMusic(activity, music);
        } else if (id == R.string.dlg_ringtone) {
            // The ringtone item opens dialog kind 6 with only the song.
            CommonDialog.createWithData(6, new DialogArgsBuilder().setMusic(music))
                        .show(activity.getSupportFragmentManager(), null);
        }
    }

    @Override
    protected List<MenuItem2> createItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(R.string.play_next));
        items.add(MenuItem2.create(R.string.add_to_queue));
        // The label follows the song's favorite state at the moment the items are built.
        int resId = !music.isFavorite() ? R.string.add_to_favourite : R.string.music_unfavorite;
        items.add(MenuItem2.create(resId));
        items.add(MenuItem2.create(R.string.add_to_list));

        items.add(MenuItem2.create(R.string.audio_editor_title));
        items.add(MenuItem2.create(R.string.dlg_ringtone));
        items.add(MenuItem2.create(R.string.dlg_manage_artwork));

        items.add(MenuItem2.create(R.string.edit_tags));
        items.add(MenuItem2.create(R.string.details));
        items.add(MenuItem2.create(R.string.dlg_share_music));
        // Set ids -11 and -2, and any positive id, get remove; every other id, including 0 and -1,
        // gets delete. For example, id 5 gives remove and id -5 gives delete.
        items.add(MenuItem2.create(musicSet.getId() == -11
                || musicSet.getId() == -2
                || musicSet.getId() > 0 ? R.string.remove : R.string.delete));
        return items;
    }
}
