/*
 * Lyric source over text already in memory; each open returns a new reader at the start and never
 * throws.
 */
package app.lyric.source;

import java.io.BufferedReader;
import java.io.StringReader;

public class StringLyricSource implements LyricSource{
    private final String text;

    public StringLyricSource(String text) {
        this.text = text;
    }
    @Override
    public BufferedReader open() {
        return new BufferedReader(new StringReader(text));
    }
}
