/*
 * Builds the shared starting state for the data tests: it grants the audio-read permissions,
 * installs three songs in the fake media store, syncs them into the EffectManager singleton and
 * calls Singletons.restoredPlayer before returning the manager. waitFor pumps the main looper so
 * that queued work can finish before a test asserts.
 */
package data;

import android.Manifest;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import sound.effect.virtrualizer.equalizer.musicplayer.FakeMediaStore;
import sound.effect.virtrualizer.equalizer.musicplayer.Singletons;

/** Shared setup of the data tests: a fresh database and preferences, songs in the media store. */
public final class DataFixture {

    private DataFixture() {
    }

    /** Songs 1-3 in albums Sunrise (Anna Vale) and Coastline (The Tides), synced into a new database. */
    public static EffectManager freshLibrary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        FakeMediaStore.install(FakeMediaStore.song(1, "Morning Light", "Anna Vale", "Sunrise", 10),
                FakeMediaStore.song(2, "Harbour Song", "The Tides", "Coastline", 20),
                FakeMediaStore.song(3, "Dawn", "Anna Vale", "Sunrise", 10));
        EffectManager manager = EffectManager.getInstance();
        manager.syncLibrary(app);
        Singletons.restoredPlayer();
        return manager;
    }

    /** Runs the main looper until the condition holds (at most ~5 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 100 times with a 50 ms sleep each time, about 5 s in all. It returns quietly
        // on timeout, so the caller's own assertions report the failure.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
