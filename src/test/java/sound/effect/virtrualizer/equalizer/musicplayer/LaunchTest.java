/*
 * One Robolectric test that grants audio read permissions and feeds two songs. It then starts
 * whatever activity the package manager gives as the launcher and pumps the main looper. Finally
 * it renders the window to a PNG and checks that both song titles are visible. The shows helper
 * searches the view tree depth first for a visible TextView with the given text.
 */
package sound.effect.virtrualizer.equalizer.musicplayer;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app the way Android would: the activity the manifest names as launcher, with a fed
 * media store, brought to resumed; its window is written to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchTest {

    @Test
    public void launcherShowsTheLibrary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted, so the app gets audio access under either the newer or the
        // older permission model.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        FakeMediaStore.install(FakeMediaStore.song(1, "Morning Light", "Anna Vale", "Sunrise", 10),
                FakeMediaStore.song(2, "Harbour Song", "The Tides", "Coastline", 20));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is loaded by name from the launch intent, so the test follows any change of
        // launcher in the manifest.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Twenty rounds of idling plus a 50 ms sleep give background loads about one second to
        // post their results back.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        View window = activity.getWindow().getDecorView();
        // The qualifiers mean 360x640 dp at xhdpi, twice density, so the decor view and the bitmap
        // are 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // On failure the message names the activity that was launched.
        assertTrue(activity.getClass().getSimpleName(), shows(window, "Morning Light") && shows(window, "Harbour Song"));
    }

    private static boolean shows(View view, String text) {
        // isShown also requires every ancestor to be visible, and contentEquals compares the text
        // even when it is spanned.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
