/*
 * Row holder that themes itself. bindTheme tints the footer text and icon with the theme's text
 * colour and sets a background that is transparent at rest and the theme's pressed colour while
 * pressed.
 */
package app.ui.helper;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import sound.effect.virtrualizer.equalizer.musicplayer.R;
import theme.ThemeConfig;
import util.DrawableUtil;

/**
 * The footer row under the folder list (fragment_folder_footer).
 */
public class FooterViewHolder extends RecyclerView.ViewHolder {

    public FooterViewHolder(View itemView) {
        super(itemView);
    }

    public void bindTheme(ThemeConfig theme) {
        TextView text = itemView.findViewById(R.id.folder_footer_text);
        ImageView icon = itemView.findViewById(R.id.folder_footer_icon);
        // Missing ids are skipped, so a layout without the text or icon still binds.
        if (text != null) {
            text.setTextColor(theme.getTextColor());
        }
        if (icon != null) {
            icon.setColorFilter(theme.getTextColor());
        }
        itemView.setBackground(DrawableUtil.createSelector(Color.TRANSPARENT, theme.getPressedColor(), 0));
    }
}
