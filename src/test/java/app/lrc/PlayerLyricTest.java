/*
 * Robolectric tests of lyric loading, parsing and timing. A file named "B.lrc" is written into the
 * app's lyric directory; LyricBinder finds it for the library's second song and hands the parsed
 * LyricText to a LyricView listener. Offsets, broken timestamps and rebuilt text are checked
 * through LyricText.parse. The last test checks that BluetoothLyricController's current line
 * follows playback.
 */
package app.lrc;

import static org.junit.Assert.assertEquals;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.lyric.LyricBinder;
import app.lyricsearch.LrcSearchManager;
import bluetooth.BluetoothLyricController;
import lyric.LyricFileUtils;
import lyric.LyricTextBuilder;
import player.PlayerFixture;
import player.PlayerManager;

@RunWith(RobolectricTestRunner.class)
public class PlayerLyricTest {
    private Music song;

    @Before
    public void setUp() throws Exception {
        song = PlayerFixture.library().get(1);
        // Both classes keep a private static "instance"; nulling it by reflection makes each test
        // build fresh controllers instead of inheriting a previous test's state.
        for (Class<?> c : new Class<?>[]{LrcSearchManager.class, BluetoothLyricController.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private static void write(String text) {
        File file = new File(LyricFileUtils.getLyricDir(RuntimeEnvironment.getApplication()), "B.lrc");
        LyricFileUtils.write(text, file.getPath());
    }

    /**
     * Writes the text, binds a new LyricView to the song, and returns the first LyricText its
     * change listener receives; got.get(0) throws if nothing arrived.
     */
    private LyricText load(String text) throws Exception {
        write(text);
        File file = new File(LyricFileUtils.getLyricDir(RuntimeEnvironment.getApplication()), "B.lrc");
        LyricFileUtils.write(text, file.getPath());
        final List<LyricText> got = new ArrayList<>();
        LyricView view = new LyricView(RuntimeEnvironment.getApplication(), null);
        view.setOnLyricTextChangeListener(got::add);
        LyricBinder.loadLyric(view, song);
        // Settles at most 40 times and stops as soon as the asynchronous load has delivered, so a
        // missing file fails fast instead of hanging.
        for (int i = 0; i < 40 && got.isEmpty(); i++) {
            PlayerFixture.settle();
        }
        return got.get(0);
    }

    @Test
    public void sameNameLrcIsFoundAndParsedWithItsOffsetSkippingABrokenLineAndEditKeepsTiming() throws Exception {
        // Trace with the file offset 500 subtracted: [00:01.00] gives 1000-500=500, [00:02.00]
        // gives 1500, [00:03.5] gives 3000, and [00:04.250] gives 3750. The line with two tags
        // yields two entries, the [0x:12] line is dropped, and the leading BOM must not disturb
        // the first tag.
        LyricText lyric = load("\uFEFF[ti:B]\n[offset:500]\n[00:03.5]second\n[0x:12]broken\n"
                + "[00:01.00]first\n[00:02.00][00:04.250]twice\n");
        assertEquals(LyricText.TYPE_TIMED, lyric.getType());
        assertEquals(4, lyric.getLines().size());
        long[] times = {500, 1500, 3000, 3750};
        String[] texts = {"first", "twice", "second", "twice"};
        for (int i = 0; i < 4; i++) {
            assertEquals(times[i], lyric.getLines().get(i).getTime());
            assertEquals(texts[i], lyric.getLines().get(i).getText());
        }
        // Rebuilding the text and parsing it again must give the same absolute times, so the
        // offset is carried through the round trip rather than lost or applied twice.
        LyricText edited = LyricText.parse(song, null, LyricTextBuilder.build(lyric, 0).toString());
        assertEquals(500, edited.getLines().get(0).getTime());
        assertEquals(3750, edited.getLines().get(3).getTime());
    }

    @Test
    public void textWithoutUsableTimesIsATimestampErrorAndNegativeOffsetDelays() {
        // A tagged line whose time cannot be read counts as a timestamp error, while text with
        // only header tags and blanks counts as not found.
        assertEquals(LyricText.TYPE_TIMESTAMP_ERROR, LyricText.parse(song, null, "[ar:X]\n[1:xx]la la\n").getType());
        assertEquals(LyricText.TYPE_NOT_FOUND, LyricText.parse(song, null, "[ar:X]\n\n").getType());
        // A negative offset delays lines: [00:01] with offset -200 gives 1000+200=1200.
        assertEquals(1200, LyricText.parse(song, null, "[offset:-200]\n[00:01]a\n").getLines().get(0).getTime());
    }

    @Test
    public void bluetoothTitleFollowsTheLineWithTheSongsOwnOffset() throws Exception {
        write("[offset:0]\n[00:02.00]two\n[00:05.00]five\n");
        BluetoothLyricController.getInstance().setEnabled(true);
        // The song's own 1000 ms offset moves the lines earlier, to 1000 and 4000 ms. So "two" is
        // current after 1500 ms of idling, and "five" after 1500+2600=4100 ms.
        song.setLyricOffset(1000);
        PlayerManager.getInstance().playList(new ArrayList<>(java.util.Collections.singletonList(song)), 0, 5);
        // A fixed number of settles lets playback start and the lyric file load before the clock
        // is advanced.
        for (int i = 0; i < 10; i++) {
            PlayerFixture.settle();
        }
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("two", BluetoothLyricController.getInstance().getCurrentLine());
        ShadowLooper.idleMainLooper(2600, TimeUnit.MILLISECONDS);
        assertEquals("five", BluetoothLyricController.getInstance().getCurrentLine());
    }
}
