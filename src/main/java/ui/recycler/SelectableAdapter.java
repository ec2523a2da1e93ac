/*
 * Base adapter that binds each entry of items to a holder in two layers: bindContent draws the
 * item and updateState draws its changeable state, so a "state" payload can refresh just the
 * state. Holders send clicks back through dispatchClick, which subclasses can override before the
 * optional click listener is called.
 */
package ui.recycler;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import listener.OnItemClickListener;

import util.ListUtil;

public abstract class SelectableAdapter<E, T extends SelectableAdapter.BaseViewHolder<E>> extends RecyclerView.Adapter<T> {
    protected final LayoutInflater inflater;
    protected OnItemClickListener<E> clickListener;
    protected List<E> items;
    private final Point lastPosition;

    /**
     * Notifies every row with the payload, or with none for a full rebind; an empty adapter sends
     * nothing.
     */
    public void refreshItems(Object payload) {
        int count = this.getItemCount();
        if (count > 0) {
            if (payload == null) {
                this.notifyItemRangeChanged(0, count);
            } else {
                this.notifyItemRangeChanged(0, count, payload);
            }

        }
    }

    public void refresh() {
        // The "state" payload is answered in the payload-aware bind by calling updateState only.
        this.refreshItems("state");
    }

    public void refreshItem(int position) {
        this.notifyItemChanged(position, "state");
    }

    public SelectableAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        this.lastPosition = new Point(-1, -1);
    }

    public abstract static class BaseViewHolder<E> extends RecyclerView.ViewHolder implements View.OnClickListener {
        public E item;
        private final SelectableAdapter<E, ? extends BaseViewHolder<E>> adapter;

        /**
         * Unchecked cast to whatever adapter type the caller expects; a wrong type fails with
         * ClassCastException where the result is used.
         */
        public <M extends SelectableAdapter<E, ? extends BaseViewHolder<E>>> M getOwnerAdapter() {
            return (M) this.adapter;
        }

        public BaseViewHolder(SelectableAdapter<E, ? extends BaseViewHolder<E>> adapter, View view) {
            super(view);
            this.adapter = adapter;
            view.setOnClickListener(this);
        }

        public final void bindItem(E item) {
            // The item is stored before drawing so clicks and updateState read the current item;
            // state is drawn after content.
            this.item = item;
            this.bindContent(item);
            this.updateState();
        }

        public abstract void updateState();

        public abstract void bindContent(E content);

        @Override
        public void onClick(View v) {
            adapter.dispatchClick(item, v, getAdapterPosition());
        }
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        holder.bindItem(this.items.get(position));
    }

    @Override
    public void onBindViewHolder(T holder, int position, List<Object> payloads) {
        // Any payload list holding "state", even alongside other payloads, skips the full bind.
        if (payloads.contains("state")) {
            holder.updateState();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        return ListUtil.size(this.items);
    }

    protected void dispatchClick(E item, View view, int position) {
        if (this.clickListener != null) {
            this.clickListener.onItemClick(item, view, position);
        }
    }

    protected void onDataUpdated() {
    }

    public void setOnItemClickListener(OnItemClickListener<E> listener) {
        this.clickListener = listener;
    }
}
