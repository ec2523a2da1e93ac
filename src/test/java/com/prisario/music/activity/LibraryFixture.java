/*
 * Sets up a Robolectric test world for the music library screens. fresh() grants the read
 * permissions, gives every MediaPlayer a fixed duration and installs the given rows as the media
 * store. synced() also copies those rows into the app's database, for screens that never run the
 * launcher's scan. open() and launch() take an activity through its whole lifecycle and then idle.
 * The find and wait helpers poll the view tree while pumping the main looper, because library
 * loads finish on other threads and only show once their posted results run.
 */
package com.prisario.music.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

import data.EffectManager;
import sound.effect.virtrualizer.equalizer.musicplayer.FakeMediaStore;

/** Fresh singletons and a fed media store, then the screens as the user opens them. */
public class LibraryFixture {

    /**
     * Builds one media-store row whose last argument comes from the album name, so songs with the
     * same album name share it. Masking with 0xffff keeps it in 0..65535 and never negative, even
     * when hashCode() is.
     */
    public static Object[] song(int id, String title, String artist, String album) {
        return FakeMediaStore.song(id, title, artist, album, album.hashCode() & 0xffff);
    }

    /** Grants the audio permission and feeds the media store. */
    public static Application fresh(Object[]... songs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_VIDEO);
        // Robolectric's MediaInfo takes a duration and a preparation delay in milliseconds. Every
        // data source therefore reports a 180000 ms (three-minute) track that prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        FakeMediaStore.install(songs);
        return app;
    }

    /** The library as in the database, for screens opened without the launcher. */
    public static Application synced(Object[]... songs) throws Exception {
        Application app = fresh(songs);
        EffectManager.getInstance().syncLibrary(app);
        return app;
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    public static MainActivity launch() {
        MainActivity activity = open(MainActivity.class, null);
        return activity;
    }

    /**
     * Runs five rounds of idling plus a 20 ms real sleep, about 100 ms in all. Work that
     * background threads post during the sleeps still runs on the main looper before the caller
     * goes on.
     */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            sleep(20);
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        // Polls up to 150 times, about three seconds, and does not fail on timeout; the caller's
        // own assertion reports the miss.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            sleep(20);
        }
        // The final idle() runs even when the condition already holds, so layout and follow-up
        // posts settle before the caller looks.
        idle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the test thread's interruption is not lost.
            Thread.currentThread().interrupt();
        }
    }

    /** The shown TextView with exactly this text under root, or null. */
    public static TextView findText(View root, String text) {
        // Matches exact text only, and only on views that are actually shown, so hidden tabs
        // holding the same string are skipped. The search is depth-first and the first match wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static TextView waitText(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        waitFor(() -> findText(root, text) != null);
        // Looks the view up again because the lambda only reports presence. Returns null if the
        // text never appeared within the wait.
        return findText(root, text);
    }

    /** The row (RecyclerView child) holding the shown text. */
    public static View row(Activity activity, String text) {
        View v = waitText(activity, text);
        // Climbs from the text to the ancestor that is a direct child of a RecyclerView, which is
        // the item view the tests click or take the list from.
        while (v != null && !(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
