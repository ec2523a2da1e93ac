/*
 * Runs start-up work once per process. On a background thread it syncs the library and loads a
 * saved list of musics. Back on the main thread it either hands that list to the player or just
 * tells the player its data changed. The started flag is never reset, so every later call to
 * start() does nothing.
 */
package startup;

import android.app.Activity;
import android.content.Context;

import com.prisario.music.entity.Music;

import java.util.List;

import data.BackgroundTasks;
import data.EffectManager;
import player.PlayerManager;
import utils.MainHandler;

/**
 * One-time start work when the app is entered: sync the library from MediaStore into the
 * database and restore the saved queue into the player.
 */
public class StartupManager {

    private static final StartupManager INSTANCE = new StartupManager();

    private boolean started;

    private StartupManager() {
    }

    public static StartupManager getInstance() {
        return INSTANCE;
    }

    /**
     * quiet = entered from a shortcut or widget: no first-run prompts are shown (this class
     * shows none itself; the flag is kept for the launcher screens).
     */
    public synchronized void start(Activity activity, boolean quiet) {
        // The synchronized method and this flag together make a second call return at once, even
        // when it comes from another activity.
        if (started) {
            return;
        }
        started = true;
        // The application context is captured so the background job does not keep the activity
        // alive.
        final Context context = activity.getApplicationContext();
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                EffectManager.getInstance().syncLibrary(context);
                final List<Music> queue = EffectManager.getInstance().getMusics(-9);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Restores only when the player has no queue yet and the loaded list is
                        // not empty. Otherwise the player is only told to refresh, so its views
                        // see the freshly synced library.
                        if (PlayerManager.getInstance().getQueueSize() == 0 && !queue.isEmpty()) {
                            PlayerManager.getInstance().applyRestored(queue);
                        } else {
                            PlayerManager.getInstance().notifyDataChanged();
                        }
                    }
                });
            }
        });
    }

    /** Re-reads MediaStore into the database (scan screen); blocking, background thread. */
    public int scanLibrary(Context context) {
        return EffectManager.getInstance().syncLibrary(context);
    }
}
