/*
 * Applies the same single-line, end-ellipsized, start-aligned setup to a row's title and subtitle;
 * either view may be null and is then skipped.
 */
package app.config;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Text setup of list rows: single line, ellipsized, aligned to the start.
 */
public class TextStyler {

    public static void apply(TextView title, TextView subtitle) {
        style(title);
        style(subtitle);
    }

    private static void style(TextView textView) {
        if (textView == null) {
            return;
        }
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // View-start alignment follows the layout direction, so in right-to-left locales the text
        // sits on the right.
        textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
    }
}
