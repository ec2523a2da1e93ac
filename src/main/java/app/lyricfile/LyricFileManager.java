/*
 * Deletes or renames one lyric file through FileOperation, which runs the given action for the
 * item and reports to the callback. Each action tries the plain file call first and falls back to
 * the MediaStore files table, matching the row by its DATA path.
 */
package app.lyricfile;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.prisario.music.entity.LyricFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.fileop.FileOperation;
import app.fileop.OperationItem;
import app.media.MediaItem;
import util.AppContext;

/**
 * Deletes and renames lyric files on a worker thread; the callback always gets onResult.
 */
public class LyricFileManager {

    private LyricFileManager() {
    }

    public static void delete(LyricFile file, FileOperation.OperationCallback callback) {
        List<OperationItem<? extends MediaItem>> items = new ArrayList<>();
        // A delete has no target path, so the target is null.
        items.add(new OperationItem<>(file, null));
        FileOperation.execute(items, new FileOperation.Action() {
            @Override
            public boolean perform(OperationItem<? extends MediaItem> item) {
                File f = new File(item.getSourcePath());
                // A file that is already gone counts as deleted.
                if (f.delete() || !f.exists()) {
                    return true;
                }
                ContentResolver resolver = context().getContentResolver();
                int rows = resolver.delete(MediaStore.Files.getContentUri("external"),
                        MediaStore.MediaColumns.DATA + "=?", new String[]{item.getSourcePath()});
                // Success needs a removed row and a file that no longer exists.
                return rows > 0 && !f.exists();
            }
        }, callback);
    }

    public static void rename(LyricFile file, String newAbsolutePath,
                              FileOperation.OperationCallback callback) {
        List<OperationItem<? extends MediaItem>> items = new ArrayList<>();
        items.add(new OperationItem<>(file, newAbsolutePath));
        FileOperation.execute(items, new FileOperation.Action() {
            @Override
            public boolean perform(OperationItem<? extends MediaItem> item) {
                File from = new File(item.getSourcePath());
                File to = new File(item.getTargetPath());
                // The direct rename is tried first; only when it fails is the MediaStore row
                // renamed.
                boolean ok = from.renameTo(to);
                if (!ok) {
                    ContentValues values = new ContentValues();
                    // Changing DISPLAY_NAME renames within the same folder, so the fallback counts
                    // only when the target then exists.
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, to.getName());
                    int rows = context().getContentResolver().update(
                            MediaStore.Files.getContentUri("external"), values,
                            MediaStore.MediaColumns.DATA + "=?",
                            new String[]{item.getSourcePath()});
                    ok = rows > 0 && to.exists();
                }
                // Both paths are scanned, even after a failure, so the media index drops the old
                // entry and picks up the new one.
                MediaScannerConnection.scanFile(context(),
                        new String[]{item.getSourcePath(), item.getTargetPath()}, null, null);
                return ok;
            }
        }, callback);
    }

    private static Context context() {
        // The application context, not an activity, since the actions run on a worker after the
        // caller may be gone.
        return AppContext.getInstance().getApplication();
    }
}
