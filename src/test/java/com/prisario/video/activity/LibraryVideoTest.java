/*
 * Checks the path from the drawer's video entry to playback: the video list shows a video from the
 * media store, and tapping it starts the VideoView on that item's content URI. The media provider
 * is VideoStore, a FakeMediaStore that answers video queries with one fixed row and passes every
 * other query on. The LibraryFixture helpers feed one song, launch MainActivity and open the video
 * screen from the intent it started.
 */
package com.prisario.video.activity;

import static com.prisario.music.activity.LibraryFixture.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.VideoView;

import com.prisario.music.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import sound.effect.virtrualizer.equalizer.musicplayer.FakeMediaStore;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LibraryVideoTest {

    /** The fed media store plus one video. */
    public static class VideoStore extends FakeMediaStore {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only URIs under the external video collection are answered here; all other queries
            // go to the fed store.
            if (!uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())) {
                return super.query(uri, projection, selection, args, sort);
            }
            MatrixCursor c = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Each requested column gets a value by name: DISPLAY_NAME is Beach Trip.mp4, _ID
                // is 7 and any other column 65000, so the row fits whatever projection the screen
                // asks for.
                row[i] = MediaStore.Video.Media.DISPLAY_NAME.equals(projection[i]) ? "Beach Trip.mp4"
                        : MediaStore.Video.Media._ID.equals(projection[i]) ? 7 : 65000;
            }
            c.addRow(row);
            return c;
        }
    }

    @Test
    public void drawerVideoEntryOpensListAndPlaysTappedVideo() throws Exception {
        fresh(song(1, "Morning Light", "Anna Vale", "Sunrise"));
        // Registered for the media authority so the screens' queries reach VideoStore.
        Robolectric.setupContentProvider(VideoStore.class, "media");
        MainActivity main = launch();
        main.openDrawer();
        main.findViewById(R.id.slidingmenu_video).performClick();
        // The drawer tap only starts an intent; the test then opens VideoMainActivity with it
        // itself.
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        VideoMainActivity activity = open(VideoMainActivity.class, next);
        View row = row(activity, "Beach Trip.mp4");
        assertNotNull(row);
        row.performClick();
        idle();
        VideoView video = activity.findViewById(R.id.video_view);
        assertTrue(activity.findViewById(R.id.video_player_layout).isShown());
        ShadowVideoView shadow = Shadows.shadowOf(video);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        // The played URI is the collection URI with the row's _ID 7 appended.
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/7", shadow.getVideoURIString());
    }
}
