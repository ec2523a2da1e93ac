/*
 * Keeps the full list in allItems and shows, through the inherited items list, only entries that
 * the subclass's matchesFilter accepts for the current filter text. Both setItems and
 * setFilterText rebuild items from allItems, then notify the RecyclerView and call the
 * onDataUpdated hook.
 */
package ui.recycler;

import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

public abstract class FilterableAdapter<E, T extends SelectableAdapter.BaseViewHolder<E>> extends SelectableAdapter<E, T> {
    protected List<E> allItems;
    protected String filterText;

    public abstract boolean matchesFilter(E item, String filter);

    public FilterableAdapter(LayoutInflater inflater) {
        super(inflater);
        this.filterText = "";
        // A separate list from allItems, so clearing it during a rebuild never touches the
        // caller's list.
        this.items = new ArrayList<>();
    }

    public String getFilterText() {
        return this.filterText;
    }

    public void setFilterText(String text) {
        // Null is stored as an empty string; before any setItems call the text is only stored, and
        // the next setItems applies it.
        this.filterText = text == null ? "" : text;
        if (this.allItems != null) {
            this.items.clear();
            for (E item : this.allItems) {
                if (this.matchesFilter(item, this.filterText)) {
                    this.items.add(item);
                }
            }
            this.notifyDataSetChanged();
            this.onDataUpdated();
        }
    }

    public void setItems(List<E> items) {
        // The caller's list itself is kept, so a later filter change rebuilds from its current
        // contents.
        this.allItems = items;
        this.items.clear();
        if (items != null) {
            for (E item : items) {
                if (this.matchesFilter(item, this.filterText)) {
                    this.items.add(item);
                }
            }
        }
        this.notifyDataSetChanged();
        this.onDataUpdated();
    }
}
