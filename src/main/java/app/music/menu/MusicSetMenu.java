/*
 * Popup menu of actions for a single music set. createItems picks items from the set's id, from
 * whether the device supports shortcuts and from a clear subtitle supplied by MusicShareUtil.
 * onItemClick dismisses the popup and handles the chosen label. Actions that need the set's songs
 * load them through EffectManager in a background task, then post the follow-up through
 * MainHandler before calling the player or showing toasts. Clear works the same way, wrapped in a
 * wait dialog.
 */
package app.music.menu;

import android.text.TextUtils;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import popup.ActivityListPopup;
import popup.MenuItem2;

import app.config.HomeScreenShortcut;
import app.config.MusicShareUtil;
import app.dialog.ArtworkDialog;
import app.dialog.PlaylistDialogs;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import player.PlayerManager;
import data.BackgroundTasks;
import data.EffectManager;
import loading.WaitDialogs;
import dialog.DialogDismisser;
import utils.FeatureUtil;
import utils.MainHandler;
import util.ToastUtil;
import shortcut.PackageUtil;

public class MusicSetMenu extends ActivityListPopup<BaseActivity> {
    private MusicSet musicSet;

    public MusicSetMenu(BaseActivity activity, MusicSet musicSet) {
        super(activity, false);
        this.musicSet = musicSet;
        initItems();
    }

    @Override
    protected void onItemClick(MenuItem2 menuItem) {
        dismiss();
        int id = menuItem.getId();
        if (id == R.string.shuffle_all) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Songs load inside the background task; the list is final so the posted
                    // runnable can capture it.
                    final ArrayList<Music> musics = EffectManager.getInstance().getMusics(musicSet);
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // shufflePlay receives both the set and the songs just loaded for it.
                            PlayerManager.getInstance().shufflePlay(musicSet, musics);
                        }
                    });
                }
            };
            BackgroundTasks.execute(runnable);
        } else if (id == R.string.play_next) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    final ArrayList<Music> musics = EffectManager.getInstance().getMusics(musicSet);
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            PlayerManager.getInstance().playNext(musics);
                        }
                    });
                }
            };
            BackgroundTasks.execute(runnable);
        } else if (id == R.string.add_songs) {
            ActivityMusicSelect.start(activity, musicSet);
        } else if (id == R.string.sort_by) {
            // The sort popup opens on the same anchor view this menu was shown from.
            new MusicSetSortPopup(activity, musicSet).show(anchorView);
        } else if (id == R.string.rename) {
            // Mode 1 of the playlist dialog is used here for rename, whereas PlaylistListMenu
            // passes 0 for a new list.
            PlaylistDialogs.newInstance(musicSet, 1)
                    .show(activity.getSupportFragmentManager(), null);

        } else if (id == R.string.add_to_queue) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    final ArrayList<Music> musics = EffectManager.getInstance().getMusics(musicSet);
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // The empty check reads the set's stored count, but the toast reports
                            // the loaded list's size; with 3 songs loaded, the message is
                            // formatted with 3.
                            if (musicSet.getMusicCount() == 0) {
                                ToastUtil.show(activity, R.string.list_is_empty);
                            } else {
                                ToastUtil.show(activity, activity.getString(R.string.enqueue_msg_count, musics.size()));
                                PlayerManager.getInstance().addToQueue(musics);
                            }

                        }
                    });
                }
            };
            BackgroundTasks.execute(runnable);
        } else if (id == R.string.add_to_list) {
            // An empty set stops here with a toast before FeatureUtil.isClickAllowed is checked
            // and before any screen opens.
            if (musicSet.getMusicCount() == 0) {
                ToastUtil.show(activity, R.string.list_is_empty);
                return;
            }
            if (FeatureUtil.isClickAllowed()) {
                ActivityPlaylistSelect.launchWithSet(activity, musicSet);
            }
        } else if (id == R.string.clear) {
            if (musicSet.getMusicCount() == 0) {
                ToastUtil.show(activity, R.string.list_is_empty);
                return;
            }
            // The wait dialog is shown before the background clear starts and is dismissed in the
            // posted runnable after clearMusicSet returns.
            WaitDialogs.show(activity, activity.getString(R.string.common_waiting));
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    EffectManager.getInstance().clearMusicSet(musicSet);
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            DialogDismisser.dismiss();
                            // For set id 1, the player's playing state is cleared with false;
                            // every other set only triggers notifyDataChanged.
                            if (musicSet.getId() == 1) {
                                PlayerManager.getInstance().clearPlaying(false);
                            } else {
                                PlayerManager.getInstance().notifyDataChanged();
                            }
                        }
                    });
                }
            };
            BackgroundTasks.execute(runnable);
        } else if (id == R.string.add_to_home_screen) {
            HomeScreenShortcut.addShortcut(activity, musicSet);
        } else if (id == R.string.dlg_manage_artwork) {
            ArtworkDialog.newInstance(ArtworkRequest.forMusicSet(musicSet)).show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.equalizer) {
            AndroidUtil.start(activity, ActivityEqualizer.class);
        } else if (id == R.string.select) {
            // A null or empty set shows the empty toast instead of opening the edit screen.
            if (musicSet == null || musicSet.getMusicCount() == 0) {
                ToastUtil.show(activity, R.string.list_is_empty);
            } else {
                ActivityEdit.start(activity, musicSet, null, 0);
            }
        }
    }

    @Override
    protected List<MenuItem2> createItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(R.string.select));
        items.add(MenuItem2.create(R.string.shuffle_all));
        // canPlay is false only for set id -1, which then gets neither play next nor the home
        // screen item.
        boolean canPlay = musicSet.getId() != -1;
        if (canPlay) {
            items.add(MenuItem2.create(R.string.play_next));
        }
        // Add songs appears for ids 1 and above; sort appears for every id except -2 and -11.
        if (musicSet.getId() >= 1) {
            items.add(MenuItem2.create(R.string.add_songs));
        }
        if (musicSet.getId() != -2 && musicSet.getId() != -11) {
            items.add(MenuItem2.createWithArrow(R.string.sort_by));
        }

        // Rename is offered for -5, -4, -8 and ids above 1, so id 1 gets no rename. Artwork is
        // offered for -5, -4, -8 and -6.
        if (musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8 || musicSet.getId() > 1) {
            items.add(MenuItem2.create(R.string.rename));
        }
        if (musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8 || musicSet.getId() == -6) {
            items.add(MenuItem2.create(R.string.dlg_manage_artwork));
        }
        // Queue and add-to-list share the same -1 exclusion as play next.
        if (musicSet.getId() != -1) {
            items.add(MenuItem2.create(R.string.add_to_queue));
        }
        if (musicSet.getId() != -1) {
            items.add(MenuItem2.create(R.string.add_to_list));
        }
        if (canPlay && PackageUtil.isShortcutSupported(activity)) {
            items.add(MenuItem2.create(R.string.add_to_home_screen));
        }
        // Clear is added only when MusicShareUtil returns non-empty text for this set, and that
        // text becomes the item's subtitle.
        String subtitle = MusicShareUtil.getClearText(activity, musicSet);
        if (!TextUtils.isEmpty(subtitle)) {
            items.add(MenuItem2.create(R.string.clear).setSubtitle(subtitle));
        }
        // Equalizer is added last for every set.
        items.add(MenuItem2.create(R.string.equalizer));
        return items;
    }
}
