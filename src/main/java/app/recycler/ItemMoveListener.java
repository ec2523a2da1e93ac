package app.recycler;

/**
 * Implemented by adapters whose rows can be dragged.
 */
public interface ItemMoveListener {

    /**
     * Swap the two rows in the data and call notifyItemMoved.
     */
    void onItemMove(int fromPosition, int toPosition);
}
