/*
 * Controllers that fill a CommonDialog for one mode and run its action when the user confirms.
 * create checks the payload and picks the subclass. attach fills the dialog. onConfirm reads the
 * delete-file toggle on the main thread and then runs the action on a background task. Back on the
 * main thread it dismisses the dialog and shows the returned toast. Actions that touch the play
 * queue or need the main thread post that part to MainHandler themselves.
 */
package app.presenter;

import android.app.Activity;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.config.RingtoneHelper;
import app.dialog.CommonDialog;
import app.fileop.FileOperation;
import data.BackgroundTasks;
import data.EffectManager;
import operation.MusicOperations;
import player.PlayerManager;
import result.OperationResult;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import task.OperationManager;
import task.OperationTask;
import util.ToastUtil;
import utils.MainHandler;

/**
 * Fills a CommonDialog for one mode and runs its action on confirm: 1 delete tracks, 2 remove
 * tracks from a set, 3 delete a set, 4 clear the play queue, 6 set a ringtone.
 */
public abstract class DialogController {

    /**
     * Shared by all subclasses and never replaced.
     */
    protected final DialogArgsBuilder data;
    /**
     * The attached dialog, or null after detach.
     */
    protected CommonDialog dialog;

    DialogController(DialogArgsBuilder data) {
        this.data = data;
    }

    /**
     * Null for an unknown mode or a missing payload.
     */
    public static DialogController create(int mode, DialogArgsBuilder data) {
        if (data == null) {
            return null;
        }
        switch (mode) {
            case 1:
                // Deleting or removing needs at least one track, taken from the list or the single
                // song.
                return tracks(data).isEmpty() ? null : new DeleteMusics(data);
            case 2:
                return tracks(data).isEmpty() || data.getMusicSet() == null ? null : new RemoveMusics(data);
            case 3:
                return data.getMusicSet() == null ? null : new DeleteSet(data);
            case 4:
                // Clearing the queue needs no payload beyond a non-null builder.
                return new ClearQueue(data);
            case 6:
                return data.getMusic() == null ? null : new Ringtone(data);
            default:
                return null;
        }
    }

    /**
     * A new list each call: a copy of musics when set, else the single song, else empty.
     */
    static List<Music> tracks(DialogArgsBuilder data) {
        List<Music> list = new ArrayList<>();
        if (data.getMusics() != null) {
            list.addAll(data.getMusics());
        } else if (data.getMusic() != null) {
            list.add(data.getMusic());
        }
        return list;
    }

    public void attach(CommonDialog dialog) {
        this.dialog = dialog;
        // The dialog is filled when it attaches, so its text follows the current payload.
        fill(dialog);
    }

    public void detach(CommonDialog dialog) {
        // Only the dialog that is attached can detach itself, so a stale dialog cannot clear a
        // newer one.
        if (this.dialog == dialog) {
            this.dialog = null;
        }
    }

    protected abstract void fill(CommonDialog dialog);

    /**
     * The action, off the main thread. Returns the toast text resource, 0 for none.
     */
    protected abstract int run(Activity activity, boolean deleteFile);

