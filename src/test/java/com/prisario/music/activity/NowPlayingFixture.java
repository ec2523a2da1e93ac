/*
 * Builds the state each now-playing test starts from: a two-song media store whose files table
 * also lists the lyric paths a test adds, a database synced from it, and a player queue starting
 * at the first song. Files answers queries on MediaStore's external files table from the static
 * LYRICS list and passes every other query on to FakeMediaStore. Call queueSongs() before each
 * test, because LYRICS and the singletons it clears outlive a single test. idle() and waitFor()
 * pump the main looper with real sleeps so that background lyric and library work can post its
 * results.
 */
package com.prisario.music.activity;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.entity.Music;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import data.EffectManager;
import player.PlayerManager;
import sound.effect.virtrualizer.equalizer.musicplayer.FakeMediaStore;

/** Fresh singletons, a fed library (songs and lyric files) and a queue of its songs. */
public class NowPlayingFixture {

    /** The fed media store, also answering the files table with the .lrc/.txt paths in LYRICS. */
    public static class Files extends FakeMediaStore {
        /**
         * Static so tests can add paths without a reference to the provider instance Robolectric
         * creates; queueSongs() clears it.
         */
        static final List<String> LYRICS = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (!uri.equals(MediaStore.Files.getContentUri("external"))) {
                return super.query(uri, projection, selection, args, sort);
            }
            // Each row carries one value, so the caller's projection must name exactly one column
            // or MatrixCursor.addRow throws. Selection, arguments and sort order are ignored, so
            // every query gets all paths in list order.
            MatrixCursor c = new MatrixCursor(projection);
            for (String path : LYRICS) {
                c.addRow(new Object[]{path});
            }
            return c;
        }
    }

    /** Queues the two fed songs (sorted by title: "Harbour Song", "Morning Light") and returns them. */
    public static List<Music> queueSongs() throws Exception {
        Files.LYRICS.clear();
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        FakeMediaStore.install(FakeMediaStore.song(1, "Morning Light", "Anna Vale", "Sunrise", 10),
                FakeMediaStore.song(2, "Harbour Song", "The Tides", "Coastline", 20));
        // Registers Files under the media authority, so queries on that authority, including the
        // files table, reach this subclass.
        Robolectric.setupContentProvider(Files.class, "media");
        EffectManager.getInstance().syncLibrary(app);
        List<Music> songs = EffectManager.getInstance().getMusics(-1);
        // Queues the synced songs from index 0, which makes "Harbour Song" the current music.
        PlayerManager.getInstance().playList(songs, 0, 0);
        idle();
        // Sets the static instance of LrcSearchManager to null, so no instance from an earlier
        // test is reused.
        reset("app.lyricsearch.LrcSearchManager");
        return songs;
    }

    /** Drops these singletons (they outlive the Application of one test), or the lyric cache. */
    private static void reset(String... classNames) throws Exception {
        for (String name : classNames) {
            // The class must have a static field named exactly "instance"; a missing class or
            // field throws and fails the setup.
            Field f = Class.forName(name).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    public static void idle() throws InterruptedException {
        // Ten rounds of about 20 ms each, roughly 200 ms per call.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Idles the main looper until the condition holds (background loads), at most about 5 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each attempt is a full idle(), so 25 attempts give about 5 s. The final result is
        // returned for the caller to assert.
        for (int i = 0; i < 25 && !condition.getAsBoolean(); i++) {
            idle();
        }
        return condition.getAsBoolean();
    }

    /** Clicks the view under root that shows this text, or its nearest clickable parent (rows, Dialog2 buttons). */
    public static boolean clickText(View root, String text) {
        // Unlike LibraryFixture.findText, visibility is not checked, so text inside dialogs can
        // match.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View v = root;
            // Stops at the top of the view tree, where the parent is no longer a View.
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            // If nothing on the way had a listener, performClick returns false and the search goes
            // on through the remaining siblings.
            return v.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
