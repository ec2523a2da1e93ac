/*
 * Turns a parsed LyricText into one line per entry, each prefixed by a coloured [mm:ss.xx] tag. A
 * lyric with a timestamp error comes back as its raw text unchanged, and null or any other
 * non-timed type yields empty text.
 */
package lyric;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

import app.lrc.LyricText;

/**
 * Editable LRC text of a lyric, time tags coloured. The tags carry the [offset:] already applied,
 * since the tag itself is not written back.
 */
public class LyricTextBuilder {

    private LyricTextBuilder() {
    }

    public static CharSequence build(LyricText lyric, int tagColor) {
        if (lyric == null) {
            return "";
        }
        if (lyric.getType() == LyricText.TYPE_TIMESTAMP_ERROR) {
            return lyric.getRawText() == null ? "" : lyric.getRawText();
        }
        if (lyric.getType() != LyricText.TYPE_TIMED) {
            return "";
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (LyricText.Line line : lyric.getLines()) {
            long t = line.getTime();
            // Example: t = 83456 ms gives 83456 / 60000 = 1, 83456 / 1000 % 60 = 23 and 456 / 10 =
            // 45, i.e. [01:23.45]. Minutes are not wrapped, so 100 minutes or more print three
            // digits.
            String tag = String.format(Locale.US, "[%02d:%02d.%02d]", t / 60000, t / 1000 % 60,
                    t % 1000 / 10);
            int start = sb.length();
            sb.append(tag);
            // Exclusive bounds, so text typed right next to a tag is not coloured.
            sb.setSpan(new ForegroundColorSpan(tagColor), start, sb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Every line ends with a newline, the last one included.
            sb.append(line.getText()).append('\n');
        }
        return sb;
    }
}
