/*
 * Lets the user reorder the library tabs by dragging a handle and switch each tab on or off, then
 * applies the result on confirm. TabAdapter holds the working list, TabItemHolder edits its items
 * in place, and an ItemTouchHelper moves rows only when a drag handle is touched, since long-press
 * dragging is disabled. Pressing OK compares the list with TabManager's stored tabs and, if they
 * differ, stores it and has every MainActivity among the player's listeners show a new
 * LibraryFragment. Across recreation the working list is kept in PreferenceUtil under
 * "DialogTabManagerItems" and read back in onCreateView.
 */
package app.dialog;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.MainActivity;

import app.ui2.MusicEventListener;
import app.ui2.ThemedActivityDialog;

import app.ui.fragment.LibraryFragment;

import res.DrawableUtils;

import app.theme.ThemeManager;

import tab.TabManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import player.PlayerManager;

import app.recycler.ItemMoveListener;
import app.recycler.ItemTouchCallback;
import app.recycler.ItemTouchViewHolder;

import util.DensityUtils;
import util.ListUtil;
import util.PreferenceUtil;
import util.ScreenUtils;

public class TabManagerDialog extends ThemedActivityDialog implements View.OnClickListener {

    /**
     * Created in onCreateView; saveTabs and onSaveInstanceState read its list, so both rely on the
     * view having been built.
     */
    private TabAdapter adapter;
    /**
     * Each row's drag handle calls startDrag on this helper.
     */
    private ItemTouchHelper itemTouchHelper;

    public static TabManagerDialog newInstance() {
        return new TabManagerDialog();
    }

    private void saveTabs() {
        List<TabManager.TabItem> items = adapter.items;
        // Nothing is stored or reloaded when the edited list equals the stored tabs.
        if (!ListUtil.isEqual(items, TabManager.getTabs())) {
            TabManager.setTabs(items);
            // Iterates over a copy so the loop is not affected if the listener list changes while
            // fragments are swapped.
            ArrayList<MusicEventListener> listeners = new ArrayList<>(PlayerManager.getInstance().getListeners());
            for (MusicEventListener listener : listeners) {
                if (listener != null && listener instanceof MainActivity) {
                    ((MainActivity) listener).showFragment(LibraryFragment.newInstance(), false, false);
                }
            }
        }
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        // Portrait uses the base width; landscape only overrides it when the content width would
        // exceed two thirds of the screen.
        if (ScreenUtils.isPortrait(activity)) {
            return super.getDialogWidth(configuration);
        }
        int dialogWidth = DensityUtils.dp2px(activity, 408) + DensityUtils.spToPx(activity, 20.0f) + 20;
        int realMaxWidth = ScreenUtils.getScreenWidth(activity) * 2 / 3;
        // On a screen 1800 px wide the cap is 1200: a computed width of 1300 returns 1200, while
        // 1100 falls through to the base width rather than to 1100.
        if (dialogWidth > realMaxWidth) {
            return realMaxWidth;
        }
        return super.getDialogWidth(configuration);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_ok:
                saveTabs();
                // confirming saves first, then falls through to dismiss
            case R.id.dialog_button_cancel:
                dismiss();
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tab_manager, null);
        ((TextView) view.findViewById(R.id.tab_manager_title)).setText(buildTitle());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.tab_manager_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(null);
        // With long press off, a drag can start only through startDrag from a row's handle.
        itemTouchCallback.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        List<TabManager.TabItem> items = null;
        // Only a recreated dialog reads the stashed list; a fresh one starts from
        // TabManager.getTabs().
        if (savedInstanceState != null) {
            items = (List<TabManager.TabItem>) PreferenceUtil.get("DialogTabManagerItems", true);
        }

        // Also covers a recreation where nothing was found under the key.
        if (items == null) {
            items = TabManager.getTabs();
        }
        recyclerView.setAdapter(adapter = new TabAdapter(inflater, items));
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return view;
    }

    private CharSequence buildTitle() {
        String title = activity.getResources().getString(R.string.tab_manager_title);
        SpannableString spannableString = new SpannableString(title);
        Drawable drawable = DrawableUtils.getDrawable(activity, R.drawable.vector_item_drag_gray);
        if (drawable != null) {
            int iconSize = DensityUtils.dp2px(activity, 24.0f);
            // Bounds must be set for the ImageSpan to size the icon, here 24dp square.
            drawable.setBounds(0, 0, iconSize, iconSize);
            ImageSpan pathSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            // the drag icon replaces the "%s" placeholder of the title
            int index = title.indexOf("%s");
            spannableString.setSpan(pathSpan, index, index + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            DrawableCompat.setTint(drawable, ThemeManager.getInstance().getCurrentTheme().getIconColor());
        }
        return spannableString;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PreferenceUtil.put("DialogTabManagerItems", adapter.items);
    }

    private class TabAdapter extends RecyclerView.Adapter<TabItemHolder> implements ItemMoveListener {

        List<TabManager.TabItem> items;
        LayoutInflater inflater;

        TabAdapter(LayoutInflater inflater, List<TabManager.TabItem> items) {
            this.items = items;
            this.inflater = inflater;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Both positions must lie in 0..count-1, otherwise the move is ignored; a swap equals
            // a move when the two rows are adjacent.
            if (items != null && fromPosition < getItemCount() && toPosition < getItemCount() && fromPosition > -1 && toPosition > -1) {
                Collections.swap(items, fromPosition, toPosition);
            }
        }

        @Override
        public void onBindViewHolder(TabItemHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public TabItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TabItemHolder(inflater.inflate(R.layout.dialog_tab_manager_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class TabItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener, ItemTouchViewHolder {

        ImageView dragHandle;
        TextView titleView;
        ImageView selectBox;
        TabManager.TabItem item;

        TabItemHolder(View itemView) {
            super(itemView);
            dragHandle = itemView.findViewById(R.id.tab_manager_item_drag);
            titleView = itemView.findViewById(R.id.tab_manager_item_text);
            selectBox = itemView.findViewById(R.id.tab_manager_item_select);
            selectBox.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
            // Registers each row's views with ThemeManager under this dialog.
            ThemeManager.getInstance().register(itemView, TabManagerDialog.this);
        }

        void bind(TabManager.TabItem item) {
            this.item = item;
            titleView.setText(TabManager.getTabTitle(activity, item.type));
            selectBox.setSelected(item.selected);
            // Resets the 0.8 alpha that a recycled row may still carry from a drag.
            itemView.setAlpha(1.0f);
        }

        /**
         * Counts selected items across the whole list, not only the visible rows.
         */
        private int countSelected() {
            int count = 0;
            if (adapter.items != null) {
                for (TabManager.TabItem item : adapter.items) {
                    if (item.selected) {
                        count++;
                    }
                }
            }
            return count;
        }

        @Override
        public void onClick(View v) {
            boolean selected = selectBox.isSelected();
            if (selected) {
                // at least one tab has to stay selected
                // The count includes this row, so 1 means it is the last selected tab and cannot
                // be turned off.
                if (countSelected() <= 1)
                    return;
            }
            selectBox.setSelected(!selected);
            item.selected = !selected;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touching the handle starts a drag at once and consumes the event; other actions are
            // passed on.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                itemTouchHelper.startDrag(this);
                return true;
            }
            return false;
        }

        @Override
        public void onItemSelected() {
            // Dimmed while dragged and restored in onItemClear.
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1.0f);
        }
    }
}
