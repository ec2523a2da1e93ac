/*
 * Shows one rounded swatch per colour in the array and marks the swatch whose colour equals
 * selectedColor with a rounded stroke background. Selection is kept by colour value, not position,
 * so two equal entries are both marked. setSelectedColor sends an "updateState" payload to every
 * row, which the payload-aware bind answers by redrawing only the selection background; clicks
 * pass the swatch's colour, view and adapter position to the optional listener.
 */
package ui.recycler;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import util.DensityUtils;
import util.DrawableUtil;

import listener.OnItemClickListener;

public class ColorLyricAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final int[] colors;
    private OnItemClickListener<Integer> itemListener;
    /**
     * Starts at 0, so a swatch whose colour value is 0 shows as selected until setSelectedColor is
     * called.
     */
    private int selectedColor;

    private class ColorItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imageView;
        private int color;

        public ColorItemHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.item_image);
            view.setOnClickListener(this);
        }

        void bindColor(int color) {
            this.color = color;
            // Swatch corners are 4 dp, converted to pixels for this context.
            Drawable bg = DrawableUtil.createRoundRect(DensityUtils.dp2px(context, 4.0F), color);
            this.imageView.setImageDrawable(bg);
            // Selection is redrawn on every full bind because a recycled holder may still carry
            // the background set for its previous colour.
            this.updateSelection();
        }

        void updateSelection() {
            if (selectedColor == color) {
                // The stroke background is built from 4 dp and 2 dp values, the swatch colour and
                // a fixed colour constant.
                Drawable bg = DrawableUtil.createRoundedStroke(DensityUtils.dp2px(context, 4.0F), DensityUtils.dp2px(context, 2.0F), color, 0x33FFFFFF);
                this.imageView.setBackground(bg);
            } else {
                // Unselected swatches get a transparent background, replacing any stroke left from
                // an earlier bind.
                this.imageView.setBackground(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        @Override
        public void onClick(View v) {
            if (itemListener != null) {
                // The colour is autoboxed to Integer for the listener.
                itemListener.onItemClick(this.color, v, getAdapterPosition());
            }
        }
    }

    public ColorLyricAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        // The payload keeps each row's swatch drawable and only updates its selection background.
        this.notifyItemRangeChanged(0, this.getItemCount(), "updateState");
    }

    public void setOnItemClickListener(OnItemClickListener<Integer> itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getItemCount() {
        return this.colors.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ColorItemHolder holder = (ColorItemHolder) viewHolder;
        holder.bindColor(this.colors[position]);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // An empty or different payload list falls through to the base method, which does the full
        // two-argument bind.
        if (payloads.contains("updateState")) {
            ((ColorItemHolder) holder).updateSelection();
            return;
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.activity_sbar_lyric_color_item, viewGroup, false);
        return new ColorItemHolder(view);
    }
}
