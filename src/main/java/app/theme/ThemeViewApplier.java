/*
 * Default styling for tagged views: it maps each known string tag to colors from a ThemeConfig and
 * applies them according to the view's class. ThemeManager hands out an instance as its skin
 * listener and uses it as the fallback after any per-call listener. applyThemeToView returns true
 * for every tag, even one that matches no branch. Most branches check the view's class first and
 * skip views of other classes. The two edit-text helpers are public and can also be called
 * directly.
 */
package app.theme;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.libfloatingbutton.FloatingActionButton;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.GridSpacingDecoration;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.video.view.PatternLockView;

import skin.SkinListener;

import theme.ThemeConfig;

import skin.ThemeColors;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import util.DensityUtils;
import util.DrawableUtil;
import util.ColorStates;
import util.ViewUtils;

import app.recycler.DividerDecoration;

public class ThemeViewApplier implements SkinListener {

    /**
     * The tag is compared against fixed strings with equals, so a non-string tag or an unknown
     * string leaves the view untouched.
     */
    public static void applyTheme(View view, ThemeConfig theme, Object tag) {
        if ("activityBackgroundColor".equals(tag)) {
            ViewUtils.setBackground(view, theme.getBackground());
        } else if ("titleBackgroundColor".equals(tag)) {
            view.setBackgroundColor(theme.getTitleBackgroundColor());
        } else if ("tabLayout".equals(tag)) {
            if (view instanceof TabLayout) {
                TabLayout tabLayout = (TabLayout) view;
                // Unselected tab text is white at alpha 0xB3 (about 70%); selected text and the
                // indicator use the theme color.
                tabLayout.setTabTextColors(0xB3FFFFFF, theme.getThemeColor());
                tabLayout.setSelectedTabIndicatorColor(theme.getThemeColor());
            }
        } else if ("themeColor".equals(tag)) {
            // Only the first matching class branch runs, so the order of these checks decides how
            // a view that is an instance of several of these classes is styled.
            if (view instanceof CustomFloatingActionButton) {
                FloatingActionButton fab = (CustomFloatingActionButton) view;
                fab.setColorNormal(theme.getThemeColor());
                fab.setColorRipple(0x33FFFFFF);
                fab.setColorPressed(theme.getThemeColor());
            } else if (view instanceof PlayStateView) { // (暂停)播放视图
                ((PlayStateView) view).setColor(theme.getThemeColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(new LightingColorFilter(theme.getThemeColor(), 1));
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getThemeColor());
            } else if (view instanceof RecyclerIndexBar) {
                ((RecyclerIndexBar) view).setIndexColors(0x0DFFFFFF, 0x4DFFFFFF, theme.getThemeColor());
            }
        } else if ("selectBox".equals(tag) || "selectAll".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStates.createTextColors(0xFFDEDEDE, theme.getThemeColor(), 0x4DFFFFFF));
            }
        } else if ("checkBox".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStates.createTextColors(0xFFDEDEDE, theme.getThemeColor(), 0xFF333333));
            }
        } else if ("lockview".equals(tag)) {
            if (view instanceof PatternLockView) {
                PatternLockView lockView = (PatternLockView) view;
                lockView.setDefaultColor(ThemeColors.getTextColor(theme.isLightTheme()));
                lockView.setSelectedColors(theme.getThemeColor(), theme.getThemeColor());
                lockView.setLineColor(theme.getThemeColor());
            }
        } else if ("titleColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ThemeColors.getTextColor(theme.isLightTheme()));
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(ThemeColors.getTextColor(theme.isLightTheme()));
            }
        } else if ("editText".equals(tag)) {
            if (view instanceof EditText) {
                applyEditTextTheme((EditText) view, theme);
            }
        } else if ("dialogEditText".equals(tag)) {
            if (view instanceof EditText) {
                applyDialogEditTextTheme((EditText) view, theme);
            }
        } else if ("dialogSelectBox".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStates.createSelected(0x61000000, theme.getThemeColor()));
            }
        } else if ("recyclerDivider".equals(tag)) {
            if (view instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) view;
                // The old decoration is read from the view tag and removed before the new one is
                // added, so repeated theme passes do not stack dividers.
                RecyclerView.ItemDecoration decoration = (RecyclerView.ItemDecoration) recyclerView.getTag(R.id.id_recycler_divider);
                if (decoration != null) {
                    recyclerView.removeItemDecoration(decoration);
                }
                // Grid layouts get 2dp spacing; other layouts get a size-1 divider with 16dp
                // padding, colored from the list_divider_color resource.
                decoration = recyclerView.getLayoutManager() instanceof GridLayoutManager ? new GridSpacingDecoration(DensityUtils.dp2px(recyclerView.getContext(), 2.0F)) :
                        new DividerDecoration.DividerBuilder(recyclerView.getContext()).setPadding(DensityUtils.dp2px(recyclerView.getContext(), 16.0F)).setColor(recyclerView.getResources().getColor(R.color.list_divider_color)).setSize(1).build();
                recyclerView.addItemDecoration(decoration);
                recyclerView.setTag(R.id.id_recycler_divider, decoration);
            }
        } else if ("scanButton".equals(tag)) {
            // Unlike the other branches this one casts without a class check, so a view tagged
            // scanButton must be a TextView or a subclass of it.
            ViewUtils.setBackground(view, DrawableUtil.createRoundedStroke(DensityUtils.dp2px(view.getContext(), 4.0F), DensityUtils.dp2px(view.getContext(), 1.5F), theme.getThemeColor(), theme.getPressedColor()));
            ((TextView) view).setTextColor(Color.WHITE);
        } else if ("itemBackground".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtil.createRippleDrawable(Color.TRANSPARENT, theme.getPressedColor()));
        } else if ("loadingProgressBar".equals(tag)) {
            if (view instanceof ProgressBar) {
                Drawable drawable = ((ProgressBar) view).getIndeterminateDrawable();
                if (drawable != null) {
                    // Black on light themes, white otherwise; a bar with no indeterminate drawable
                    // is left unchanged.
                    DrawableCompat.setTintList(drawable, ColorStateList.valueOf(theme.isLightTheme() ? 0xFF000000 : 0xFFFFFFFF));
                }
            }
        } else if ("itemTextExtraColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getItemTextExtraColor());
            }
        } else if ("recyclerDividerColor".equals(tag)) {
            view.setBackgroundColor(0x0DFFFFFF);
        } else if ("itemTextColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getItemTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getItemTextColor());
            }
        }
    }

    public static void applyDialogEditTextTheme(EditText editText, ThemeConfig theme) {
        // The text colors are fixed regardless of theme: black at alpha 0xDE (about 87%) for text
        // and 0x8A (about 54%) for hints; only the highlight follows the theme color.
        editText.setTextColor(0xDE000000);
        editText.setHintTextColor(0x8A000000);
        editText.setHighlightColor(ColorUtils.setAlphaComponent(theme.getThemeColor(), 0x4D));
        Drawable drawable = editText.getBackground();
        if (drawable != null) {
            // The background is wrapped before a tint list is set, and the tint switches between
            // light grey and the theme color by focus, as built by
            // ColorStates.createFocusedColors.
            DrawableCompat.setTintList(DrawableCompat.wrap(drawable), ColorStates.createFocusedColors(0xFFE0E0E0, theme.getThemeColor()));
        }
    }

    public static void applyEditTextTheme(EditText editText, ThemeConfig theme) {
        // Unlike the dialog variant, text and hint follow the theme's light or dark text color,
        // and the hint is that color at alpha 0x80.
        editText.setTextColor(ThemeColors.getTextColor(theme.isLightTheme()));
        editText.setHintTextColor(ColorUtils.setAlphaComponent(ThemeColors.getTextColor(theme.isLightTheme()), 0x80));
        editText.setHighlightColor(ColorUtils.setAlphaComponent(theme.getThemeColor(), 0x4D));
    }

    @Override
    public boolean applyThemeToView(ThemeConfig theme, Object tag, View view) {
        // Returns true for every tag, so as the fallback this applier ends the handling of any
        // tagged view, matched or not.
        applyTheme(view, theme, tag);
        return true;
    }

}
