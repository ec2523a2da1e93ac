/*
 * Callback that receives the new number of selected items after a selection change.
 */
package adapter;

public interface SelectionListener {

    void onSelectionCountChanged(int selectCount);
}
