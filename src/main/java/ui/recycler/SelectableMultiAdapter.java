/*
 * Adds a set of selected items to the filterable adapter: each click toggles the item's
 * membership, refreshes its row's state and then forwards the click. refresh and refreshItem also
 * report the selected count to the optional selection listener. The set is kept apart from items,
 * so selections survive filter changes and setItems.
 */
package ui.recycler;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class SelectableMultiAdapter<E, T extends SelectableAdapter.BaseViewHolder<E>> extends FilterableAdapter<E, T> {

    /**
     * Keeps items in the order they were selected and relies on equals and hashCode, so equal
     * items share one selection.
     */
    protected final Set<E> selectedItems;
    protected OnSelectionChangedListener selectionListener;

    public SelectableMultiAdapter(LayoutInflater inflater) {
        super(inflater);
        this.selectedItems = new LinkedHashSet<>();
    }

    @Override
    public void refresh() {
        super.refresh();
        if (this.selectionListener != null) {
            this.selectionListener.onSelectionChanged(this.getSelectedCount());
        }
    }

    @Override
    public void refreshItem(int position) {
        super.refreshItem(position);
        if (this.selectionListener != null) {
            this.selectionListener.onSelectionChanged(this.getSelectedCount());
        }
    }

    @Override
    protected void dispatchClick(E item, View view, int position) {
        // toggles the clicked item's selection
        if (!this.selectedItems.remove(item)) {
            this.selectedItems.add(item);
        }

        // When the click has no adapter position, the row is found by searching items for the
        // clicked item.
        this.refreshItem(position != RecyclerView.NO_POSITION ? position : this.items.indexOf(item));
        // Forwarded after the toggle, so the click listener already sees the new selection.
        super.dispatchClick(item, view, position);
    }

    public Set<E> getSelectedItems() {
        // Returns the live set, so changes made through it alter the selection, though rows only
        // show them after a refresh.
        return this.selectedItems;
    }

    public int getSelectedCount() {
        return this.selectedItems.size();
    }

    public boolean isSelected(E item) {
        return this.selectedItems.contains(item);
    }

    public void setSelectionListener(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }
}
