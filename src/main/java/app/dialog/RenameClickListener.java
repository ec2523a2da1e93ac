/*
 * Handles OK in the rename box: it checks the typed name and starts renaming the lyric file. The
 * new file sits beside the old one with ".lrc" appended, so "song" becomes song.lrc in the same
 * parent folder.
 */
package app.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.prisario.music.entity.LyricFile;

import java.io.File;

import app.lyricfile.LyricFileManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import util.EditTextUtils;
import util.ToastUtil;

class RenameClickListener implements DialogInterface.OnClickListener {
    final EditText editText;
    final LyricFile lyricFile;
    final LyricFileOperationDialog dialog;

    RenameClickListener(LyricFileOperationDialog dialog, EditText editText, LyricFile lyricFile) {
        this.dialog = dialog;
        this.editText = editText;
        this.lyricFile = lyricFile;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        String newName = EditTextUtils.getText(editText, false);
        // An empty name returns before dismiss, so the box stays open for another try.
        if (TextUtils.isEmpty(newName)) {
            ToastUtil.show(dialog.activity, R.string.equalizer_edit_input_error);
            return;
        }
        dialogInterface.dismiss();
        File newFile = new File(lyricFile.getParent(), newName + ".lrc");
        // The box is already closed here, so a taken name only shows a toast and the user must
        // reopen rename.
        if (newFile.exists()) {
            ToastUtil.show(dialog.activity, R.string.name_exist);
            return;
        }
        LyricFileManager.rename(lyricFile, newFile.getAbsolutePath(), new RenameResultListener(this, newFile));
    }
}
