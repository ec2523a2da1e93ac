/*
 * Static helpers with no state of their own: time text for progress labels, skip-step length and
 * icons taken from the "time_forward_backward" preference, song identity by id and path,
 * collecting the songs of several sets through EffectManager, and copying an image file into the
 * shared Pictures folder. The gallery copy inserts a pending MediaStore row on API 29 and up, and
 * writes a file directly and asks the media scanner to index it on older systems. Both paths use
 * the private copy helper, which closes both streams.
 */
package player;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import app.config.PlayerPreferences;
import data.EffectManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import util.LogUtils;

/**
 * Song helpers: time text, seek steps, identity checks, set queries, gallery saving.
 */
public class MusicQuery {

    /**
     * Not instantiable; every member is static.
     */
    private MusicQuery() {
    }

    public static String formatTime(long ms) {
        // A negative time shows as 0:00.
        if (ms < 0) {
            ms = 0;
        }
        // E.g. 3,725,000 ms is 3725 s: 1 hour, 2 minutes, 5 seconds, giving "1:02:05"; 65,000 ms
        // gives "1:05" with no hour field. Minutes are taken modulo 60 because the hours are shown
        // separately.
        long totalSeconds = ms / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device locale is.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    private static int getStepSeconds() {
        // Step length in seconds; 15 when the preference is unset.
        return PlayerPreferences.getInstance().getInt("time_forward_backward", 15);
    }

    public static int getForwardStep() {
        return getStepSeconds() * 1000;
    }

    public static int getBackwardStep() {
        // Negated before scaling: a 15 s step gives -15000 ms.
        return -getStepSeconds() * 1000;
    }

    public static int getForwardIcon() {
        // Only 5, 10, 20, 30 and 60 have their own icon. Any other stored value, 15 included, gets
        // the 15-second icon, while getForwardStep still uses the stored value.
        switch (getStepSeconds()) {
            case 5:
                return R.drawable.vector_forward_5;
            case 10:
                return R.drawable.vector_forward_10;
            case 20:
                return R.drawable.vector_forward_20;
            case 30:
                return R.drawable.vector_forward_30;
            case 60:
                return R.drawable.vector_forward_60;
            default:
                return R.drawable.vector_forward_15;
        }
    }

    public static int getBackwardIcon() {
        // Same mapping as getForwardIcon, for the backward icons.
        switch (getStepSeconds()) {
            case 5:
                return R.drawable.vector_backward_5;
            case 10:
                return R.drawable.vector_backward_10;
            case 20:
                return R.drawable.vector_backward_20;
            case 30:
                return R.drawable.vector_backward_30;
            case 60:
                return R.drawable.vector_backward_60;
            default:
                return R.drawable.vector_backward_15;
        }
    }

    public static boolean isSameMusic(Music a, Music b) {
        // Two nulls count as the same song; a single null never matches.
        if (a == null || b == null) {
            return a == b;
        }
        // Id and path must both match; the path of a must not be null.
        return a.getId() == b.getId() && a.getPath().equals(b.getPath());
    }

    /**
     * First position that isSameMusic accepts, or -1 for a null list or no match.
     */
    public static int indexOf(List<Music> musics, Music music) {
        if (musics == null) {
            return -1;
        }
        for (int i = 0; i < musics.size(); i++) {
            if (isSameMusic(musics.get(i), music)) {
                return i;
            }
        }
        return -1;
    }

    /** Songs of every set in order; distinct drops repeats. Background thread. */
    public static List<Music> queryMusics(List<MusicSet> sets, boolean distinct) {
        List<Music> all = new ArrayList<>();
        for (MusicSet set : sets) {
            // Sets are read in list order, so the result keeps the set order and then each set's
            // own order.
            all.addAll(EffectManager.getInstance().getMusics(set));
        }
        if (distinct) {
            // LinkedHashSet keeps the first occurrence in place and judges repeats by Music equals
            // and hashCode, not by isSameMusic.
            return new ArrayList<>(new LinkedHashSet<>(all));
        }
        return all;
    }

    /** Copies the picture into the gallery (Pictures/<app name>); the saved path or null. */
    public static String saveImageToGallery(Context context, File file, boolean isGif) {
        String appName = context.getString(R.string.app_name);
        String ext = isGif ? ".gif" : ".jpg";
        String mime = isGif ? "image/gif" : "image/jpeg";
        // File name from the current time in ms, with the extension matching the MIME type.
        String name = "IMG_" + System.currentTimeMillis() + ext;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE, mime);
                values.put(MediaStore.Images.Media.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + "/" + appName);
                // IS_PENDING 1 hides the row from other apps while the bytes are being written.
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
                Uri uri = context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return null;
                }
                // openOutputStream can throw FileNotFoundException, an IOException caught below.
                OutputStream out = context.getContentResolver().openOutputStream(uri);
                if (out == null) {
                    return null;
                }
                copy(new FileInputStream(file), out);
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                // Clearing the pending flag publishes the finished image.
                context.getContentResolver().update(uri, values, null, null);
                // On this path the result is a relative path under the shared storage, not an
                // absolute one as on older systems.
                return Environment.DIRECTORY_PICTURES + "/" + appName + "/" + name;
            }
            File dir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), appName);
            // Fails only when the folder is missing and cannot be created.
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            File target = new File(dir, name);
            copy(new FileInputStream(file), new FileOutputStream(target));
            // Asks the media scanner to index the new file so the gallery shows it; no completion
            // callback is given.
            MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()},
                    new String[]{mime}, null);
            return target.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            LogUtils.error("MusicQuery", e);
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            // Copies until read returns no more bytes.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
