package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.viewpager.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import app.config.PlayerPreferences;
import lyric.LyricFileUtils;
import player.PlayerManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingScreenTest {

    private MusicPlayActivity open(int style) throws Exception {
        NowPlayingFixture.queueSongs();
        PlayerPreferences.getInstance().setMusicFragment(style);
        PlayerPreferences.getInstance().setLrcGuide(false);
        MusicPlayActivity activity = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        NowPlayingFixture.idle();
        return activity;
    }

    private void assertShowsAndNext(MusicPlayActivity activity) throws Exception {
        TextView title = activity.findViewById(R.id.music_play_title);
        assertEquals("Harbour Song", title.getText().toString());
        activity.findViewById(R.id.control_next).performClick();
        NowPlayingFixture.idle();
        assertEquals("Morning Light", title.getText().toString());
    }

    @Test
    public void classicStyleShowsCurrentSongAndNextChangesIt() throws Exception {
        assertShowsAndNext(open(0));
    }

    @Test
    public void secondStyleShowsCurrentSongAndNextChangesIt() throws Exception {
        assertShowsAndNext(open(1));
    }

    @Test
    public void swipingTheCoverPlaysTheNextSong() throws Exception {
        MusicPlayActivity activity = open(0);
        ViewPager pager = activity.findViewById(R.id.music_play_pager);
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        NowPlayingFixture.idle();
        assertEquals("Morning Light", PlayerManager.getInstance().getCurrentMusic().getTitle());
    }

    @Test
    public void lyricPageShowsFedLrcAndHighlightsTheLineAtThePosition() throws Exception {
        File dir = LyricFileUtils.getLyricDir(RuntimeEnvironment.getApplication());
        assertTrue(LyricFileUtils.write("[ti:Harbour Song]\n[00:01.00]First line\n[00:05.00]Second line\n[00:09.00]Third line\n",
                new File(dir, "Harbour Song.lrc").getPath()));
        MusicPlayActivity activity = open(0);
        View cover = activity.findViewById(R.id.music_play_pager_item_image);
        cover.performClick();
        ViewFlipper flipper = activity.findViewById(R.id.music_play_flipper);
        assertEquals(1, flipper.getDisplayedChild());
        LyricView lyricView = activity.findViewById(R.id.music_play_lrc);
        assertTrue(lyricView.hasLyric());
        PlayerManager.getInstance().seekTo(6000, false);
        Field line = LyricView.class.getDeclaredField("currentLine");
        line.setAccessible(true);
        assertEquals(1, line.getInt(lyricView));
    }
}
