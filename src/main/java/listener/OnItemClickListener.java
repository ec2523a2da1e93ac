/*
 * Callback for a list row click, carrying the row's item and its adapter position.
 */
package listener;

import android.view.View;

/**
 * Row click. view is the touched child, so rows can dispatch child-button clicks by view id.
 */
public interface OnItemClickListener<T> {

    void onItemClick(T item, View view, int position);
}
