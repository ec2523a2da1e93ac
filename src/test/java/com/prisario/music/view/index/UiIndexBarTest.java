/*
 * Checks that a touch on the library's letter index bar jumps the song list to the first song of
 * that letter. It builds 40 fake songs grouped four to a letter, opens the library on them,
 * touches one letter slot and reads the title of the first visible row.
 */
package com.prisario.music.view.index;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import sound.effect.virtrualizer.equalizer.musicplayer.FakeMediaStore;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import sound.effect.virtrualizer.equalizer.musicplayer.UiScreens;

/** The library's letter bar: a touch on a letter scrolls the list to that letter's first song. */
@RunWith(RobolectricTestRunner.class)
public class UiIndexBarTest {

    @Test
    public void touchOnALetterScrollsToItsFirstSong() throws Exception {
        UiScreens.resetSingletons();
        Object[][] songs = new Object[40][];
        for (int i = 0; i < 40; i++) {
            // i / 4 gives the letters A to J, ten letters of four songs each, so i = 24 to 27 are
            // the G songs.
            songs[i] = FakeMediaStore.song(i + 1, (char) ('A' + i / 4) + " song " + i, "Artist", "Album", 1);
        }
        MainActivity main = UiScreens.openLibrary(songs);
        RecyclerIndexBar bar = main.findViewById(R.id.recyclerview_index);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Ten letters share the bar's height, so each slot is a tenth of it.
        float slot = bar.getHeight() / 10f;
        long now = SystemClock.uptimeMillis();
        // 6.5 slots down is the middle of the seventh slot, index 6, which is G; its first song is
        // i = 24.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, slot * 6.5f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, slot * 6.5f, 0));
        ShadowLooper.idleMainLooper();
        // The title view sits three levels below the RecyclerView, so three getParent calls reach
        // the list.
        RecyclerView list = (RecyclerView) main.findViewById(R.id.music_item_title).getParent().getParent().getParent();
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        View first = layout.findViewByPosition(layout.findFirstVisibleItemPosition());
        assertEquals("G song 24", ((TextView) first.findViewById(R.id.music_item_title)).getText().toString());
    }
}
