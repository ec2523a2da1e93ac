/*
 * Lists preset accent colours followed by one extra item that asks for a custom colour.
 * selectedPosition is shared state: a preset click sets it to that row and redraws every row,
 * setSelectedColor derives it from a colour value, and -1 marks the custom item as the selected
 * one. Clicks reach an optional listener, onColorSelected with the preset's colour or
 * onPickCustomColor for the extra item.
 */
package ui.recycler;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import util.TimeForwardIndex;
import util.ViewUtils;

public class AccentColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int[] colors;
    private final LayoutInflater inflater;
    /**
     * Index into colors of the chosen preset; -1, the starting value, means no preset is chosen
     * and the custom item shows as selected.
     */
    private int selectedPosition = -1;
    private OnColorSelectedListener colorListener;

    public interface OnColorSelectedListener {
        void onColorSelected(int color);

        void onPickCustomColor();
    }

    public AccentColorAdapter(LayoutInflater layoutInflater, int[] colorsArr) {
        inflater = layoutInflater;
        colors = colorsArr;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener colorSelectedListener) {
        this.colorListener = colorSelectedListener;
    }

    public void setSelectedColor(int color) {
        // The index found becomes the selection directly; if it is -1 for a colour not in the
        // array, the custom item is highlighted instead. Every row is rebound to move the mark.
        selectedPosition = TimeForwardIndex.indexOf(colors, color);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One more than the preset count for the trailing custom item; with 5 presets there are 6
        // rows and position 5 is the custom one.
        return colors.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last row gets type 2; every other row keeps the base type.
        return position == getItemCount() - 1 ? 2 : super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the last position has type 2, so position is always within colors here.
        if (holder.getItemViewType() == 2) {
            ((CustomColorHolder) holder).setSelectedState(selectedPosition == -1);
        } else {
            ((ColorHolder) holder).bindColor(colors[position], selectedPosition == position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Both kinds of row inflate the same item layout; only the holder and its click handling
        // differ.
        if (viewType == 2) {
            return new CustomColorHolder(inflater.inflate(R.layout.dialog_accent_color_picker_item, viewGroup, false));
        }
        return new ColorHolder(inflater.inflate(R.layout.dialog_accent_color_picker_item, viewGroup, false));
    }

    private final class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imageView;
        private int color;
        private final ImageView selectView;

        public ColorHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.accent_color_image);
            selectView = view.findViewById(R.id.accent_color_select);
            imageView.setOnClickListener(this);
            // The selection overlay gets a fixed-colour oval background once here; bindColor only
            // shows or hides it.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setColor(218103808);
            ViewUtils.setBackground(selectView, gradientDrawable);
        }

        public void bindColor(int color, boolean isSelected) {
            // The bound colour is what onColorSelected receives.
            this.color = color;
            // A new oval drawable filled with the colour is built on each bind, so a recycled
            // holder never keeps its old colour.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setColor(color);
            imageView.setImageDrawable(gradientDrawable);
            ViewUtils.setHidden(selectView, !isSelected);
        }

        @Override
        public void onClick(View view) {
            // Selection moves to this row's adapter position before the listener runs, and all
            // rows are rebound so the previous mark is hidden.
            selectedPosition = getAdapterPosition();
            notifyDataSetChanged();
            if (colorListener != null) {
                colorListener.onColorSelected(color);
            }
        }
    }

    private final class CustomColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imageView;
        private final ImageView selectView;

        public CustomColorHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.accent_color_image);
            this.selectView = view.findViewById(R.id.accent_color_select);
            this.imageView.setOnClickListener(this);
            GradientDrawable gradientDrawable = new GradientDrawable();
            // A sweep gradient; the first and last colours match, so the ring closes
            // without a seam.
            gradientDrawable.setGradientType(GradientDrawable.SWEEP_GRADIENT);
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setColors(new int[]{-324369, -76262, -14090732, -16319503, -10972674, -257560, -324369});
            this.imageView.setImageDrawable(gradientDrawable);

            this.imageView.setOnClickListener(this);
            GradientDrawable gradientDrawable2 = new GradientDrawable();
            gradientDrawable2.setShape(GradientDrawable.OVAL);
            gradientDrawable2.setColor(218103808);
            ViewUtils.setBackground(this.selectView, gradientDrawable2);
        }

        /**
         * Receives true only while no preset is selected.
         */
        public void setSelectedState(boolean isSelected) {
            ViewUtils.setHidden(this.selectView, !isSelected);
        }

        @Override
        public void onClick(View view) {
            // Tapping the custom item leaves selectedPosition unchanged; what follows is up to the
            // listener.
            if (colorListener != null) {
                colorListener.onPickCustomColor();
            }
        }
    }
}
