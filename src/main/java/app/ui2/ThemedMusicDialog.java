/*
 * Base for music dialogs that styles tagged views with the theme's regular dialog colours, using
 * the same tag names as ThemedActivityDialog. It inherits player registration and theme
 * application from BaseMusicDialog, whose applyTheme passes contentView and this dialog to
 * ThemeManager, so applyThemeToView here decides the look of each tagged view. Every known tag
 * returns true even when the view type matches no branch; other tags return false.
 */
package app.ui2;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;

import theme.ThemeConfig;
import app.theme.ThemeManager;

import util.ColorStates;
import util.DrawableUtil;
import util.ViewUtils;

public abstract class ThemedMusicDialog extends BaseMusicDialog {
    @Override
    protected Drawable getBackgroundDrawable() {
        // Same drawable as BaseMusicDialog returns.
        return ThemeManager.getInstance().getCurrentTheme().getDialogBackground();
    }

    @Override
    public boolean applyThemeToView(ThemeConfig theme, Object tag, View view) {
        boolean intercept = false;
        if ("dialogTitle".equals(tag)) {
            intercept = true;
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getPrimaryTextColor());
                // A ripple is added only to clickable titles; an image gets a circular ripple,
                // text a rectangular one, both over a transparent base.
                if (view.isClickable()) {
                    ViewUtils.setBackground(view, DrawableUtil.createRippleDrawable(Color.TRANSPARENT, theme.getRippleColor()));
                }
            } else if (view instanceof ImageView) {
                ColorStateList colorStateList = ColorStateList.valueOf(theme.getPrimaryTextColor());
                ImageViewCompat.setImageTintList(((ImageView) view), colorStateList);
                if (view.isClickable()) {
                    ViewUtils.setBackground(view, DrawableUtil.createCircleRippleDrawable(Color.TRANSPARENT, theme.getRippleColor()));
                }
            }
        } else if ("dialogMessage".equals(tag)) {
            intercept = true;
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getSecondaryTextColor());
            } else if (view instanceof ImageView) {
                ColorStateList colorStateList = ColorStateList.valueOf(theme.getSecondaryTextColor());
                ImageViewCompat.setImageTintList(((ImageView) view), colorStateList);
            }
        } else if ("dialogButton".equals(tag)) {
            intercept = true;
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getThemeColor());
                ViewUtils.setBackground(view, DrawableUtil.createRippleDrawable(Color.TRANSPARENT, theme.getRippleColor()));
            }
        } else if ("dialogItemBackground".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtil.createRippleDrawable(Color.TRANSPARENT, theme.getRippleColor()));
            intercept = true;
        } else if ("dialogItem".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getPrimaryTextColor());
                ViewUtils.setBackground(view, DrawableUtil.createRippleDrawable(Color.TRANSPARENT, theme.getRippleColor()));
            }
            intercept = true;
        } else if ("dialogSelectBox".equals(tag)) {
            if (view instanceof ImageView) {
                // A selected-state tint built from the normal colour and the theme colour.
                ImageViewCompat.setImageTintList(((ImageView) view), ColorStates.createSelected(theme.getNormalColor(), theme.getThemeColor()));
            } else if (view instanceof AppCompatCheckBox) {
                // Only the button tint changes; the text colour goes into the colour list, but
                // setTextColor is not called on the checkbox here.
                int colorText = theme.getPrimaryTextColor();
                int colorControlNormal = theme.getNormalColor();
                int colorControlActivated = theme.getThemeColor();
                // Arguments go in the order text, activated, normal, which differs from the order
                // of the locals above.
                CompoundButtonCompat.setButtonTintList(((AppCompatCheckBox) view), ColorStates.createTextColors(colorText,
                        colorControlActivated, colorControlNormal));
            }
            intercept = true;
        } else if ("dialogDividerColor".equals(tag)) {
            // A ListView gets the divider colour as its divider; other views use it as a
            // background fill.
            if (view instanceof ListView) {
                ((ListView) view).setDivider(new ColorDrawable(theme.getDividerColor()));
            } else {
                view.setBackgroundColor(theme.getDividerColor());
            }
            intercept = true;
        } else if ("dialogEditText".equals(tag)) {
            // Views under this tag that are not an EditText are claimed but left unchanged.
            if (view instanceof EditText) {
                EditText editText = ((EditText) view);
                editText.setTextColor(theme.getPrimaryTextColor());
                editText.setHintTextColor(theme.getSecondaryTextColor());
                // Alpha 77 of 255 makes the selection highlight about 30 percent opaque.
                editText.setHighlightColor(ColorUtils.setAlphaComponent(theme.getThemeColor(), 77));

                // The existing background is tinted with a focus-state list of the normal and
                // theme colours; an EditText with no background is skipped.
                Drawable drawable = editText.getBackground();
                if (drawable != null) {
                    DrawableCompat.setTintList(DrawableCompat.wrap(drawable),
                            ColorStates.createFocusedColors(theme.getNormalColor(), theme.getThemeColor()));
                }
            }
            intercept = true;
        }
        return intercept;
    }
}
