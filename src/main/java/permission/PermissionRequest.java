/*
 * Bundles the activity, request code, permission names and optional rationale dialog parameters.
 * The nested builder collects them, and PermissionUtil.request in the same package reads the
 * package-private fields.
 */
package permission;

import android.app.Activity;

import dialog.Dialog2;

/**
 * Runtime permission request with an optional rationale dialog; see PermissionUtil.request.
 */
public class PermissionRequest {

    final Activity activity;
    final int requestCode;
    final String[] permissions;
    /**
     * Null means the system prompt is shown at once, with no dialog first.
     */
    final Dialog2.DialogParams rationale;

    private PermissionRequest(PermissionRequestBuilder builder) {
        this.activity = builder.activity;
        this.requestCode = builder.requestCode;
        this.permissions = builder.permissions;
        this.rationale = builder.rationale;
    }

    public static class PermissionRequestBuilder {

        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        private Dialog2.DialogParams rationale;

        public PermissionRequestBuilder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        /**
         * Optional. PermissionUtil.request later changes this same params object: it fills in
         * missing button texts and replaces its positive listener.
         */
        public PermissionRequestBuilder dialog(Dialog2.DialogParams params) {
            this.rationale = params;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
