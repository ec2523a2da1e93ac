package sound.effect.virtrualizer.equalizer.musicplayer;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the ui tests: the launcher with fed songs, waiting, finding views. */
public class UiScreens {

    /** The last launcher opened, to drive its lifecycle. */
    public static ActivityController<MainActivity> controller;

    /** A fresh app, as after a restart (each test starts with one). */
    public static void resetSingletons() {
        Singletons.reset();
    }

    public static MainActivity openLibrary(Object[]... songs) {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        FakeMediaStore.install(songs);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(activity, R.id.music_item_title);
        idle(300); // the startup sync may reload the list once more
        waitFor(activity, R.id.music_item_title);
        return activity;
    }

    /** Idles the main looper (background loads post back to it) until the view exists, at most 3 s. */
    public static <V extends View> V waitFor(android.app.Activity activity, int id) {
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper();
            V v = activity.findViewById(id);
            if (v != null) return v;
            sleep(50);
        }
        return null;
    }

    public static void idle(int ms) {
        for (int i = 0; i < ms / 50; i++) {
            ShadowLooper.idleMainLooper();
            sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static <F> F fragment(androidx.fragment.app.FragmentActivity activity, Class<F> type) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** First view of that type in the tree, or the TextView showing that text. */
    public static <V> V find(View v, Class<V> type, String text) {
        if (type.isInstance(v) && (text == null || (v instanceof TextView && text.equals(((TextView) v).getText().toString())))) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                V found = find(g.getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
