/*
 * Serves lyric text held in memory as bytes. Each open call decodes the whole array with the
 * charset given at construction, so every reader starts again at the first byte.
 */
package app.lyric.source;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ByteArrayLyricSource implements LyricSource {
    private final byte[] data;
    private final String charset;

    public ByteArrayLyricSource(byte[] data, String charset) {
        this.data = data;
        this.charset = charset;
    }
    @Override
    public BufferedReader open() throws UnsupportedEncodingException {
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data), charset));
    }
}
