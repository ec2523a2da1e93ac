package com.prisario.music.activity;

import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import data.EffectManager;
import popup.BasePopup;
import sound.effect.virtrualizer.equalizer.musicplayer.FakeMediaStore;
import sound.effect.virtrualizer.equalizer.musicplayer.Singletons;

/** Shared set-up for the action tests: a fresh database fed with four songs, an empty queue. */
public final class ActionsFixture {

    private ActionsFixture() {
    }

    public static Application library() throws Exception {
        Singletons.restoredPlayer();
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FakeMediaStore.install(FakeMediaStore.song(1, "Morning Light", "Anna Vale", "Sunrise", 10),
                FakeMediaStore.song(2, "Harbour Song", "The Tides", "Coastline", 20),
                FakeMediaStore.song(3, "Evening Tide", "The Tides", "Coastline", 20),
                FakeMediaStore.song(4, "Night Road", "Anna Vale", "Sunrise", 10));
        EffectManager.getInstance().syncLibrary(app);
        return app;
    }

    public static List<Music> songs() {
        return EffectManager.getInstance().getMusics(MusicSet.getAll());
    }

    public static Music song(String title) {
        for (Music m : songs()) {
            if (m.getTitle().equals(title)) {
                return m;
            }
        }
        return null;
    }

    /** Runs the main looper and lets background threads work until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** Lets the half second pass that FeatureUtil.isClickAllowed wants between two clicks. */
    public static void later() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    public static void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Clicks the popup row that shows this text resource. */
    public static void click(BasePopup<?> popup, int resId) throws Exception {
        Field f = BasePopup.class.getDeclaredField("contentView");
        f.setAccessible(true);
        View row = find((View) f.get(popup), RuntimeEnvironment.getApplication().getString(resId));
        if (row == null) {
            fail("no menu row " + RuntimeEnvironment.getApplication().getString(resId));
        }
        row.performClick();
    }

    /** The shown fragment of that class, once its view exists; null before. */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /** Waits for the fragment of that class to show, then returns it. */
    public static <T extends Fragment> T awaitShown(FragmentActivity activity, Class<T> cls) throws Exception {
        waitFor(() -> shown(activity, cls) != null);
        return shown(activity, cls);
    }

    /** The view whose text starts with the given text, searched depth first. */
    public static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