    public void onConfirm(final CommonDialog dialog) {
        final Activity activity = dialog.getHostActivity();
        // Read here on the main thread; a dialog without the icon always means false.
        final boolean deleteFile = dialog.getDeleteIcon() != null && dialog.getDeleteIcon().isSelected();
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                final int message = DialogController.this.run(activity, deleteFile);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog may have been removed while the action ran, and
                        // dismissAllowingStateLoss avoids failing after its state was saved.
                        if (dialog.isAdded()) {
                            dialog.dismissAllowingStateLoss();
                        }
                        // A null host activity skips the toast, and so does a 0 message.
                        if (message != 0 && activity != null) {
                            ToastUtil.show(activity, message);
                        }
                    }
                });
            }
        });
    }

    private static String setName(Activity activity, MusicSet set) {
        // A set without a name is shown with the list_delete string in its place.
        return set.getName() != null ? set.getName() : activity.getString(R.string.list_delete);
    }

    private static class DeleteMusics extends DialogController {
        DeleteMusics(DialogArgsBuilder data) {
            super(data);
        }

        @Override
        protected void fill(CommonDialog dialog) {
            List<Music> list = tracks(data);
            // Example: three tracks get the plural title and a message with the count 3; one track
            // gets the singular title and its name.
            dialog.setTitle(list.size() > 1 ? R.string.delete_musics : R.string.delete);
            if (list.size() == 1) {
                dialog.setMessage(dialog.getHostActivity().getString(R.string.dialog_delete_music_msg, list.get(0).getTitle()));
            } else {
                dialog.setMessage(dialog.getHostActivity().getString(R.string.dialog_delete_musics_msg, list.size()));
            }
            dialog.setOkText(R.string.delete);
            // Only this mode shows the extra layout, so the delete-file toggle matters only here.
            dialog.setExtraLayoutVisible(true);
        }

        @Override
        protected int run(Activity activity, boolean deleteFile) {
            List<Music> list = tracks(data);
            // Deleted tracks go to the recycle bin (state 0); with the file, state 2.
            long now = System.currentTimeMillis();
            for (Music music : list) {
                // Without the file: state 0 and the time of deletion; with the file: state 2 and
                // time 0.
                music.setDeleteState(deleteFile ? 2 : 0);
                music.setDeleteTime(deleteFile ? 0 : now);
            }
            // Stored before any file is touched, so the tracks leave the library even if a file
            // delete fails.
            EffectManager.getInstance().updateMusics(list);
            if (deleteFile) {
                // Both callbacks are empty, so the toast reports success whatever the file
                // operations return.
                MusicOperations.execute(list, new FileOperation.OperationCallback() {
                }, new OperationManager.OperationEndListener() {
                    @Override
                    public void onResult(List<OperationTask<? extends OperationResult>> all, int successCount) {
                    }
                });
            }
            PlayerManager.getInstance().notifyDataChanged();
            return R.string.delete_success;
        }
    }

    private static class RemoveMusics extends DialogController {
        RemoveMusics(DialogArgsBuilder data) {
            super(data);
        }

        @Override
        protected void fill(CommonDialog dialog) {
            Activity activity = dialog.getHostActivity();
            dialog.setTitle(R.string.remove_from_list);
            dialog.setMessage(activity.getString(R.string.dialog_remove_musics_msg, tracks(data).size(),
                    setName(activity, data.getMusicSet())));
            dialog.setOkText(R.string.remove);
        }

        @Override
        protected int run(Activity activity, boolean deleteFile) {
            final List<Music> list = tracks(data);
            MusicSet set = data.getMusicSet();
            // Set -9 is the play queue, changed only on the main thread.
            if (set.getId() == -9) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        for (Music music : list) {
                            PlayerManager.getInstance().removeFromQueue(music);
                        }
                    }
                });
            } else if (set.getId() == 1) {
                for (Music music : list) {
                    if (music.isFavorite()) {
                        PlayerManager.getInstance().toggleFavorite(music);
                    }
                }
            } else {
                // Other sets are rewritten with the remaining tracks in their order; removeAll
                // matches tracks by Music.equals.
                List<Music> remaining = EffectManager.getInstance().getMusics(set);
                remaining.removeAll(list);
                EffectManager.getInstance().saveMusicOrder(remaining, set.getId());
                PlayerManager.getInstance().notifyDataChanged();
            }
            return R.string.dialog_remove_success;
        }
    }

    private static class DeleteSet extends DialogController {
        DeleteSet(DialogArgsBuilder data) {
            super(data);
        }

        @Override
        protected void fill(CommonDialog dialog) {
            Activity activity = dialog.getHostActivity();
            dialog.setTitle(R.string.list_delete);
            dialog.setMessage(activity.getString(R.string.dialog_delete_set_msg, setName(activity, data.getMusicSet())));
            dialog.setOkText(R.string.delete);
        }

        @Override
        protected int run(Activity activity, boolean deleteFile) {
            MusicSet set = data.getMusicSet();
            // An album, artist, folder or genre: its songs are deleted as songs are, to the bin.
            if (set.getId() < 0) {
                return new DeleteMusics(new DialogArgsBuilder().setMusics(EffectManager.getInstance().getMusics(set)))
                        .run(activity, deleteFile);
            }
            // Sets with id 0 or more are removed as a whole.
            EffectManager.getInstance().deleteMusicSet(set);
            PlayerManager.getInstance().notifyDataChanged();
            return R.string.delete_success;
        }
    }

    private static class ClearQueue extends DialogController {
        ClearQueue(DialogArgsBuilder data) {
            super(data);
        }

        @Override
        protected void fill(CommonDialog dialog) {
            dialog.setTitle(R.string.clear);
            dialog.setMessage(R.string.dialog_clear_queue_msg);
            dialog.setOkText(R.string.clear);
        }

        @Override
        protected int run(Activity activity, boolean deleteFile) {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Every other track first, then the current one, so playback stops only once.
                    PlayerManager manager = PlayerManager.getInstance();
                    // Counting down keeps the indices of the tracks not yet visited valid while
                    // items are removed.
                    int current = manager.getCurrentIndex();
                    for (int i = manager.getQueueSize() - 1; i >= 0; i--) {
                        if (i != current) {
                            manager.removeAt(i);
                        }
                    }
                    // Example: a queue of four with current index 1 removes 3, 2 and 0, leaving
                    // the current track at 0, which is removed last.
                    if (manager.getQueueSize() > 0) {
                        manager.removeAt(0);
                    }
                }
            });
            // Returned at once, before the posted removal has run.
            return R.string.dialog_clear_success;
        }
    }

    private static class Ringtone extends DialogController {
        Ringtone(DialogArgsBuilder data) {
            super(data);
        }

        @Override
        protected void fill(CommonDialog dialog) {
            dialog.setTitle(R.string.dlg_ringtone);
            dialog.setMessage(dialog.getHostActivity().getString(R.string.dialog_ringtone_msg, data.getMusic().getTitle()));
            dialog.setOkText(R.string.ok);
        }

        @Override
        protected int run(final Activity activity, boolean deleteFile) {
            // It may open the system write-settings screen, so it runs on the main thread.
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    RingtoneHelper.setAsRingtone(activity, data.getMusic());
                }
            });
            // 0 means no toast; the ringtone helper gives its own feedback.
            return 0;
        }
    }
}
