/*
 * Requests the overlay permission by opening the system overlay settings screen, falling back to
 * the app details screen, and remembers the request code in a static set shared by all activities.
 * After the user comes back, checkPermissionResult reports the current permission state once for
 * each remembered code. Before API 23 the permission always counts as granted.
 */
package permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;

/**
 * Overlay ("float window") permission: request through Settings, read the answer on return.
 */
public class ActivityResultHelper {

    /**
     * Request codes whose Settings screen was launched and whose answer has not been reported yet.
     */
    private static final Set<Integer> PENDING = new HashSet<>();

    public static boolean hasFloatWindowPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static void requestFloatWindowPermission(Activity activity, String tip, int requestCode) {
        Toast.makeText(activity, tip, Toast.LENGTH_LONG).show();
        PENDING.add(requestCode);
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri), requestCode);
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri), requestCode);
            } catch (ActivityNotFoundException ignored) {
                // Neither screen could be opened, so no answer will ever come and the code is
                // forgotten.
                PENDING.remove(requestCode);
            }
        }
    }

    /** Called from onResume/onStart: reports the answer once for a pending request. */
    public static void checkPermissionResult(Activity activity, int requestCode, PermissionCallback callback) {
        // remove returns true only for a pending code, so a second resume with the same code
        // reports nothing.
        if (PENDING.remove(requestCode)) {
            callback.onResult(hasFloatWindowPermission(activity));
        }
    }
}
