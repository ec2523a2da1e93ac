/*
 * Keeps a list of live activities through lifecycle callbacks, registered once by init.
 * showExitDialog uses that list to finish every activity. The class also checks the audio read
 * permission for the device's API level, and it switches a window between edge-to-edge and normal
 * layout. init must run before the list is accurate, since only activities created afterwards are
 * tracked.
 */
package app.config;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import dialog.Dialog2;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Activity-wide helpers: the list of live activities, menu refresh, the audio permission, the
 * exit dialog and edge-to-edge windows.
 */
public class ActivityUtil {

    /**
     * Request code the activity receives with the permission result.
     */
    private static final int REQUEST_AUDIO_PERMISSION = 10;
    /**
     * Filled on activity creation and emptied on destruction. Activities created before init are
     * not tracked.
     */
    private static final List<Activity> ACTIVITIES = new ArrayList<>();
    private static boolean initialized;

    public static void init(Context context) {
        // Repeated calls return here, so callbacks are not registered twice and no activity is
        // added twice.
        if (initialized) {
            return;
        }
        initialized = true;
        Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ACTIVITIES.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ACTIVITIES.remove(activity);
            }
        });
    }

    /** Lets the hosting activity rebuild its toolbar menu for the page now shown. */
    public static void refreshMenu(Activity activity) {
        activity.invalidateOptionsMenu();
    }

    public static void checkPermissionAndRun(Activity activity, boolean requestIfMissing, Runnable runnable) {
        // API 33 and above use READ_MEDIA_AUDIO. Older versions use READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            runnable.run();
        } else if (requestIfMissing) {
            // The runnable is not run on this path. The caller has to try again after the
            // permission result arrives.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_AUDIO_PERMISSION);
        }
    }

    /** Asks to quit; on OK runs onExit and finishes every activity. */
    public static void showExitDialog(final Activity activity, final Runnable onExit) {
        Dialog2.DialogParams params = DialogFactory.createDialogParams(activity);
        params.title = activity.getString(R.string.exit_dialog_title);
        params.message = activity.getString(R.string.exit_dialog_message);
        params.positiveText = activity.getString(android.R.string.ok);
        params.negativeText = activity.getString(android.R.string.cancel);
        params.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            onExit.run();
            // Loops over a copy, because finishing activities can lead to removals from ACTIVITIES
            // through onActivityDestroyed.
            for (Activity a : new ArrayList<>(ACTIVITIES)) {
                if (a != activity) {
                    a.finish();
                }
            }
            // The dialog's own activity is left for finishAffinity, which also closes activities
            // below it in the same task.
            activity.finishAffinity();
        };
        params.negativeListener = (dialog, which) -> dialog.dismiss();
        Dialog2.show(activity, params);
    }

    public static void applyFullScreen(Activity activity, boolean fullScreen) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and above, the window draws behind the system bars when fullScreen is
            // true.
            window.setDecorFitsSystemWindows(!fullScreen);
        } else {
            View decor = window.getDecorView();
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            int visibility = decor.getSystemUiVisibility();
            // Sets or clears only the two layout flags and keeps the other visibility bits as they
            // were.
            decor.setSystemUiVisibility(fullScreen ? visibility | flags : visibility & ~flags);
        }
        if (fullScreen) {
            // The status bar only turns transparent when entering fullscreen. Leaving fullscreen
            // does not restore its previous color.
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
