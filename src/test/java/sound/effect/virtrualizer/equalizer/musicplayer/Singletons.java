package sound.effect.virtrualizer.equalizer.musicplayer;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import player.PlayerManager;

/**
 * The app's singletons and static registries outlive Robolectric's per-test Application (and its
 * database, prefs, receivers and screens): reset() drops them as a new process would start. Each
 * test's Application calls it (com.prisario.music.TestMusicApplication); tests that restart the
 * app mid-test call it too.
 */
public final class Singletons {
    private static final String[] INSTANCES = {"player.PlayerManager", "data.EffectManager",
            "app.config.PlayerPreferences", "player.AudioEngine", "player.SleepTimerManager",
            "app.equalizer.EqualizerManager", "player.ShakeManager",
            "com.prisario.music.model.player.module.HeadsetPlugController", "app.theme.ThemeManager",
            "lyric.DeskLrcManager", "bluetooth.BluetoothLyricController", "app.lyricsearch.LrcSearchManager",
            "data.CollectionUtil"};

    private Singletons() {
    }

    public static void reset() {
        try {
            data.EffectManager db = (data.EffectManager) field(data.EffectManager.class, "instance").get(null);
            if (db != null) {
                db.close();
            }
            for (String name : INSTANCES) {
                field(Class.forName(name), "instance").set(null, null);
            }
            ((java.util.Map<?, ?>) field(app.lyric.LyricBinder.class, "VIEWS").get(null)).clear();
            field(org.greenrobot.eventbus.EventBus.class, "defaultInstance").set(null, null);
            field(utils.FeatureUtil.class, "lastTime").set(null, 0L);
            field(startup.StartupManager.class, "started").set(startup.StartupManager.getInstance(), false);
            util.AppContext.getInstance().setInitialized(false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** This test's player, once it has restored its saved queue (it then tells the open screens to reload). */
    public static PlayerManager restoredPlayer() throws Exception {
        PlayerManager player = PlayerManager.getInstance();
        Field restored = field(PlayerManager.class, "restored");
        for (int i = 0; i < 100 && !restored.getBoolean(player); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return player;
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
