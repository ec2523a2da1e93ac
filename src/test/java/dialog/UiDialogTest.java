/*
 * Drives the Bluetooth lyric row on SettingActivity. Clicking the row while it is off opens a
 * dialog with the lyric title and message. Cancel closes it and leaves the row unselected; Confirm
 * selects the row and stores true under preference_bluetooth_lyric. The @Before method resets the
 * singletons first, so the preference starts unset in each test.
 */
package dialog;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.config.PlayerPreferences;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import sound.effect.virtrualizer.equalizer.musicplayer.UiScreens;

/** Dialog2 from DialogParams, as the settings screen opens it for the Bluetooth lyric row. */
@RunWith(RobolectricTestRunner.class)
public class UiDialogTest {

    private SettingActivity settings;
    private View row;

    @Before
    public void open() throws Exception {
        UiScreens.resetSingletons();
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        row = settings.findViewById(R.id.preference_bluetooth_lyric);
    }

    /**
     * Returns the newest dialog after checking that it is showing and holds both texts, so each
     * press acts on a freshly opened dialog.
     */
    private Dialog clickRow() {
        row.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View content = dialog.getWindow().getDecorView();
        assertNotNull(UiScreens.find(content, TextView.class, settings.getString(R.string.bluetooth_lyric_dialog_title)));
        assertNotNull(UiScreens.find(content, TextView.class, settings.getString(R.string.bluetooth_lyric_dialog_msg)));
        return dialog;
    }

    /**
     * Finds the button by its label text, clicks it and asserts that the click dismissed the
     * dialog.
     */
    private void press(Dialog dialog, int label) {
        UiScreens.find(dialog.getWindow().getDecorView(), TextView.class, settings.getString(label)).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelClosesAndConfirmTurnsTheRowOn() {
        press(clickRow(), R.string.cancel);
        assertFalse(row.isSelected());
        press(clickRow(), R.string.confirm);
        assertTrue(row.isSelected());
        assertTrue(PlayerPreferences.getInstance().getBoolean("preference_bluetooth_lyric", false));
        // a row that is on turns off at once, without asking
        Dialog last = ShadowDialog.getLatestDialog();
        // Comparing against the previous dialog after this click proves that no new dialog was
        // shown while the preference switched to false.
        row.performClick();
        assertSame(last, ShadowDialog.getLatestDialog());
        assertFalse(PlayerPreferences.getInstance().getBoolean("preference_bluetooth_lyric", true));
    }
}
