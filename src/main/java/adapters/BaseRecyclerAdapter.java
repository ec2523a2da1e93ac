/*
 * Adapter base class that keeps a landscape flag and redraws all rows when it changes.
 */
package adapters;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter whose rows change between the portrait and the landscape grid layout.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * True while the grid uses the landscape layout.
     */
    public boolean landscape;

    /**
     * Rebinds every row, so rows can use the new layout flag.
     */
    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
        notifyDataSetChanged();
    }
}
