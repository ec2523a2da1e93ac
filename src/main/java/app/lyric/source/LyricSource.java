/*
 * Common way to get a fresh reader over lyric text, wherever the text is held.
 */
package app.lyric.source;

import java.io.BufferedReader;
import java.io.IOException;

public interface LyricSource {
    BufferedReader open() throws IOException;
}
