/*
 * Shows one text field for naming a playlist: with no set, or mode 0, it creates a playlist; with
 * a set and mode 1 it renames that set. newInstance stores the mode and set in the fragment
 * arguments, and onCreateView reads them back before building the title, field and buttons. On OK,
 * onConfirm checks the name on the main thread and dismisses the dialog. It then does the
 * duplicate check and the write on a TaskExecutor thread, and posts the refresh, events and toasts
 * back to the main thread through MainHandler.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import app.event.PlaylistChangedEvent;
import app.ui2.ThemedActivityDialog;

import data.EffectManager;

import event.MusicSetChangedEvent;

import executor.TaskExecutor;

import player.PlayerManager;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import util.KeyboardHelper;
import util.ToastUtil;
import utils.MainHandler;

/**
 * Name dialog for playlists: mode 0 creates a new playlist, mode 1 renames the given one.
 */
public class PlaylistDialogs extends ThemedActivityDialog {
    /**
     * Built in onCreateView and read by onConfirm, so a confirm is only valid after the view
     * exists.
     */
    private EditText editText;
    private MusicSet musicSet;
    /**
     * 0 creates and 1 renames; onCreateView forces 0 when no set was passed, so mode 1 always has
     * a non-null musicSet.
     */
    private int mode;

    public static PlaylistDialogs newInstance(int mode) {
        // A create dialog needs no set, so null is stored under "set".
        return newInstance(null, mode);
    }

    public static PlaylistDialogs newInstance(MusicSet set, int mode) {
        PlaylistDialogs dialog = new PlaylistDialogs();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        // The set travels in the arguments, so it can be read back through getArguments when the
        // fragment is recreated.
        args.putParcelable("set", set);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected int getSoftInputMode() {
        // ADJUST_RESIZE keeps the buttons above the keyboard, which STATE_VISIBLE opens as the
        // dialog appears.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Missing arguments fall back to create mode.
        mode = args == null ? 0 : args.getInt("mode");
        musicSet = args == null ? null : (MusicSet) args.getParcelable("set");
        if (musicSet == null) {
            // A rename request without a set would have nothing to rename, so it becomes a create.
            mode = 0;
        }
        View v = inflater.inflate(R.layout.dialog_g1_base, container, false);
        ((TextView) v.findViewById(R.id.g1_dialog_title)).setText(mode == 1 ? R.string.rename : R.string.list_new);
        LinearLayout content = v.findViewById(R.id.g1_dialog_content);
        editText = (EditText) inflater.inflate(R.layout.item_g1_dialog_edit, content, false);
        content.addView(editText);
        if (mode == 1) {
            editText.setText(musicSet.getName());
            // Selecting the old name lets the first keystroke replace it.
            editText.selectAll();
        }
        KeyboardHelper.showKeyboard(editText, inflater.getContext());

        TextView cancel = v.findViewById(R.id.g1_dialog_cancel);
        cancel.setText(R.string.cancel);
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(view -> {
            KeyboardHelper.hideKeyboard(editText, view.getContext());
            dismiss();
        });
        TextView ok = v.findViewById(R.id.g1_dialog_ok);
        ok.setText(R.string.ok);
        ok.setVisibility(View.VISIBLE);
        ok.setOnClickListener(view -> onConfirm());
        return v;
    }

    private void onConfirm() {
        // Toasts use the application context because they may be shown after the dialog is
        // dismissed and the worker has finished.
        final Context context = activity.getApplicationContext();
        final String name = editText.getText().toString().trim();
        // Only leading and trailing spaces are trimmed, so a name of only spaces is rejected here.
        if (name.isEmpty()) {
            ToastUtil.show(context, R.string.playlist_name_empty);
            return;
        }
        // An unchanged name just closes the dialog. Without this step, the duplicate check below
        // would find the set's own name and show the "exists" toast.
        if (mode == 1 && name.equals(musicSet.getName())) {
            dismiss();
            return;
        }
        // The fields are copied into locals before dismiss, and both lambdas use only these
        // copies.
        final MusicSet target = musicSet;
        final int currentMode = mode;
        final BaseActivity host = activity;
        KeyboardHelper.hideKeyboard(editText, context);
        dismiss();
        TaskExecutor.getExecutor().execute(() -> {
            EffectManager manager = EffectManager.getInstance();
            // The duplicate check and the write run on the executor thread, so a name taken after
            // the dialog closed is still caught. The toast must be posted to the main thread.
            if (manager.hasPlaylistNamed(name)) {
                MainHandler.getInstance().post(() -> ToastUtil.show(context, R.string.playlist_name_exists));
                return;
            }
            final MusicSet oldSet;
            final MusicSet newSet;
            final boolean renamed;
            if (currentMode == 1) {
                // The snapshot is taken before renamePlaylist receives target, so the event's old
                // set keeps the previous id, name and count even if target is changed.
                oldSet = new MusicSet(target.getId(), target.getName(), target.getMusicCount());
                renamed = manager.renamePlaylist(target, name);
                newSet = target;
            } else {
                oldSet = null;
                renamed = false;
                // renamed stays false for a create; the posted block takes the create branch
                // because oldSet is null.
                newSet = manager.createPlaylist(name);
            }
            MainHandler.getInstance().post(() -> {
                // Runs on the main thread after the write, so listeners reload data that already
                // holds the new or renamed playlist.
                PlayerManager.getInstance().notifyDataChanged();
                PlayerManager.getInstance().postEvent(new PlaylistChangedEvent());
                if (oldSet != null) {
                    PlayerManager.getInstance().postEvent(new MusicSetChangedEvent(oldSet, newSet));
                    // The result toast depends on what renamePlaylist returned; the change event
                    // is posted either way.
                    ToastUtil.show(context, renamed ? R.string.rename_success : R.string.g1_failed);
                } else {
                    ToastUtil.show(context, R.string.playlist_created);
                    // Created from the picker's header: the new playlist is listed and ticked.
                    if (host instanceof ActivityPlaylistSelect) {
                        ((ActivityPlaylistSelect) host).addSelectedSet(newSet);
                        // reloadData runs after addSelectedSet, so the reloaded list already shows
                        // the new set as selected.
                        host.reloadData();
                    }
                }
            });
        });
    }
}
