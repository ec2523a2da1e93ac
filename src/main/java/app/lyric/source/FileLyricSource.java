/*
 * Reads a lyric file by path and decodes it with a charset that is either passed in or detected
 * from the file. Opening normally reads the file directly. When the file exists but the process
 * lacks read permission, it looks the path up in the external media store and reads the matching
 * item through the content resolver instead.
 */
package app.lyric.source;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import encoding.CharsetDetector;
import util.AppContext;
import utils.IoUtil;

public class FileLyricSource implements LyricSource {
    private final String path;
    private final String charset;

    /**
     * Charset detection runs once, at construction, and not on each open call.
     */
    public FileLyricSource(String path) {
        this(path, CharsetDetector.detect(path));
    }



    public FileLyricSource(String path, String charset) {
        this.path = path;
        this.charset = charset;
    }
    @Override
    public BufferedReader open() throws FileNotFoundException, UnsupportedEncodingException{
        File f = new File(path);
        // 文件存在但不可直接读取时，通过 MediaStore 打开
        if (f.exists() && !f.canRead()) {
            Context ctx = AppContext.getInstance().getApplication();
            Uri extUri = MediaStore.Files.getContentUri("external");
            Cursor c = null;
            try {
                c = ctx.getContentResolver().query(extUri,
                                                   new String[]{MediaStore.MediaColumns._ID},
                                                   MediaStore.MediaColumns.DATA + "=?",
                                                   new String[]{path}, null);
                // Only the first matching row is used; its id is appended to the external content
                // URI to form the item's URI.
                if (c != null && c.moveToFirst()) {
                    InputStream is = ctx.getContentResolver()
                                        .openInputStream(ContentUris.withAppendedId(extUri, c.getInt(0)));
                    return new BufferedReader(new InputStreamReader(is, charset));
                }
            } finally {
                // The cursor is closed on every path, including right after the reader is
                // returned, since the stream no longer depends on it.
                IoUtil.close(c);
            }
        }
        // This is reached for readable files, for missing files, and for unreadable files that
        // have no media store row; FileInputStream throws FileNotFoundException when it can't open
        // the file.
        return new BufferedReader(new InputStreamReader(new FileInputStream(f), charset));

    }
}
