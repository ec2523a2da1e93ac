/*
 * Checks and requests runtime permissions. When a rationale is given, a dialog is shown first and
 * only its positive button starts the system prompt; without one the prompt starts immediately.
 * Nothing here receives the result.
 */
package permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import dialog.Dialog2;

/**
 * Runtime permission checks and requests. The answer arrives in the host activity's
 * onRequestPermissionsResult.
 */
public class PermissionUtil {

    /**
     * True only when every named permission is granted; an empty list gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void request(final PermissionRequest request) {
        Dialog2.DialogParams params = request.rationale;
        if (params == null) {
            ActivityCompat.requestPermissions(request.activity, request.permissions, request.requestCode);
            return;
        }
        // Missing button texts default to the platform's OK and Cancel strings.
        if (params.positiveText == null) {
            params.positiveText = request.activity.getString(android.R.string.ok);
        }
        if (params.negativeText == null) {
            params.negativeText = request.activity.getString(android.R.string.cancel);
        }
        // Any positive listener set by the caller is overwritten. The system prompt starts only
        // from this button, so any other way of closing the dialog makes no request from this
        // code.
        params.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            ActivityCompat.requestPermissions(request.activity, request.permissions, request.requestCode);
        };
        Dialog2.show(request.activity, params);
    }
}
