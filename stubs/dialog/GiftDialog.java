// Stand-in for the app-wall gift promotion dialog: shows nothing and runs its follow-up at once.
package dialog;

import android.app.Activity;

import com.prisario.appwall.GiftEntity;

/**
 * Stand-in for the app-wall gift dialog: shows no ad and no gift; the Runnable runs at once.
 */
public class GiftDialog {

    public static void show(Activity activity, GiftEntity gift, Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }
}
