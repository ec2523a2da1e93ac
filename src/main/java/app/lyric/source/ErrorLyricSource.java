/*
 * A lyric source that can never be read: every open call fails with an IOException.
 */
package app.lyric.source;

import java.io.BufferedReader;
import java.io.IOException;

public class ErrorLyricSource implements LyricSource{
    @Override
    public BufferedReader open() throws IOException {
        throw new IOException("ErrorLyricResource can not open file!");
    }
}
