/*
 * Receives the result of a lyric file rename. When the result is above zero it calls
 * LyricBinder.updatePath with the LyricFile's old path and the new file's path, with
 * RenameRunnable as the step that runs afterward; otherwise nothing happens.
 */
package app.dialog;

import java.io.File;
import java.util.List;

import app.lyric.LyricBinder;
import app.fileop.FileOperation;
import app.fileop.OperationItem;
import app.media.MediaItem;

class RenameResultListener extends FileOperation.OperationCallback {
    final RenameClickListener renameClickListener;
    final File file;

    RenameResultListener(RenameClickListener renameClickListener, File file) {
        this.renameClickListener = renameClickListener;
        this.file = file;
    }

    @Override
    public void onResult(List<OperationItem<? extends MediaItem>> succeed, int result) {
        if (result > 0) {
            LyricBinder.updatePath(renameClickListener.lyricFile.getPath(), file.getPath(), new RenameRunnable(this));
        }
    }
}
