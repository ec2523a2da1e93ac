/*
 * Puts the bottom system-window inset into the bottom padding of one container under an
 * edge-to-edge root.
 */
package util;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Keeps the content container above the navigation bar when drawing edge-to-edge.
 */
public class InsetsUtil {

    public static void applyInsets(View root, final int containerId) {
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            // The container is looked up on each insets pass, so a container added later is still
            // found; a missing id is skipped.
            View container = v.findViewById(containerId);
            if (container != null) {
                // androidx core 1.3 has no WindowInsetsCompat.Type: the bottom system-window inset
                // is the navigation bar.
                container.setPadding(container.getPaddingLeft(), container.getPaddingTop(),
                        container.getPaddingRight(), insets.getSystemWindowInsetBottom());
            }
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });
        // Asks for a fresh insets pass so the padding applies even if the root is already laid
        // out.
        ViewCompat.requestApplyInsets(root);
    }
}
