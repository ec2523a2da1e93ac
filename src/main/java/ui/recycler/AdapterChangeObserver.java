/*
 * Forwards item insertions and removals to onChanged, so a subclass overriding onChanged reacts to
 * full changes, inserts and removals alike; range updates and moves are not forwarded.
 */
package ui.recycler;

import androidx.recyclerview.widget.RecyclerView;

public class AdapterChangeObserver extends RecyclerView.AdapterDataObserver {
    public AdapterChangeObserver() {
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }
}
