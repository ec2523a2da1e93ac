/*
 * Deletes songs' audio files and their MediaStore rows. It builds one DeleteTask per song and
 * hands the list to OperationManager, which runs the tasks and reports through the given callback
 * and end listener. A task counts as a success when the file no longer exists afterwards.
 */
package operation;

import android.content.ContentResolver;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.fileop.FileOperation;
import result.OperationResult;
import task.OperationManager;
import task.OperationTask;
import util.AppContext;

/**
 * Deletes the source files of songs, one OperationTask per song.
 */
public class MusicOperations {

    private MusicOperations() {
    }

    public static void execute(List<Music> musics, FileOperation.OperationCallback callback,
                               OperationManager.OperationEndListener listener) {
        List<OperationTask<? extends OperationResult>> tasks = new ArrayList<>();
        // Tasks keep the order of musics; an empty list is still handed to OperationManager.
        for (Music music : musics) {
            tasks.add(new DeleteTask(new MusicOperationData(music)));
        }
        OperationManager.execute(tasks, callback, listener);
    }

    private static class Result implements OperationResult {
        private final boolean success;

        Result(boolean success) {
            this.success = success;
        }

        @Override
        public boolean isSuccess() {
            return success;
        }
    }

    private static class DeleteTask extends OperationTask<Result> {

        DeleteTask(MusicOperationData data) {
            super(data);
        }

        @Override
        protected Result run() {
            Music music = ((MusicOperationData) getData()).getMusic();
            File file = new File(music.getPath());
            // A file that is already missing counts as deleted.
            boolean deleted = !file.exists() || file.delete();
            ContentResolver resolver = AppContext.getInstance().getApplication().getContentResolver();
            try {
                // The row is deleted by id whether or not the file delete worked, so a missing
                // file's stale entry is removed too.
                int rows = resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Audio.Media._ID + "=?",
                        new String[]{String.valueOf(music.getId())});
                // Scoped storage: deleting the MediaStore row removes a file the app may not
                // delete directly (files of other apps need the user's consent on API 30+).
                if (!deleted && rows > 0) {
                    deleted = !file.exists();
                }
            } catch (SecurityException e) {
                util.LogUtils.error("MusicOperations", e);
            }
            return new Result(deleted);
        }
    }
}
