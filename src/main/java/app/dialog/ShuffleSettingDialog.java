/*
 * Shows six shuffle sources as a checklist; each item's checked state decides whether a shuffle
 * button is shown for that play-list mode. loadItems builds the items from PlayerPreferences, or
 * reuses a stored list after the dialog is recreated, and ItemAdapter with ItemHolder shows them
 * and flips an item's checked flag on tap. Edits live only in the adapter's list until OK, which
 * dismisses and then saveSettings writes each changed item, the overall visibility flag and a
 * ShuffleEvent, but only when something differs from the stored state.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui2.ThemedActivityDialog;

import app.config.PlayerPreferences;

import java.util.ArrayList;
import java.util.List;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import app.theme.ThemeManager;

import util.DensityUtils;
import util.PreferenceUtil;
import util.ScreenUtils;

public class ShuffleSettingDialog extends ThemedActivityDialog implements View.OnClickListener {

    /**
     * Holds the working item list; saveSettings and onSaveInstanceState read it, so both rely on
     * onCreateView having run first.
     */
    private ItemAdapter adapter;

    public static ShuffleSettingDialog create() {
        return new ShuffleSettingDialog();
    }

    public static class ShuffleEvent {
    }

    @Override
    protected int getMaxHeight(Configuration newConfig) {
        // In landscape the base height always applies.
        if (ScreenUtils.isLandscape(activity)) {
            return super.getMaxHeight(newConfig);
        }
        // Estimated content height of 408 dp plus 20 sp plus 20 px; when it exceeds two thirds of
        // the screen, that two thirds becomes the cap, e.g. a 1200 px screen caps at 800 px.
        int minHeight = DensityUtils.dp2px(activity, 408) + DensityUtils.spToPx(activity, 20f) + 20;
        int maxHeight = ScreenUtils.getScreenHeight(activity) * 2 / 3;
        if (minHeight > maxHeight) {
            return maxHeight;
        }
        return super.getMaxHeight(newConfig);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_ok) {
            dismiss();
            saveSettings();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_shuffle_setting, null);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.shuffle_setting_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter = new ItemAdapter(inflater, loadItems(savedInstanceState)));

        v.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        return v;
    }

    private void saveSettings() {
        boolean changed = false;
        // Counts checked items to decide whether any shuffle button stays visible.
        int selected = 0;
        for (ShuffleItem item : adapter.items) {
            boolean visible = PlayerPreferences.getInstance().isShowShuffleButton(item.mode);
            // Only items whose state differs from the stored one are written.
            if (item.checked != visible) {
                if (!changed) {
                    changed = true;
                }
                PlayerPreferences.getInstance().setShuffleButtonVisibleAt(item.mode, item.checked);
            }
            if (item.checked) {
                selected++;
            }
        }

        if (changed) {
            // Turns the overall flag off when every item is unchecked and on when at least one is,
            // and is only written if some item changed.
            PlayerPreferences.getInstance().setShuffleButtonVisible(selected > 0);
            activity.postEvent(new ShuffleEvent());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the working list under the same key loadItems reads back after recreation.
        PreferenceUtil.put("DialogShuffleSettingItems", adapter.items);
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ShuffleItem item;
        ImageView icon;
        TextView text;

        ItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.shuffle_setting_item_image);
            text = (TextView) itemView.findViewById(R.id.shuffle_setting_item_text);
            itemView.setOnClickListener(this);
            // Each new row is themed once when its holder is created.
            ThemeManager.getInstance().applyTheme(itemView);
        }

        void bind(ShuffleItem item) {
            this.item = item;
            text.setText(item.titleRes);
            icon.setSelected(item.checked);
        }

        @Override
        public void onClick(View v) {
            // The new state comes from the icon and is written to both the icon and the bound
            // item, so the adapter's list tracks every tap.
            icon.setSelected(item.checked = !icon.isSelected());
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {

        List<ShuffleItem> items;
        LayoutInflater inflater;

        ItemAdapter(LayoutInflater inflater, List<ShuffleItem> items) {
            this.items = items;
            this.inflater = inflater;
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            // Binding on every reuse keeps a recycled row's icon in step with its item rather than
            // the previous one.
            holder.bind(items.get(position));
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(inflater.inflate(R.layout.dialog_shuffle_setting_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private List<ShuffleItem> loadItems(Bundle savedInstanceState) {
        List<ShuffleItem> items = null;
        if (savedInstanceState != null) {
            // Only read when the dialog is being recreated; the stored value is cast to the item
            // list without a check.
            items = (List<ShuffleItem>) PreferenceUtil.get("DialogShuffleSettingItems", true);
        }
        // Falls back to a fresh list when nothing was restored or the restored list does not hold
        // exactly six items.
        if (items == null || items.size() != 6) {
            // Second argument is the play-list mode id of each source
            items = new ArrayList<>(6);
            items.add(new ShuffleItem(R.string.playlists, 1));
            items.add(new ShuffleItem(R.string.tracks, -1));
            items.add(new ShuffleItem(R.string.albums, -5));
            items.add(new ShuffleItem(R.string.artists, -4));
            items.add(new ShuffleItem(R.string.genres, -8));
            items.add(new ShuffleItem(R.string.folders, -6));
        }
        return items;
    }

    private static class ShuffleItem {
        int titleRes;
        int mode;
        boolean checked;

        public ShuffleItem(int titleRes, int mode) {
            this.titleRes = titleRes;
            this.mode = mode;
            // Each new item starts from the saved visibility for its mode.
            this.checked = PlayerPreferences.getInstance().isShowShuffleButton(mode);
        }
    }
}
