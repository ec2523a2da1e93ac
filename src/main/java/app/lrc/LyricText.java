/*
 * Parses LRC-style lyric text into timed lines and a load status, and also builds status-only
 * results for callers that found no text. read drains a reader into one newline-joined string and
 * hands it to parse. parse strips a leading byte-order mark, applies the first [offset:] tag, and
 * collects the leading time tags of each row. It sorts the timed lines by their unshifted time and
 * picks the status from what it found. Instances are never changed after construction.
 */
package app.lrc;

import com.prisario.music.entity.Music;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A loaded lyric: the song, its source path, the raw text and the timed lines (with the
 * [offset:] tag applied; a text without usable timestamps gives its rows, untimed), plus a load
 * status.
 */
public class LyricText {

    /** Timed lyric parsed. */
    public static final int TYPE_TIMED = 0;
    /**
     * Status-only kinds, built through status(); their path and raw text are null and their line
     * list is empty.
     */
    public static final int TYPE_SEARCHING = 1;
    public static final int TYPE_NOT_FOUND = 2;
    public static final int TYPE_READ_ERROR = 3;
    public static final int TYPE_NONE = 4;
    /** Text found but its timestamps are unusable. */
    public static final int TYPE_TIMESTAMP_ERROR = 5;

    /**
     * Matches one [mm:ss], [mm:ss.f], [mm:ss.ff] or [mm:ss.fff] tag; minutes take up to three
     * digits, seconds up to two, and the fraction may follow a dot or a colon.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?]");
    /**
     * Matches the offset tag in any letter case, with an optional sign and spaces, e.g. "[Offset:
     * -250]" gives -250.
     */
    private static final Pattern OFFSET_TAG = Pattern.compile("\\[offset:\\s*([+-]?\\d+)\\s*]",
            Pattern.CASE_INSENSITIVE);

    public static class Line {
        /**
         * The time read from the tag before the offset is applied; parse sorts on this value.
         */
        private final long rawTime;
        /**
         * Clamped at 0, so a large offset can give several lines the start 0 while their order
         * still follows rawTime.
         */
        private final long time;
        private final String text;

        Line(long rawTime, long time, String text) {
            this.rawTime = rawTime;
            this.time = time;
            this.text = text;
        }

        /** Start in ms with the [offset:] tag applied. */
        public long getTime() {
            return time;
        }

        public String getText() {
            return text;
        }
    }

    private final Music music;
    private final String path;
    private final String rawText;
    private final List<Line> lines;
    private final int type;

    private LyricText(Music music, String path, String rawText, List<Line> lines, int type) {
        this.music = music;
        this.path = path;
        this.rawText = rawText;
        this.lines = lines;
        this.type = type;
    }

    /** A lyric with no text, only a status (searching, not found, error, none). */
    public static LyricText status(Music music, int type) {
        // Reusing the shared empty list means these results have no lines and their list cannot be
        // added to.
        return new LyricText(music, null, null, Collections.<Line>emptyList(), type);
    }

    /** Reads and parses the text of a lyric source. */
    public static LyricText read(Music music, String path, BufferedReader reader) throws IOException {
        // Every line, the last one included, is followed by '\n'; the finally block closes the
        // reader even when readLine throws.
        StringBuilder sb = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        return parse(music, path, sb.toString());
    }

    public static LyricText parse(Music music, String path, String text) {
        // A leading U+FEFF would otherwise sit in front of the first tag on the first row, and
        // that row's time would be lost.
        if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
            text = text.substring(1);
        }
        long offset = 0;
        Matcher offsetMatcher = OFFSET_TAG.matcher(text);
        // Only the first offset tag counts; later ones are treated like any other metadata row.
        if (offsetMatcher.find()) {
            try {
                // The pattern allows only digits, so this fails only when the value overflows a
                // long, and then the offset stays 0.
                offset = Long.parseLong(offsetMatcher.group(1));
            } catch (NumberFormatException ignored) {
            }
        }
        List<Line> lines = new ArrayList<>();
        List<Line> textLines = new ArrayList<>();
        // Handles both LF and CRLF endings; a trailing empty row yields nothing.
        for (String row : text.split("\r?\n")) {
            Matcher m = TIME_TAG.matcher(row);
            List<Long> times = new ArrayList<>();
            int end = 0;
            // Only tags that start the row and follow one another without a gap are read, so
            // "[00:01.00][00:05.00]Hi" gives two lines with the text "Hi". A tag later in the row
            // stops the loop and stays in the text.
            while (m.find() && m.start() == end) {
                long min = Long.parseLong(m.group(1));
                long sec = Long.parseLong(m.group(2));
                long frac = 0;
                if (m.group(3) != null) {
                    String digits = m.group(3);
                    frac = Long.parseLong(digits);
                    // A short fraction is scaled to milliseconds: ".5" is 500 and ".05" is 50,
                    // while ".005" is used as 5.
                    if (digits.length() == 1) {
                        frac *= 100;
                    } else if (digits.length() == 2) {
                        frac *= 10;
                    }
                }
                // Example: [01:02.5] gives 1*60000 + 2*1000 + 500 = 62500 ms; with [offset:500]
                // the line starts at 62000.
                times.add(min * 60000 + sec * 1000 + frac);
                end = m.end();
            }
            // A timed row with no words still adds lines with empty text.
            String content = row.substring(end).trim();
            if (times.isEmpty()) {
                // An untimed row is kept as plain text unless it looks like a metadata tag such as
                // "[ti:Title]" or "[offset:+500]"; blank rows are dropped.
                if (content.length() > 0 && !content.matches("\\[[a-zA-Z]+:.*]")) {
                    textLines.add(new Line(0, 0, content));
                }
                continue;
            }
            for (Long t : times) {
                // The offset is subtracted, so a positive offset makes every line start earlier,
                // never before 0.
                lines.add(new Line(t, Math.max(0, t - offset), content));
            }
        }
        // Collections.sort is stable, so lines with the same time keep the order they had in the
        // file.
        Collections.sort(lines, new Comparator<Line>() {
            @Override
            public int compare(Line a, Line b) {
                return Long.compare(a.rawTime, b.rawTime);
            }
        });
        int type;
        // Timed lines win; otherwise plain rows are returned untimed as TYPE_TIMESTAMP_ERROR; text
        // with neither, such as empty or metadata-only text, counts as not found.
        if (!lines.isEmpty()) {
            type = TYPE_TIMED;
        } else if (!textLines.isEmpty()) {
            lines = textLines;
            type = TYPE_TIMESTAMP_ERROR;
        } else {
            type = TYPE_NOT_FOUND;
        }
        // The stored raw text is the text after the byte-order mark was removed.
        return new LyricText(music, path, text, lines, type);
    }

    public int getType() {
        return type;
    }

    public Music getMusic() {
        return music;
    }

    public String getPath() {
        return path;
    }

    public String getRawText() {
        return rawText;
    }

    public List<Line> getLines() {
        return lines;
    }
}
