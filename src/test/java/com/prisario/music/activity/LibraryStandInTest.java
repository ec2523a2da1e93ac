/*
 * Checks that the main screen adds nothing beyond the songs and the gift entry does nothing. A
 * fourteen-song list, "Song A" to "Song N", must have exactly fourteen adapter items and no
 * NativeAdsContainer row. The drawer's gift count stays hidden, and clicking the gift entry starts
 * no activity and opens no new dialog.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.LibraryFixture.*;
import static org.junit.Assert.*;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.adv.NativeAdsContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/** The ads and app-wall stand-ins: the gift entry and the lists with ad slots show nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LibraryStandInTest {

    @Test
    public void giftEntryShowsNothingAndSongListHasNoAdRow() throws Exception {
        Object[][] songs = new Object[14][];
        for (int i = 0; i < songs.length; i++) {
            songs[i] = song(i + 1, "Song " + (char) ('A' + i), "Artist", "Album");
        }
        fresh(songs);
        MainActivity activity = launch();
        RecyclerView list = (RecyclerView) row(activity, "Song A").getParent();
        assertEquals(14, list.getAdapter().getItemCount());
        // Scrolling to the end binds the lower rows too, so the loop checks them as well as the
        // first screenful.
        list.scrollToPosition(13);
        idle();
        assertNotNull(row(activity, "Song N"));
        for (int i = 0; i < list.getChildCount(); i++) {
            assertFalse(list.getChildAt(i) instanceof NativeAdsContainer);
        }

        activity.openDrawer();
        idle();
        assertFalse(activity.findViewById(R.id.slidingmenu_gift_count).getVisibility() == View.VISIBLE);
        // The latest dialog is recorded before the click, so any newly shown dialog would be a
        // different object.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.slidingmenu_gift).performClick();
        idle();
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
