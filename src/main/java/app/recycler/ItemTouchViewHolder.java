/*
 * Hooks a row receives when its drag starts and ends.
 */
package app.recycler;

/**
 * Implemented by view holders that react to being dragged.
 */
public interface ItemTouchViewHolder {

    void onItemSelected();

    void onItemClear();
}
