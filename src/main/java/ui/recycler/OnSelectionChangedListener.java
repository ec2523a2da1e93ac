/*
 * Callback that receives only the number of selected items, not which items they are.
 */
package ui.recycler;

/**
 * Told the selected count after every selection change.
 */
public interface OnSelectionChangedListener {

    void onSelectionChanged(int selectedCount);
}
