/*
 * Shows a rounded preview for each theme and shows the select icon only on the ThemeManager's
 * current theme. Tapping a different theme makes it current through ThemeManager; the adapter
 * itself issues no notify call, so the icons move only when rows are rebound.
 */
package ui.recycler;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import app.theme.Theme;

import theme.ThemeConfig;
import app.theme.ThemeManager;

import util.DensityUtils;
import util.DrawableUtil;
import util.ViewUtils;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

    private LayoutInflater inflater;
    /**
     * Typed as ThemeConfig, but bind casts each element to Theme, which throws ClassCastException
     * for any element that is not one.
     */
    private List<ThemeConfig> themes;

    static class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Theme theme;
        ImageView imageView;
        ImageView selectIcon;

        ThemeViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.item_theme_image);
            this.selectIcon = view.findViewById(R.id.item_theme_select);
            view.setOnClickListener(this);
        }

        public void bindTheme(Theme theme) {
            int borderWidth;
            this.theme = theme;
            // 4 dp corner radius in pixels, shared by the preview and the icon outline.
            int cornerRadius = DensityUtils.dp2px(itemView.getContext(), 4.0F);
            Drawable d = theme.createRoundedDrawable(cornerRadius);
            ViewUtils.setBackground(this.imageView, d);
            // Selection is read from ThemeManager on each bind rather than stored in the adapter.
            boolean isSelected = ThemeManager.getInstance().getCurrentTheme().equals(theme);
            this.selectIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            // isLightBackground chooses between two fixed colours, used for both the icon outline
            // and the icon tint.
            int circleColor = theme.isLightBackground() ? 0xFF999999 : 0xFFFFFFFF;
            // Outline width is 1.5 dp.
            borderWidth = DensityUtils.dp2px(itemView.getContext(), 1.5F);
            d = DrawableUtil.createRoundedStroke(cornerRadius, borderWidth, circleColor, Color.TRANSPARENT);
            ViewUtils.setBackground(this.selectIcon, d);
            ImageViewCompat.setImageTintList(this.selectIcon, ColorStateList.valueOf(circleColor));
        }

        @Override
        public void onClick(View v) {
            // Nothing is set when this theme is already current.
            if (!ThemeManager.getInstance().getCurrentTheme().equals(theme)) {
                ThemeManager.getInstance().setCurrentTheme(theme);
            }
        }
    }

    public ThemeAdapter(LayoutInflater inflater, List<ThemeConfig> themes) {
        this.inflater = inflater;
        this.themes = themes;
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        holder.bindTheme((Theme) this.themes.get(position));
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ThemeViewHolder(inflater.inflate(R.layout.dialog_theme_item, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return this.themes == null ? 0 : this.themes.size();
    }
}
