/*
 * Bottom menu dialog that lays its menu items out as a grid of icon-and-label cells. setupRecycler
 * chooses three or four columns from the item count and binds an adapter whose view holders
 * forward clicks to onMenuItemClick. Each cell view is registered with ThemeManager with this
 * dialog as listener, and applyThemeToView colours "dialogItem" views and gives
 * "dialogItemBackground" views a ripple. A title row is added after the superclass title content;
 * its width is capped from the screen size and recomputed when the configuration changes.
 */
package app.ui2;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import theme.ThemeConfig;
import app.theme.ThemeManager;

import util.ListUtil;
import util.ScreenUtils;
import util.DrawableUtil;
import util.ViewUtils;

public abstract class BottomGridMenuDialog extends BottomMenuDialog {
    protected TextView titleView;

    @Override
    protected void setupRecycler(LayoutInflater inflater, RecyclerView recyclerView) {
        List<MenuItem2> items = getMenuItems();
        int size = ListUtil.size(items);
        int spanCount;
        // four columns for exactly four items or more than six, otherwise three
        if (size == 4 || size > 6) {
            spanCount = 4;
        } else {
            spanCount = 3;
        }
        recyclerView.setLayoutManager(new GridLayoutManager(activity, spanCount));
        // The adapter keeps the list returned by getMenuItems as is, so later changes to that list
        // are not announced to the RecyclerView.
        MenuItemAdapter adapter = new MenuItemAdapter(inflater, items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void addTitleContent(LayoutInflater inflater, LinearLayout linearLayout) {
        // Superclass content first, so the grid title is inflated after anything it adds.
        super.addTitleContent(inflater, linearLayout);
        inflater.inflate(R.layout.dialog_base_bottom_grid_title, linearLayout, true);
        // Kept in a field so onConfigurationChanged can reapply the width cap on rotation.
        titleView = linearLayout.findViewById(R.id.bottom_menu_title);
        titleView.setMaxWidth(getMaxTitleWidth(activity.getResources().getConfiguration()));
        ImageView titleIconView = linearLayout.findViewById(R.id.bottom_menu_title_icon);
        // The icon view is looked up only here and handed to the hook, not stored.
        onTitleViewsReady(linearLayout, titleView, titleIconView);
    }

    /**
     * Uses the screen height in landscape and the width in portrait. For example, 1920 px gives
     * 1305 px, because the cast drops the .6.
     */
    protected int getMaxTitleWidth(Configuration configuration) {
        boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        int screenPixel = landscape ? ScreenUtils.getScreenHeight(activity) : ScreenUtils.getScreenWidth(activity);
        return (int) (0.68f * screenPixel);
    }

    /**
     * Empty hook that receives the title container, title and icon once they exist.
     */
    protected void onTitleViewsReady(View rootView, TextView titleView, ImageView titleIconView) {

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
            // Claimed even when the view is neither a TextView nor an ImageView, leaving it
            // unchanged.
            intercept = true;
        } else if ("dialogItemBackground".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtil.createRippleDrawable(Color.TRANSPARENT, theme.getRippleColor()));
            intercept = true;
        }
        // False for any other tag.
        return intercept;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Null until addTitleContent has run.
        if (titleView != null) {
            titleView.setMaxWidth(getMaxTitleWidth(newConfig));
        }
    }

    /**
     * Binds menu items to grid cells one to one by position.
     */
    private class MenuItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater inflater;
        private final List<MenuItem2> menuItemList;

        public MenuItemAdapter(LayoutInflater inflater, List<MenuItem2> menuItemList) {
            this.inflater = inflater;
            this.menuItemList = menuItemList;
        }

        @Override
        public int getItemCount() {
            return ListUtil.size(menuItemList);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates MenuItemViewHolder instances.
            MenuItemViewHolder menuItemViewHolder = (MenuItemViewHolder) holder;
            menuItemViewHolder.bind(menuItemList.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.dialog_base_bottom_grid_item, parent, false);
            return new MenuItemViewHolder(view);
        }
    }

    private class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Replaced on every bind as the holder is recycled, so a click reports the item currently
         * shown in the cell.
         */
        private MenuItem2 menuItem;
        private final TextView textView;
        private final ImageView iconView;

        public MenuItemViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.menu_item_image);
            textView = view.findViewById(R.id.menu_item_text);
            view.setOnClickListener(this);
            // Registered once per created holder, not per bind, so a recycled cell keeps the theme
            // registration it got when first inflated.
            ThemeManager.getInstance().register(view, BottomGridMenuDialog.this);
        }

        public void bind(MenuItem2 item) {
            this.menuItem = item;
            iconView.setImageResource(item.getIconRes());
            textView.setText(item.getTitleRes());
        }

        @Override
        public void onClick(View v) {
            onMenuItemClick(menuItem);
        }
    }
}
