/*
 * Final step after a successful rename and path update. It toasts success, writes the new name and
 * path into the LyricFile, then notifies open lyric screens among PlayerManager's listeners.
 */
package app.dialog;

import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLyricList;

import app.ui2.MusicEventListener;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import player.PlayerManager;
import util.ToastUtil;

class RenameRunnable implements Runnable {
    final RenameResultListener renameResultListener;

    RenameRunnable(RenameResultListener renameResultListener) {
        this.renameResultListener = renameResultListener;
    }

    @Override
    public void run() {
        ToastUtil.show(renameResultListener.renameClickListener.dialog.activity, R.string.rename_success);
        // The LyricFile is changed before the listeners are notified, so anything reading it
        // during notification sees the new path.
        renameResultListener.renameClickListener.lyricFile.setName(renameResultListener.file.getName());
        renameResultListener.renameClickListener.lyricFile.setPath(renameResultListener.file.getPath());
        // As in the delete flow, ActivityLyricList gets onLyricPathChanged, ActivityLrcBrowser
        // reloads and null entries are skipped.
        for (MusicEventListener listener : PlayerManager.getInstance().getListeners()) {
            if (listener != null) {
                if (listener instanceof ActivityLyricList) {
                    ((ActivityLyricList) listener).onLyricPathChanged(renameResultListener.renameClickListener.dialog.lyricFile.getPath(), renameResultListener.renameClickListener.lyricFile.getPath());
                } else if (listener instanceof ActivityLrcBrowser)
                    ((ActivityLrcBrowser) listener).reload();
            }
        }
    }
}
