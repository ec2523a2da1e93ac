/*
 * Dialog base that styles tagged views with the theme's activity colours, the counterpart of
 * ThemedMusicDialog, which uses the dialog colours. After the view is created, it registers the
 * root view with ThemeManager, passing itself as the SkinListener whose applyThemeToView picks a
 * style by the view's tag. Each known tag is claimed by returning true, even when the view's type
 * matches no branch, and unknown tags return false. Unlike BaseMusicDialog, it does not listen to
 * the player.
 */
package app.ui2;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.base.activity.BaseDialog;

import skin.SkinListener;
import theme.ThemeConfig;
import app.theme.ThemeManager;

import util.ColorStates;
import util.DrawableUtil;
import util.EditTextUtils;
import util.ViewUtils;

public abstract class ThemedActivityDialog extends BaseDialog<BaseActivity> implements SkinListener {
    @Override
    protected Drawable getBackgroundDrawable() {
        return ThemeManager.getInstance().getCurrentTheme().getActivityDialogBackground();
    }

    @Override
    public boolean applyThemeToView(ThemeConfig theme, Object tag, View view) {
        boolean intercept = false;
        if ("dialogTitle".equals(tag)) {
            intercept = true;
            // Text gets the primary colour; an image is tinted with it instead.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getActivityPrimaryTextColor());
            } else if (view instanceof ImageView) {
                ColorStateList colorStateList = ColorStateList.valueOf(theme.getActivityPrimaryTextColor());
                ImageViewCompat.setImageTintList(((ImageView) view), colorStateList);
            }
        } else if ("dialogMessage".equals(tag)) {
            intercept = true;
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getActivitySecondaryTextColor());
            } else if (view instanceof ImageView) {
                ColorStateList colorStateList = ColorStateList.valueOf(theme.getActivitySecondaryTextColor());
                ImageViewCompat.setImageTintList(((ImageView) view), colorStateList);
            }
        } else if ("dialogButton".equals(tag)) {
            // Only a TextView is styled, with the theme colour and a transparent ripple
            // background; other views are claimed but left as they are.
            intercept = true;
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getThemeColor());
                ViewUtils.setBackground(view, DrawableUtil.createRippleDrawable(Color.TRANSPARENT, theme.getActivityRippleColor()));
            }
        } else if ("dialogItemBackground".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtil.createRippleDrawable(Color.TRANSPARENT, theme.getActivityRippleColor()));
            intercept = true;
        } else if ("dialogItem".equals(tag)) {
            // Unlike dialogButton, a TextView item uses the primary text colour, with the same
            // ripple.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getActivityPrimaryTextColor());
                ViewUtils.setBackground(view, DrawableUtil.createRippleDrawable(Color.TRANSPARENT, theme.getActivityRippleColor()));
            }
            intercept = true;
        } else if ("dialogSelectBox".equals(tag)) {
            if (view instanceof ImageView) {
                // Both branches use a selected-state list built from the secondary text colour and
                // the theme colour; a checkbox also has its label set to the secondary colour.
                ImageViewCompat.setImageTintList(((ImageView) view), ColorStates.createSelected(theme.getActivitySecondaryTextColor(), theme.getThemeColor()));
            } else if (view instanceof AppCompatCheckBox) {
                AppCompatCheckBox checkBox = (AppCompatCheckBox) view;
                checkBox.setTextColor(theme.getActivitySecondaryTextColor());
                CompoundButtonCompat.setButtonTintList(checkBox,
                        ColorStates.createSelected(theme.getActivitySecondaryTextColor(), theme.getThemeColor()));
            }
            intercept = true;
        } else if ("dialogDividerColor".equals(tag)) {
            // A ListView gets the colour as its divider drawable; any other view is filled with it
            // as background.
            if (view instanceof ListView) {
                ((ListView) view).setDivider(new ColorDrawable(theme.getActivityDividerColor()));
            } else {
                view.setBackgroundColor(theme.getActivityDividerColor());
            }
            intercept = true;
        } else if ("dialogEditText".equals(tag)) {
            // The tagged view must be an EditText, since the cast is not checked and any other
            // type throws ClassCastException.
            EditTextUtils.applyColors(((EditText) view), theme.getActivityPrimaryTextColor(), theme.getThemeColor());
            intercept = true;
        }
        return intercept;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ThemeManager.getInstance().register(view, this);
    }

}
