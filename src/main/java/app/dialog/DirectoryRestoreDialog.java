/*
 * Offers to restore a music entry, titled with its file name, whose state decides which restore
 * runs. When the state is not 1, the message is the delete tip, a delete button is wired, and
 * restore resets the entry's delete fields and saves it. When the state is 1, the delete button is
 * hidden and restore unhides the folder that contains the file. Delete and restore share one guard
 * flag, so at most one of them runs per dialog instance. Delete opens CommonDialog in mode 1 with
 * the music and a songs set.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.ui2.ThemedActivityDialog;

import java.io.File;

import app.config.MusicSetUtil;
import data.EffectManager;
import executor.TaskExecutor;
import player.PlayerManager;
import app.presenter.DialogArgsBuilder;
import theme.ThemeConfig;
import util.DensityUtils;
import util.DrawableUtil;
import app.util.MusicSetIdUtil;
import util.ViewUtils;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

public class DirectoryRestoreDialog extends ThemedActivityDialog implements View.OnClickListener {

    /**
     * Read from the arguments in onCreateView; every action below depends on it being set there
     * first.
     */
    private Music music;
    /**
     * Set by the first delete or restore tap so repeated taps before dismissal take no second
     * action.
     */
    private boolean actionTaken;

    private void showDeleteDialog() {
        // The payload reaches the new dialog through createWithData's shared storage, not through
        // this dialog's arguments.
        CommonDialog.createWithData(1, new DialogArgsBuilder().setMusic(music).setMusicSet(MusicSetUtil.createSongsSet(activity))).show(activity.getSupportFragmentManager(), null);
    }

    private void restoreDirectory() {
        // The update runs on the task executor, off the UI thread; notifyDataChanged runs after
        // either branch so listeners see the change.
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Same state test as onCreateView, so the action matches the message the user saw.
                if (music.getState() != 1) {
                    music.setDeleteState(1);
                    music.setDeleteTime(0);
                    EffectManager.getInstance().updateMusic(music, false);
                } else {
                    // A set object carries only the containing directory of the song's path, which
                    // is what setFolderHidden receives.
                    MusicSet set = new MusicSet(-14);
                    set.setPath(MusicSetIdUtil.getDirectory(music.getPath()));
                    EffectManager.getInstance().setFolderHidden(set, false);
                }
                PlayerManager.getInstance().notifyDataChanged();
            }
        });
    }

    public static DirectoryRestoreDialog createWithMusic(Music music) {
        DirectoryRestoreDialog dialog = new DirectoryRestoreDialog();
        Bundle args = new Bundle();
        args.putParcelable("Music", music);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public boolean applyThemeToView(ThemeConfig theme, Object key, View view) {
        if ("directoryButton".equals(key)) {
            int radius = DensityUtils.dp2px(view.getContext(), 48);
            // Pill-shaped selector: radius of 48dp with the theme colour and a translucent white
            // overlay.
            ViewUtils.setBackground(view, DrawableUtil.createSelector(theme.getThemeColor(), 0x22FFFFFF, radius));
            return true;
        } else if ("dialogClose".equals(key)) {
            // Close icon tint is half-transparent black on light dialogs and half-transparent
            // white on dark ones.
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.isDialogLight() ? 0x80000000 : 0x80FFFFFF));
            ViewUtils.setBackground(view, DrawableUtil.createRippleDrawable(0, theme.getRippleColor()));
            return true;
        }
        return super.applyThemeToView(theme, key, view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_directory_delete) {
            if (actionTaken) {
                return;
            }
            actionTaken = true;
            // Dismiss comes before the follow-up action, so the restore dialog is gone before the
            // delete dialog appears.
            dismiss();
            showDeleteDialog();
            return;
        } else if (v.getId() == R.id.dialog_directory_restore) {
            if (actionTaken) {
                return;
            }
            actionTaken = true;
            dismiss();
            restoreDirectory();
            return;
        } else if (v.getId() == R.id.dialog_close) {
            dismiss();
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires arguments from createWithMusic; the music must have a path for the title's File
        // name.
        music = getArguments().getParcelable("Music");
        View root = inflater.inflate(R.layout.dialog_directory_restore, null);
        TextView title = root.findViewById(R.id.dialog_title);
        title.setText(new File(music.getPath()).getName());
        TextView messageView = root.findViewById(R.id.dialog_message);
        if (music.getState() != 1) {
            messageView.setText(R.string.directory_delete_tip);
            root.findViewById(R.id.dialog_directory_delete).setOnClickListener(this);
        } else {
            messageView.setText(R.string.directory_hidden_tip);
            // With state 1 the delete button gets no listener and is removed from the layout, so
            // only restore and close remain.
            root.findViewById(R.id.dialog_directory_delete).setVisibility(View.GONE);
        }
        root.findViewById(R.id.dialog_directory_restore).setOnClickListener(this);
        root.findViewById(R.id.dialog_close).setOnClickListener(this);
        return root;
    }
}
