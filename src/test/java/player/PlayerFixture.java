package player;

import android.Manifest;
import android.app.Application;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.List;

import app.config.PlayerPreferences;
import app.equalizer.EqualizerManager;
import data.EffectManager;
import sound.effect.virtrualizer.equalizer.musicplayer.FakeMediaStore;

/** Test set-up for the player: fresh singletons, three 3-minute songs in the library, a decoder that knows them. */
public final class PlayerFixture {
    private PlayerFixture() {
    }

    /** Drops the singletons so each test starts like a fresh process. */
    public static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{PlayerManager.class, EffectManager.class, PlayerPreferences.class,
                AudioEngine.class, SleepTimerManager.class, EqualizerManager.class, ShakeManager.class,
                com.prisario.music.model.player.module.HeadsetPlugController.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Library of songs 1..3 (A, B, C), read back from the app's database. */
    public static List<Music> library() throws Exception {
        resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        FakeMediaStore.install(FakeMediaStore.song(1, "A", "X", "Al", 10), FakeMediaStore.song(2, "B", "X", "Al", 10),
                FakeMediaStore.song(3, "C", "X", "Al", 10));
        EffectManager.getInstance().syncLibrary(app);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        List<Music> songs = EffectManager.getInstance().getMusics(new MusicSet(-1));
        PlayerManager.getInstance();
        settle();
        return songs;
    }

    /** Runs the main looper and waits for the player's background thread. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
    }
}
