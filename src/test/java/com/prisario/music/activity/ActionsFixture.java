/*
 * Shared setup and helpers for the action tests. library() installs ActionsMediaStore with four
 * songs, syncs EffectManager's database from it and opens MainActivity, so every subclass test
 * starts from the same library. The helpers drive screens the way a user would: they find popup
 * rows and dialog buttons by their text and start the activity that another screen asked for. They
 * poll with waitFor, which idles the main looper between short real sleeps so work posted from
 * background threads gets delivered.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.dialog.CommonDialog;
import data.EffectManager;
import player.PlayerManager;
import popup.BasePopup;
import sound.effect.virtrualizer.equalizer.musicplayer.FakeMediaStore;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import sound.effect.virtrualizer.equalizer.musicplayer.Singletons;

/**
 * Base of the action tests: a fresh database fed with four songs in two folders, an empty queue,
 * the launcher screen open, and the steps the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ActionsFixture {
    protected Application app;
    protected BaseActivity main;

    @Before
    public void library() throws Exception {
        Singletons.restoredPlayer();
        app = RuntimeEnvironment.getApplication();
        // Granted before anything starts, covering both the newer audio permission and the older
        // storage ones.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Two songs each in Sunrise and Coastline. The counts the tests wait for follow from this
        // split, such as 2 left after a set goes or 4 queued after select-all.
        ActionsMediaStore.install(FakeMediaStore.song(1, "Morning Light", "Anna Vale", "Sunrise", 10),
                FakeMediaStore.song(2, "Harbour Song", "The Tides", "Coastline", 20),
                FakeMediaStore.song(3, "Evening Tide", "The Tides", "Coastline", 20),
                FakeMediaStore.song(4, "Night Road", "Anna Vale", "Sunrise", 10));
        // The database is filled from the provider before MainActivity is built.
        EffectManager.getInstance().syncLibrary(app);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the launcher run its first loading passes before the test begins.
        settle();
    }

    protected static EffectManager db() {
        return EffectManager.getInstance();
    }

    protected static List<Music> songs() {
        return db().getMusics(MusicSet.getAll());
    }

    /**
     * Linear search by exact title over the whole library. It returns null when no song matches,
     * which the tests use to prove a deletion.
     */
    protected static Music song(String title) {
        for (Music m : songs()) {
            if (m.getTitle().equals(title)) {
                return m;
            }
        }
        return null;
    }

    protected static List<Music> queue() {
        return PlayerManager.getInstance().getQueue(false);
    }

    protected static List<String> playlistNames() {
        List<String> names = new ArrayList<>();
        // Names come in the order getPlaylistSets(false) returns them, which the playlist tests
        // compare against exact lists.
        for (MusicSet set : db().getPlaylistSets(false)) {
            names.add(set.getName());
        }
        return names;
    }

    /** Runs the main looper and lets background threads work until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 20 ms, about four seconds of real time. The looper is idled before
        // each check, so results already posted count at once. The test fails instead of hanging.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    protected static void settle() throws Exception {
        // A fixed 15 rounds, about 300 ms, with no condition, for when there is nothing specific
        // to wait on.
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    protected void toastIs(int resId) throws Exception {
        // Only the latest toast is compared, so a toast replaced by a later one before the check
        // cannot match.
        waitFor(() -> app.getString(resId).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lets the half second pass that FeatureUtil.isClickAllowed wants between two clicks. */
    protected static void later() {
        // Moves Robolectric's clock by one second without sleeping.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    /** Starts the screen the given one asked for, as Android would. */
    protected static <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
        // Waits for the start request, then takes it off, so the next call to open sees only a
        // newer start.
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        // Also discards the for-result record of this start, if any, so a later
        // getNextStartedActivityForResult check meets only starts made after it.
        Shadows.shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // The screen is built from the requested intent, so its extras reach it as they would on a
        // device.
        T screen = Robolectric.buildActivity(cls, next).setup().get();
        settle();
        return screen;
    }

    protected static RecyclerView.ViewHolder row(Activity screen, int listId, int position) throws Exception {
        RecyclerView list = screen.findViewById(listId);
        // Both parts are needed, because the adapter may already count the row before the
        // RecyclerView has laid out a holder for it.
        waitFor(() -> list.getAdapter().getItemCount() > position
                && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    protected static int count(Activity screen, int listId) {
        // Reads the count once without waiting, so callers wrap it in waitFor when the count is
        // still changing.
        return ((RecyclerView) screen.findViewById(listId)).getAdapter().getItemCount();
    }

    /** Clicks the popup row that shows this text resource. */
    protected static void click(BasePopup<?> popup, int resId) throws Exception {
        // BasePopup keeps its content view in a private field, which is read reflectively so the
        // popup's rows can be searched.
        Field f = BasePopup.class.getDeclaredField("contentView");
        f.setAccessible(true);
        clickText((View) f.get(popup), RuntimeEnvironment.getApplication().getString(resId));
    }

    /** Clicks the button of the latest plain dialog (Dialog2) that reads this text resource. */
    protected void clickDialog(int resId) {
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(resId));
    }

    /** Clicks the clickable view under root whose text starts with the given text. */
    private static void clickText(View root, String text) {
        // Fails with the text that was searched for, instead of a null pointer.
        View view = find(root, text);
        if (view == null) {
            fail("nothing clickable reads " + text);
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // Searches depth first in pre-order, and the first clickable TextView whose text starts
        // with the wanted text wins. A shorter label can therefore match a longer row placed
        // earlier in the tree.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)
                && view.hasOnClickListeners()) {
            return view;
        }
        // The instanceof test in the loop condition ends the loop at once for views that have no
        // children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown fragment of that class, waited for until its view exists. */
    protected static <T extends Fragment> T shown(FragmentActivity activity, Class<T> cls) throws Exception {
        List<T> found = new ArrayList<>();
        // The lambda cannot assign a local, so the match is passed out through a list. add returns
        // true, which ends the wait on the first fragment of the class whose view exists.
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.getView() != null) {
                    return found.add(cls.cast(f));
                }
            }
            return false;
        });
        return found.get(0);
    }

    /** Presses OK on the CommonDialog the screen shows. */
    protected static void confirm(FragmentActivity screen) throws Exception {
        // Looks the dialog fragment up afresh each time and waits until its view is created.
        shown(screen, CommonDialog.class).getView().findViewById(R.id.dialog_button_ok).performClick();
    }
}
