/*
 * Prepares the player tests. library installs songs A, B and C by artist X in album Al, syncs
 * them, and tells ShadowMediaPlayer that every data source lasts 180000 ms, so playback has a
 * known length. It then creates PlayerManager and calls settle, which alternates main-looper
 * idling with short sleeps so that work posted from other threads runs before a test reads state.
 */
package player;

import android.Manifest;
import android.app.Application;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import data.EffectManager;
import sound.effect.virtrualizer.equalizer.musicplayer.FakeMediaStore;
import sound.effect.virtrualizer.equalizer.musicplayer.Singletons;

/** Test set-up for the player: fresh singletons, three 3-minute songs in the library, a decoder that knows them. */
public final class PlayerFixture {
    private PlayerFixture() {
    }

    /** A fresh app, as after a restart (each test starts with one). */
    public static void resetSingletons() {
        Singletons.reset();
    }

    /** Library of songs 1..3 (A, B, C), read back from the app's database. */
    public static List<Music> library() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        FakeMediaStore.install(FakeMediaStore.song(1, "A", "X", "Al", 10), FakeMediaStore.song(2, "B", "X", "Al", 10),
                FakeMediaStore.song(3, "C", "X", "Al", 10));
        EffectManager.getInstance().syncLibrary(app);
        // The shadow player needs media info for a source before it can prepare it; this provider
        // answers for any source with three minutes and no delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        List<Music> songs = EffectManager.getInstance().getMusics(new MusicSet(-1));
        PlayerManager.getInstance();
        settle();
        return songs;
    }

    /** Runs the main looper and waits for the player's background thread. */
    public static void settle() throws InterruptedException {
        // Runs eight rounds of idling plus a 25 ms sleep, about 200 ms, then one final idle runs
        // whatever was posted during the last sleep.
        for (int i = 0; i < 8; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
    }
}
