/*
 * Browses the library as a folder tree, one folder at a time. loadDataInBackground builds the tree
 * with FolderNode from EffectManager's songs and trims single-child chains off its top.
 * onDataLoaded stores the trimmed root in top and calls show, which fills rows with non-empty
 * sub-folders followed by the folder's songs and sets the path line. top and current hold the
 * navigation state: a folder tap calls show on that folder, and goUp, used by both back and the
 * path line, moves to the parent until top is reached. A playlist change rebuilds the tree, which
 * returns the view to top.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AndroidUtil;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.config.MusicSetUtil;
import app.config.ToolbarUtil;
import app.image.AlbumArtLoader;
import app.image.AlbumPlaceholder;
import app.music.menu.MusicSetPopup;
import app.theme.ThemeManager;
import data.EffectManager;
import folder.FolderNode;
import player.PlayerManager;
import theme.ThemeConfig;
import utils.StatusBarUtil;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Folder tree of the library (set -16): sub-folders first, then the folder's songs. A folder tap
 * descends, back or the path line goes up, a song tap plays the folder's songs.
 */
public class ActivityMusicDirectory extends BaseActivity {

    /**
     * top is the trimmed root and the highest folder goUp can reach; current is the folder shown
     * now.
     */
    private FolderNode top;
    private FolderNode current;
    /**
     * Holds FolderNode and Music objects mixed together; the adapter tells them apart with
     * instanceof.
     */
    private final List<Object> rows = new ArrayList<>();
    private DirectoryAdapter adapter;
    private TextView pathView;
    private TextView emptyView;
    private View progressView;

    public static void start(Context context) {
        AndroidUtil.start(context, ActivityMusicDirectory.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_g2_list;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.music_directory);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ToolbarUtil.setupToolbar(toolbar);
        pathView = view.findViewById(R.id.g2_header);
        pathView.setVisibility(View.VISIBLE);
        pathView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getTextColor());
        pathView.setOnClickListener(v -> goUp());
        emptyView = view.findViewById(R.id.g2_empty);
        emptyView.setText(R.string.directory_empty);
        progressView = view.findViewById(R.id.g2_progress);
        RecyclerView list = view.findViewById(R.id.g2_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DirectoryAdapter();
        list.setAdapter(adapter);
        progressView.setVisibility(View.VISIBLE);
        loadData();
    }

    @Override
    protected Object loadDataInBackground(Object param) {
        FolderNode root = FolderNode.build(EffectManager.getInstance().getMusics(-1));
        // skip the folder chain above the first folder that branches or holds songs
        while (root.getMusicCount() == 0 && root.getChildren().size() == 1) {
            // With chain A→B→C, where A and B have no songs and one child each, the root becomes
            // C. The loop stops at the first folder that holds songs or has zero or two or more
            // children, so a leaf ends it.
            root = root.getChildren().get(0);
        }
        return root;
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        progressView.setVisibility(View.GONE);
        top = (FolderNode) result;
        // Every load, including a reload after a playlist change, starts again at the top folder.
        show(top);
    }

    private void show(FolderNode node) {
        current = node;
        rows.clear();
        for (FolderNode child : node.getChildren()) {
            // Sub-folders with neither songs nor sub-folders of their own get no row.
            if (child.getMusicCount() > 0 || child.getFolderCount() > 0) {
                rows.add(child);
            }
        }
        rows.addAll(node.getMusics());
        pathView.setText(node.getPath());
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private boolean goUp() {
        // Stops at top even when top has a parent, so the trimmed chain above it cannot be
        // entered. At top it returns false, which lets onBackPressed close the screen.
        if (current != null && current != top && current.getParent() != null) {
            show(current.getParent());
            return true;
        }
        return false;
    }

    @Override
    public void onPlaylistChanged() {
        super.onPlaylistChanged();
        // Before the first load completes, top is null and no reload is started.
        if (top != null) {
            loadData();
        }
    }

    @Override
    public void onBackPressed() {
        if (!goUp()) {
            super.onBackPressed();
        }
    }

    private class DirectoryAdapter extends RecyclerView.Adapter<RowHolder> {

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_g2_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int position) {
            ThemeConfig theme = ThemeManager.getInstance().getCurrentTheme();
            holder.title.setTextColor(theme.getItemTextColor());
            holder.subtitle.setTextColor(theme.getItemTextExtraColor());
            Object row = rows.get(position);
            if (row instanceof FolderNode) {
                final FolderNode node = (FolderNode) row;
                holder.title.setText(node.getName());
                holder.subtitle.setText(MusicSetUtil.getItemCountText(node));
                AlbumArtLoader.loadDefault(holder.icon, AlbumPlaceholder.create(-6, false));
                holder.more.setVisibility(View.VISIBLE);
                // The popup receives a MusicSet that describes this folder by name, song count and
                // path.
                holder.more.setOnClickListener(v -> {
                    MusicSet set = new MusicSet(-6, node.getName(), node.getMusicCount());
                    set.setPath(node.getPath());
                    new MusicSetPopup(ActivityMusicDirectory.this, set).show(v);
                });
                holder.itemView.setOnClickListener(v -> show(node));
            } else {
                final Music music = (Music) row;
                holder.title.setText(music.getTitle());
                holder.subtitle.setText(music.getArtist());
                AlbumArtLoader.loadThumbnail(holder.icon, music);
                holder.more.setVisibility(View.GONE);
                // Holders are reused between folder and song rows, so a song row must clear the
                // visibility and listener a folder row may have set.
                holder.more.setOnClickListener(null);
                // Plays a new list copied from the folder's songs, starting at the tapped song.
                holder.itemView.setOnClickListener(v -> PlayerManager.getInstance()
                        .playList(new ArrayList<>(current.getMusics()), music, 2));
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }

    private static class RowHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView subtitle;
        final ImageView more;

        RowHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.g2_row_icon);
            title = itemView.findViewById(R.id.g2_row_title);
            subtitle = itemView.findViewById(R.id.g2_row_subtitle);
            more = itemView.findViewById(R.id.g2_row_more);
        }
    }
}
