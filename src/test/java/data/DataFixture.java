package data;

import android.Manifest;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import app.config.PlayerPreferences;
import sound.effect.virtrualizer.equalizer.musicplayer.FakeMediaStore;

/** Shared setup of the data tests: a fresh database and preferences, songs in the media store. */
public final class DataFixture {

    private DataFixture() {
    }

    /** Songs 1-3 in albums Sunrise (Anna Vale) and Coastline (The Tides), synced into a new database. */
    public static EffectManager freshLibrary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // singletons outlive the test's Application: start from a new database and empty prefs
        Field field = EffectManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        PlayerPreferences.getInstance().getPreferences().edit().clear().commit();
        FakeMediaStore.install(FakeMediaStore.song(1, "Morning Light", "Anna Vale", "Sunrise", 10),
                FakeMediaStore.song(2, "Harbour Song", "The Tides", "Coastline", 20),
                FakeMediaStore.song(3, "Dawn", "Anna Vale", "Sunrise", 10));
        EffectManager manager = EffectManager.getInstance();
        manager.syncLibrary(app);
        return manager;
    }

    /** Runs the main looper until the condition holds (at most ~5 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
