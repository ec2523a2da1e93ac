/*
 * Adapter base that forwards RecyclerView's create, bind and count callbacks unchanged to three
 * abstract methods. It fixes the holder type to BaseViewHolder for all subclasses.
 */
package app.recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter base that names its three hooks after the data rows.
 */
public abstract class RecyclerHelper extends RecyclerView.Adapter<RecyclerHelper.BaseViewHolder> {

    public RecyclerHelper() {
    }

    public abstract int getDataCount();

    public abstract BaseViewHolder onCreateItemHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemHolder(BaseViewHolder holder, int position);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        onBindItemHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // The item count is exactly the data count; no header or footer rows are added at this
        // level.
        return getDataCount();
    }

    /**
     * Adds nothing over ViewHolder; it serves as the common holder type for all subclasses.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
