/*
 * Static helpers shared by the Robolectric settings and player-screen tests. open takes each
 * activity through its full lifecycle and records the controller in a static list, which again
 * uses to find it and closeAll uses to destroy every screen and empty the list, so each test has
 * to call closeAll when done. Every helper that taps or starts something ends with idle, so posted
 * work is finished before the caller asserts. playSong gives ShadowMediaPlayer fixed durations and
 * queues two songs on the PlayerManager singleton.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import player.PlayerManager;

/** Helpers of the settings tests: open screens (closeAll ends them), find and tap views, play songs. */
public class SettingsUi {
    /**
     * Controllers from open, in order; static, so it lasts across tests until closeAll clears it.
     */
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    public static <T extends Activity> T open(Class<T> cls) {
        // setup drives create, start and resume; idle then runs what those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(cls).setup();
        OPEN.add(controller);
        idle();
        return controller.get();
    }

    /** The screen is left and comes back, or is rebuilt as after a rotation; returns the instance then shown. */
    public static Activity again(Activity activity, boolean rebuild) {
        for (ActivityController<?> controller : OPEN) {
            // Matched by identity, so an activity not built through open gives null.
            if (controller.get() == activity) {
                if (rebuild) {
                    // recreate replaces the instance, which is why controller.get() is returned
                    // rather than the argument.
                    controller.recreate();
                } else {
                    controller.pause().stop().restart().resume();
                }
                idle();
                return controller.get();
            }
        }
        return null;
    }

    public static void closeAll() {
        for (ActivityController<?> controller : OPEN) {
            try {
                // Each controller is taken through pause, stop and destroy in turn, and one that
                // throws does not stop the rest from being closed.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the test
            }
        }
        // Cleared even when some closes failed, so the next test starts with no controllers.
        OPEN.clear();
        idle();
    }

    /** Drops a singleton kept from an earlier test, so it is built again on this test's Application. */
    public static void reset(Class<?> singleton) {
        try {
            // The field must be a static named instance; set(null, null) clears it, and a missing
            // field ends the test with IllegalStateException.
            java.lang.reflect.Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Queues "Night Song" and "Day Song", each the given minutes long, and plays the first. */
    public static void playSong(int minutes) {
        // Every MediaPlayer source gets the same length in ms: playSong(10) gives 600000 for both
        // songs, matching setDuration below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(minutes * 60000, 0));
        List<Music> songs = new ArrayList<>();
        for (String title : new String[]{"Night Song", "Day Song"}) {
            Music music = new Music();
            // Ids 7 and 8, taken from the list size at each step.
            music.setId(7 + songs.size());
            music.setTitle(title);
            music.setPath("/sdcard/Music/" + title + ".mp3");
            music.setDuration(minutes * 60000);
            songs.add(music);
        }
        PlayerManager.getInstance().playList(songs, 0, 0);
        idle();
    }

    public static void idle() {
        // Three passes, so work posted while an earlier pass ran is run as well.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper();
        }
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The text of one part (c_pref_title, c_pref_tips, ...) of a settings row. */
    public static String text(Activity activity, int row, int part) {
        return ((TextView) activity.findViewById(row).findViewById(part)).getText().toString();
    }

    public static String started(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The first view under root of this type, or showing exactly this text when text is given. */
    public static <T extends View> T find(View root, Class<T> type, CharSequence text) {
        // Pre-order depth-first: the root is checked before its children, so the first match in
        // layout order wins. With text given, a view of the type is read as a TextView and
        // compared by its whole string.
        if (type.isInstance(root) && (text == null || text.toString().equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        // The loop only runs when root is a ViewGroup; a leaf that does not match falls through to
        // null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static View byText(View root, CharSequence text) {
        return find(root, TextView.class, text);
    }

    /** Taps the button or row with this text in the latest plain dialog. */
    public static void tapInDialog(CharSequence text) {
        // Searches the latest dialog's decor view for a TextView with exactly this text, case
        // included, so callers pass the label as the dialog shows it.
        byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        idle();
    }

    /** Taps a row of the latest list dialog. */
    public static void tapListRow(int position) {
        // performItemClick is given no view, with the position used as both position and id.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null).performItemClick(null, position, position);
        idle();
    }

    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        // The first fragment of the type among the activity's current support fragments, or null
        // when none is shown.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The list of this id in the view, laid out so its rows exist. */
    public static RecyclerView list(View root, int id) {
        RecyclerView list = root.findViewById(id);
        // Exactly 1000 px wide and at most 1500 px tall, then laid out at that size, so the
        // RecyclerView creates its visible rows without a real frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        return list;
    }
}
