/*
 * Styles views that carry one of five fixed string tags, using colors from a ThemeConfig: a
 * location view, a tab layout, recycler dividers, and two kinds of edit text. As a SkinListener it
 * is offered each tagged view first by ThemeManager.applyTheme. Returning true stops the default
 * ThemeViewApplier from also styling that view. The shared instance holds no state.
 */
package app.theme;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.view.index.RecyclerLocationView;

import skin.SkinListener;

import theme.ThemeConfig;

import skin.ThemeColors;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import util.DensityUtils;
import util.EditTextUtils;
import util.ColorStates;
import util.ViewUtils;

import app.recycler.DividerDecoration;
import com.prisario.music.view.GridSpacingDecoration;

// 标签着色（换肤）
public class TagThemeApplier implements SkinListener {

    public static final TagThemeApplier instance = new TagThemeApplier();

    @Override
    public boolean applyThemeToView(ThemeConfig theme, Object tag, View view) {
        // Each recognized tag returns true even when the view is not of the expected class, so the
        // default applier is skipped for that tag; only unrecognized tags return false and fall
        // through to it.
        if ("TAG_RECYCLER_LOCATION".equals(tag)) {
            if (view instanceof RecyclerLocationView) {
                ((RecyclerLocationView) view).setColorFilter(new LightingColorFilter(theme.getThemeColor(), 1));
            }
            return true;
        } else if ("TAG_TAB_LAYOUT".equals(tag)) {
            if (view instanceof TabLayout) {
                TabLayout layout = (TabLayout) view;
                layout.setTabTextColors(theme.getSecondaryTextColor(), theme.getItemTextColor());
                layout.setSelectedTabIndicatorColor(theme.getThemeColor());
                // The TabLayout's first child is treated as the container of tab views; each tab
                // gets a transparent background that shows the theme's pressed color when pressed.
                View child = layout.getChildAt(0);
                if (child instanceof ViewGroup) {
                    ViewGroup tabsContainer = (ViewGroup) child;
                    for (int i = 0; i < tabsContainer.getChildCount(); i++) {
                        ViewUtils.setBackground(tabsContainer.getChildAt(i), ColorStates.createPressedDrawable(Color.TRANSPARENT, theme.getPressedColor()));
                    }
                }
            }
            return true;
        } else if ("TAG_RECYCLER_DIVIDER".equals(tag)) {
            if (view instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) view;
                // The previous decoration is kept in a view tag so a repeated theme pass removes
                // it before adding a new one; without this, every theme change would stack another
                // divider on the list.
                RecyclerView.ItemDecoration decoration = (RecyclerView.ItemDecoration) recyclerView.getTag(R.id.id_recycler_divider);
                if (decoration != null) {
                    recyclerView.removeItemDecoration(decoration);
                }
                // Grid layouts get 2dp spacing between cells; any other layout manager gets a
                // divider of size 1, no padding, in white at alpha 0x0D.
                decoration = recyclerView.getLayoutManager() instanceof GridLayoutManager ? new GridSpacingDecoration(DensityUtils.dp2px(recyclerView.getContext(), 2.0F)) :
                        new DividerDecoration.DividerBuilder(recyclerView.getContext()).setColor(0x0DFFFFFF).setSize(1).setPadding(0).build();
                recyclerView.addItemDecoration(decoration);
                recyclerView.setTag(R.id.id_recycler_divider, decoration);
            }
            return true;
        } else if ("TAG_DIALOG_EDIT_TEXT".equals(tag)) {
            if (view instanceof EditText) {
                EditTextUtils.applyColors((EditText) view, theme.getDialogTextColor(), theme.getThemeColor());
            }
            return true;
        } else if ("TAG_EDIT_TEXT".equals(tag)) {
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                editText.setTextColor(ThemeColors.getTextColor(theme.isLightTheme()));
                // Hint color is the text color at alpha 0x80 (about half opacity); the selection
                // highlight is the theme color at alpha 0x4D (about 30%).
                editText.setHintTextColor(ColorUtils.setAlphaComponent(ThemeColors.getTextColor(theme.isLightTheme()), 0x80));
                editText.setHighlightColor(ColorUtils.setAlphaComponent(theme.getThemeColor(), 0x4D));
            }
            return true;
        }
        return false;
    }

}
