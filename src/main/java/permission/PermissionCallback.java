/*
 * Receives true when the permission checked on return is held.
 */
package permission;

/**
 * Answer of a permission check made when the user comes back from Settings.
 */
public interface PermissionCallback {

    void onResult(boolean granted);
}
