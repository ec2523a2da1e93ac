/*
 * Configures ItemTouchHelper for vertical drag reordering with no swipe. getMovementFlags checks
 * the optional DragCallback for the touched row, and onMove checks it for the drop target.
 * Accepted moves go to an adapter that implements ItemMoveListener. onSelectedChanged and
 * clearView tell ItemTouchViewHolder rows when a drag starts and ends.
 */
package app.recycler;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Up/down drag without swipe. The adapter gets the moves when it is an ItemMoveListener.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    /**
     * Answers per adapter position. It decides both whether a row can be picked up and whether
     * another row may be moved onto its place.
     */
    public interface DragCallback {
        boolean isDraggable(int position);
    }

    private final DragCallback dragCallback;
    /**
     * True by default. When false, a drag starts only through ItemTouchHelper.startDrag.
     */
    private boolean longPressDragEnabled = true;

    /**
     * A null callback lets every row be dragged.
     */
    public ItemTouchCallback(DragCallback dragCallback) {
        this.dragCallback = dragCallback;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        longPressDragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Zero flags make this row impossible to drag.
        if (dragCallback != null && !dragCallback.isDraggable(viewHolder.getAdapterPosition())) {
            return 0;
        }
        // The second argument 0 means no swipe directions are allowed.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // A non-draggable target rejects the move, so fixed rows keep their place while others
        // pass over them.
        if (dragCallback != null && !dragCallback.isDraggable(target.getAdapterPosition())) {
            return false;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof ItemMoveListener) {
            ((ItemMoveListener) adapter).onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            // the adapters only swap their data: the rows follow here, so the drag continues from the new place
            adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }
        // If the adapter is not an ItemMoveListener, every move is rejected and the rows never
        // reorder.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only the drag state is reported. On return to idle, ItemTouchHelper passes a null
        // holder, which the instanceof check skips.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super runs first so the row's default drawing state is restored before the holder
        // restyles itself.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemClear();
        }
    }
}
