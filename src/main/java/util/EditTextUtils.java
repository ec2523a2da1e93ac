/*
 * Reads EditText text, limits its length and applies text and accent colours in one call.
 * applyColors takes the focused and unfocused underline tints from
 * ColorStates.createFocusedColors.
 */
package util;

import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * EditText helpers: text, length limit and theme colours.
 */
public class EditTextUtils {

    public static String getText(EditText editText, boolean trim) {
        Editable editable = editText.getText();
        // A null Editable reads as an empty string, so callers never get null.
        String text = editable == null ? "" : editable.toString();
        return trim ? text.trim() : text;
    }

    /**
     * Any existing LengthFilter is dropped and the new one appended, so only one limit applies;
     * other filters keep their order.
     */
    public static void setMaxLength(EditText editText, int max) {
        List<InputFilter> filters = new ArrayList<>();
        for (InputFilter filter : editText.getFilters()) {
            if (!(filter instanceof InputFilter.LengthFilter)) {
                filters.add(filter);
            }
        }
        filters.add(new InputFilter.LengthFilter(max));
        editText.setFilters(filters.toArray(new InputFilter[0]));
    }

    public static void applyColors(EditText editText, int textColor, int accentColor) {
        editText.setTextColor(textColor);
        // 0x80 is 128 of 255, about half opacity, for the hint; the highlight below uses 0x4D, 77
        // of 255.
        editText.setHintTextColor(ColorUtils.setAlphaComponent(textColor, 0x80));
        editText.setHighlightColor(ColorUtils.setAlphaComponent(accentColor, 0x4D));
        // The underline shows the accent colour when focused and the text colour at 0x66 alpha
        // (102 of 255) otherwise.
        ViewCompat.setBackgroundTintList(editText, ColorStates.createFocusedColors(
                ColorUtils.setAlphaComponent(textColor, 0x66), accentColor));
        // getTextCursorDrawable exists only from API 29, so older versions keep the theme's cursor
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && editText.getTextCursorDrawable() != null) {
            editText.getTextCursorDrawable().setTint(accentColor);
        }
    }
}
