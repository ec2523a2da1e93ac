/*
 * Copies the app database file into a backup folder, lists backups and copies a chosen backup back
 * over the live database. A shared busy flag stops a backup and a restore from overlapping. Either
 * one returns false at once if another is running. Restore closes the database and then re-syncs
 * the library through EffectManager.
 */
package app.backup;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import data.EffectManager;
import util.AppContext;
import util.LogUtils;

/**
 * Backs up and restores the app database (playlists, favourites, presets ...). Background
 * thread only.
 */
public final class BackupUtil {

    /**
     * Process-wide flag, set by compareAndSet and cleared in finally, so it is reset even after an
     * error.
     */
    private static final AtomicBoolean BUSY = new AtomicBoolean(false);

    private BackupUtil() {
    }

    /**
     * Lives in the app's external files folder, under "backup".
     */
    private static File backupDir(Context context) {
        return new File(context.getExternalFilesDir(null), "backup");
    }

    public static boolean backup(Context context) {
        if (!BUSY.compareAndSet(false, true)) {
            return false;
        }
        try {
            EffectManager manager = EffectManager.getInstance();
            // Called on the database manager before the file copy starts.
            manager.checkpoint();
            File dir = backupDir(context);
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            // A timestamp down to the second names each file. Two backups in the same second would
            // use the same name, and the second would overwrite the first.
            String name = "backup_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                    .format(new Date()) + ".db";
            copy(manager.getDatabaseFile(), new File(dir, name));
            return true;
        } catch (IOException | RuntimeException e) {
            LogUtils.error("BackupUtil", e);
            return false;
        } finally {
            BUSY.set(false);
        }
    }

    public static boolean isBusy() {
        return BUSY.get();
    }

    public static List<File> listBackups() {
        List<File> list = new ArrayList<>();
        // Uses the application context, so this can be called without an activity.
        File[] files = backupDir(AppContext.getInstance().getApplication()).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".db")) {
                    list.add(file);
                }
            }
        }
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Newest first, by file modification time.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return list;
    }

    public static boolean restore(Context context, File file) {
        if (!BUSY.compareAndSet(false, true)) {
            return false;
        }
        EffectManager manager = EffectManager.getInstance();
        try {
            File db = manager.getDatabaseFile();
            // The database is closed before its file is replaced, so the copy does not write under
            // an open connection.
            manager.close();
            // Deletes the SQLite -wal and -shm side files, so stale journal data is not applied to
            // the restored file.
            new File(db.getPath() + "-wal").delete();
            new File(db.getPath() + "-shm").delete();
            copy(file, db);
            // Songs come from MediaStore; re-sync so the restored rows match this device.
            manager.syncLibrary(context);
            return true;
        } catch (IOException | RuntimeException e) {
            LogUtils.error("BackupUtil", e);
            return false;
        } finally {
            BUSY.set(false);
        }
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at end of stream, which ends the loop. The target file is
                // overwritten, not appended.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
