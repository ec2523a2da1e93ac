/*
 * Decides where a song's .lrc file lives and writes lyric text as UTF-8. getLyricPath prefers a
 * path already bound to the song, then a file next to the audio, then the app's own lyric folder.
 */
package lyric;

import android.content.Context;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import app.util.MusicSetIdUtil;
import util.AppContext;

/**
 * Where a song's lyric is saved, and writing lyric text. Blocking I/O.
 */
public class LyricFileUtils {

    private LyricFileUtils() {
    }

    /** The app's own lyric folder. */
    public static File getLyricDir(Context context) {
        File dir = context.getExternalFilesDir("lyrics");
        // getExternalFilesDir can return null when external storage is unavailable; internal
        // storage is used then.
        return dir != null ? dir : new File(context.getFilesDir(), "lyrics");
    }

    public static boolean isBound(String lyricPath) {
        // A path counts as bound unless it is null or starts with the NONE marker.
        return lyricPath != null && !lyricPath.startsWith("NONE");
    }

    public static String getLyricPath(Music music, String audioPath) {
        String bound = music.getLyricPath();
        if (isBound(bound)) {
            return bound;
        }
        String base = MusicSetIdUtil.getBaseName(audioPath);
        File folder = new File(audioPath).getParentFile();
        // The name is MusicSetIdUtil's base name plus .lrc. It goes in the audio's folder if that
        // folder is writable, otherwise in getLyricDir.
        if (folder != null && folder.canWrite()) {
            return new File(folder, base + ".lrc").getAbsolutePath();
        }
        return new File(getLyricDir(AppContext.getInstance().getApplication()), base + ".lrc")
                .getAbsolutePath();
    }

    public static boolean write(String text, String path) {
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            // A parent folder that cannot be created ends the write with false before any stream
            // is opened.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                return false;
            }
            // Any existing file is overwritten, always as UTF-8.
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
            try {
                writer.write(text);
            } finally {
                // Closed in finally, so the handle is released even when write throws. A failing
                // close also ends in the catch below.
                writer.close();
            }
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        }
    }
}
