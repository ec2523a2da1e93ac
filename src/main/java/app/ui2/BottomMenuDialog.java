/*
 * Template for dialogs that show a menu list. The final onCreateContentView reads arguments and
 * inflates a fixed layout with a title container, a RecyclerView and a bottom container. It then
 * calls addTitleContent, setupRecycler and addBottomContent in that order. readArguments and these
 * three hooks are empty by default, and subclasses must supply the item list and click handling.
 * Tagged item views are coloured by applyThemeToView, and touch interception is also passed down
 * to the recycler.
 */
package app.ui2;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import theme.ThemeConfig;

import util.DrawableUtil;
import util.ViewUtils;

public abstract class BottomMenuDialog extends BaseMusicDialog {
    protected RecyclerView recyclerView;

    @Override
    protected final View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before any view is built, so the hooks below can rely on values
        // readArguments stored; it is skipped when no arguments were set.
        Bundle bundle = getArguments();
        if (bundle != null) {
            readArguments(bundle);
        }
        // Stored in contentView, which BaseMusicDialog.applyTheme needs; theming before this point
        // does nothing.
        contentView = inflater.inflate(R.layout.dialog_base_bottom_recycler_menu, null);
        LinearLayout titleContainerView = contentView.findViewById(R.id.bottom_recycler_title_container);
        // Assigned before the hooks run, so setupRecycler and setTouchIntercept can reach it.
        recyclerView = contentView.findViewById(R.id.bottom_recycler_view);
        LinearLayout bottomContainerView = contentView.findViewById(R.id.bottom_recycler_bottom_container);
        addTitleContent(inflater, titleContainerView);
        setupRecycler(inflater, recyclerView);
        addBottomContent(inflater, bottomContainerView);
        return contentView;
    }

    public void readArguments(Bundle bundle) {

    }

    protected void setupRecycler(LayoutInflater inflater, RecyclerView recyclerView) {

    }

    protected abstract void onMenuItemClick(MenuItem2 menuItem);

    protected abstract List<MenuItem2> getMenuItems();

    protected void addTitleContent(LayoutInflater inflater, LinearLayout linearLayout) {

    }

    protected void addBottomContent(LayoutInflater inflater, LinearLayout linearLayout) {

    }

    @Override
    protected void setTouchIntercept(boolean intercept) {
        super.setTouchIntercept(intercept);
        // Null until the content view is created.
        if (recyclerView != null) {
            // With true, the recycler asks its parents not to intercept its touch events, matching
            // the dialog's own intercept state.
            recyclerView.requestDisallowInterceptTouchEvent(intercept);
        }
    }

    @Override
    public boolean applyThemeToView(ThemeConfig theme, Object tag, View view) {
        boolean intercept = false;
        if ("dialogItem".equals(tag)) {
            // 主题的文本色
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getPrimaryTextColor());
            } else if (view instanceof ImageView) {
                ColorStateList colorStateList = ColorStateList.valueOf(theme.getPrimaryTextColor());
                ImageViewCompat.setImageTintList(((ImageView) view), colorStateList);
            }
            // Claimed for any view type; only a TextView or an ImageView is recoloured.
            intercept = true;
        } else if ("dialogItemBackground".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtil.createRippleDrawable(Color.TRANSPARENT, theme.getRippleColor()));
            intercept = true;
        }
        return intercept;
    }

    /**
     * Pair of resource ids for one menu entry, used as a string for the label and a drawable for
     * the icon when a grid cell binds it. The constructor is protected, so callers outside
     * subclasses build items with of.
     */
    public static class MenuItem2 {
        protected
        int titleRes, iconRes;

        protected MenuItem2() {
        }

        public static MenuItem2 of(int titleRes, int iconRes) {
            MenuItem2 menuItem = new MenuItem2();
            menuItem.titleRes = titleRes;
            menuItem.iconRes = iconRes;
            return menuItem;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }
}
