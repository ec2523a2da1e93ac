/*
 * Shows hidden folders from EffectManager as a flat row list where each folder may be followed by
 * its songs. From there the user can restore a folder or open a dialog for a single song. folders
 * holds the sets, expanded maps the open ones to their songs, and rows is the flattened mix of
 * MusicSet and Music that the adapter reads; rebuildRows must run after folders or expanded
 * changes. A reload keeps open folders open by fetching songs for every key already in expanded.
 * Song fetches and restores run on TaskExecutor, and fetched songs return to the main thread
 * through MainHandler.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.MusicSetUtil;
import app.config.ToolbarUtil;
import app.dialog.DirectoryRestoreDialog;

import data.EffectManager;

import executor.TaskExecutor;

import player.PlayerManager;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import utils.MainHandler;
import utils.StatusBarUtil;

/**
 * The folders the user hid. A row shows name, path and song count with a restore button; tapping a
 * folder expands its songs, and tapping a song opens DirectoryRestoreDialog.
 */
public class ActivityHiddenFolders extends BaseActivity {
    private final List<MusicSet> folders = new ArrayList<>();
    /**
     * Keys are the open folders. Reloaded sets match existing keys only if MusicSet's equals and
     * hashCode treat them as the same folder.
     */
    private final Map<MusicSet, List<Music>> expanded = new HashMap<>();
    /**
     * Each entry is either a MusicSet (folder row) or a Music (song row) placed directly after its
     * folder; RowHolder chooses its layout by type.
     */
    private final List<Object> rows = new ArrayList<>();
    private RowAdapter adapter;
    private TextView emptyView;

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityHiddenFolders.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_g1_list;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.hidden_folders);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ToolbarUtil.setupToolbar(toolbar);

        emptyView = view.findViewById(R.id.g1_empty);
        emptyView.setText(R.string.hidden_folders_empty);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RowAdapter();
        recyclerView.setAdapter(adapter);
        loadData();
    }

    @Override
    public void onPlaylistChanged() {
        // Reloads on any playlist change. Folders currently open stay open because
        // loadDataInBackground refetches their songs.
        loadData();
    }

    @Override
    protected Object loadDataInBackground(Object param) {
        List<MusicSet> sets = EffectManager.getInstance().getHiddenFolders();
        Map<MusicSet, List<Music>> songs = new HashMap<>();
        for (MusicSet set : sets) {
            // Only folders open right now get songs fetched. Folders no longer hidden drop out
            // because the map is built from the new sets.
            if (expanded.containsKey(set)) {
                songs.put(set, EffectManager.getInstance().getMusics(set));
            }
        }
        // Packed as {sets, songs}; onDataLoaded unpacks them in the same order.
        return new Object[]{sets, songs};
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object param, Object result) {
        Object[] data = (Object[]) result;
        folders.clear();
        folders.addAll((List<MusicSet>) data[0]);
        // expanded is replaced rather than merged, so an open folder that is no longer hidden
        // loses its entry.
        expanded.clear();
        expanded.putAll((Map<MusicSet, List<Music>>) data[1]);
        rebuildRows();
    }

    private void rebuildRows() {
        rows.clear();
        for (MusicSet set : folders) {
            rows.add(set);
            List<Music> songs = expanded.get(set);
            if (songs != null) {
                rows.addAll(songs);
            }
        }
        adapter.notifyDataSetChanged();
        // Empty text depends on folders, since rows is empty exactly when folders is.
        emptyView.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void toggleFolder(final MusicSet set) {
        // Collapsing needs no I/O. Expanding adds the key only after songs arrive, so until then
        // the folder stays collapsed and a second tap starts another fetch.
        if (expanded.containsKey(set)) {
            expanded.remove(set);
            rebuildRows();
            return;
        }
        TaskExecutor.getExecutor().execute(() -> {
            final List<Music> songs = EffectManager.getInstance().getMusics(set);
            MainHandler.getInstance().post(() -> {
                // The fetch can finish after the activity is finishing or after the folder was
                // restored, so both are checked before the result is stored.
                if (!isFinishing() && folders.contains(set)) {
                    expanded.put(set, songs);
                    rebuildRows();
                }
            });
        });
    }

    private void restoreFolder(final MusicSet set) {
        // The unhide and the player notice run on TaskExecutor, while the row is removed at once
        // without waiting for the write.
        TaskExecutor.getExecutor().execute(() -> {
            EffectManager.getInstance().setFolderHidden(set, false);
            PlayerManager.getInstance().notifyDataChanged();
        });
        folders.remove(set);
        expanded.remove(set);
        rebuildRows();
    }

    private class RowAdapter extends RecyclerView.Adapter<RowHolder> {
        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_g1_row, parent, false));
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            holder.bind(rows.get(position));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }

    private class RowHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView subtitle;
        private final Button button;
        private Object item;

        RowHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.g1_row_title);
            subtitle = itemView.findViewById(R.id.g1_row_subtitle);
            button = itemView.findViewById(R.id.g1_row_button);
            button.setText(R.string.g1_restore);
            // The button is visible only on folder rows, so item is a MusicSet whenever this
            // fires.
            button.setOnClickListener(v -> restoreFolder((MusicSet) item));
            itemView.setOnClickListener(v -> {
                if (item instanceof MusicSet) {
                    toggleFolder((MusicSet) item);
                } else {
                    DirectoryRestoreDialog.createWithMusic((Music) item).show(getSupportFragmentManager(), null);
                }
            });
        }

        void bind(Object row) {
            item = row;
            // 32dp converted to pixels. At density 2.0, pad is 64, giving folder rows a 32px start
            // inset and song rows 96px, so songs appear nested under their folder.
            int pad = (int) (32 * itemView.getResources().getDisplayMetrics().density);
            if (row instanceof MusicSet) {
                MusicSet set = (MusicSet) row;
                title.setText(set.getName());
                subtitle.setText(set.getPath() + "\n" + MusicSetUtil.getSongCountText(set.getMusicCount()));
                button.setVisibility(View.VISIBLE);
                // Padding and button visibility are set on every bind because a recycled holder
                // may have shown the other row type.
                itemView.setPaddingRelative(pad / 2, 0, itemView.getPaddingEnd(), 0);
            } else {
                Music music = (Music) row;
                title.setText(music.getTitle());
                subtitle.setText(music.getArtist());
                button.setVisibility(View.GONE);
                itemView.setPaddingRelative(pad + pad / 2, 0, itemView.getPaddingEnd(), 0);
            }
        }
    }
}
