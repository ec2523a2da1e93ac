/*
 * Lets the user pick a lyric file for the song in the "music" extra by walking directories from
 * external storage. reload shows currentDir's path and requests a listing with that directory as
 * param. loadDataInBackground returns the directory with its sorted children, and onDataLoaded
 * ignores listings for any directory other than currentDir. Tapping a folder descends, and tapping
 * a file binds it to the song through LyricBinder and closes the screen. A long press on a file
 * opens LyricFileOperationDialog, and back moves to the parent until rootDir is reached, then
 * leaves.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.config.ToolbarUtil;
import app.dialog.LyricFileOperationDialog;
import app.lyric.LyricBinder;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import utils.StatusBarUtil;

/**
 * File browser for picking a lyric file (.lrc/.txt) for a song. It starts at external storage;
 * back goes up one level.
 */
public class ActivityLrcBrowser extends BMusicActivity {
    private Music music;
    /**
     * Back leaves the screen when currentDir equals this, so navigation never climbs above it.
     */
    private File rootDir;
    private File currentDir;
    private final List<File> files = new ArrayList<>();
    private FileAdapter adapter;
    private TextView headerView;
    private TextView emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_g1_list;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // A missing song finishes the activity; every later use of music assumes it is not null.
        music = getIntent().getParcelableExtra("music");
        if (music == null) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.lrc_browser_title);
        toolbar.setSubtitle(music.getTitle());
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ToolbarUtil.setupToolbar(toolbar);

        headerView = view.findViewById(R.id.g1_header);
        headerView.setVisibility(View.VISIBLE);
        emptyView = view.findViewById(R.id.g1_empty);
        emptyView.setText(R.string.lrc_browser_empty);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FileAdapter();
        recyclerView.setAdapter(adapter);

        // Root and start are the same directory, so a back press before descending leaves the
        // screen.
        rootDir = Environment.getExternalStorageDirectory();
        currentDir = rootDir;
        reload();
    }

    /** Re-lists the current directory, e.g. after a rename or delete. */
    public void reload() {
        // The directory is both shown and passed as the load parameter; it comes back with the
        // result so onDataLoaded can match it against currentDir.
        final File dir = currentDir;
        headerView.setText(dir.getAbsolutePath());
        loadDataWith(dir);
    }

    @Override
    protected Object loadDataInBackground(Object param) {
        File dir = (File) param;
        List<File> dirs = new ArrayList<>();
        List<File> lyrics = new ArrayList<>();
        // listFiles returns null when the path cannot be listed, which leaves both lists empty and
        // shows the empty text.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File f : children) {
                if (f.isHidden()) {
                    continue;
                }
                if (f.isDirectory()) {
                    dirs.add(f);
                } else {
                    // The extension check ignores case, so "SONG.LRC" and "a.Txt" both count;
                    // Locale.ROOT keeps lowercasing independent of the device language.
                    String name = f.getName().toLowerCase(Locale.ROOT);
                    if (name.endsWith(".lrc") || name.endsWith(".txt")) {
                        lyrics.add(f);
                    }
                }
            }
        }
        // File sorts by path name. Folders come first, then lyric files, each group in its own
        // order.
        Collections.sort(dirs);
        Collections.sort(lyrics);
        dirs.addAll(lyrics);
        return new Object[]{dir, dirs};
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object param, Object result) {
        Object[] data = (Object[]) result;
        // A listing for a directory the user has already left is dropped, so a late load cannot
        // overwrite the current view.
        if (!data[0].equals(currentDir)) {
            return;
        }
        files.clear();
        files.addAll((List<File>) data[1]);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        File parent = currentDir.getParentFile();
        // Stops at rootDir, or at a directory whose getParentFile is null; in either case the
        // normal back handling runs.
        if (!currentDir.equals(rootDir) && parent != null) {
            currentDir = parent;
            reload();
        } else {
            super.onBackPressed();
        }
    }

    private void onFileClick(File file) {
        if (file.isDirectory()) {
            currentDir = file;
            reload();
        } else {
            // Choosing a file binds its absolute path and closes the browser in one tap.
            LyricBinder.bind(music, file.getAbsolutePath());
            finish();
        }
    }

    private void onFileLongClick(File file) {
        // Folders get no long-press action, yet the listener still returns true, so the press is
        // consumed anyway.
        if (file.isDirectory()) {
            return;
        }
        LyricFile lyricFile = new LyricFile();
        lyricFile.setName(file.getName());
        lyricFile.setPath(file.getAbsolutePath());
        LyricFileOperationDialog.newInstance(lyricFile).show(getSupportFragmentManager(), null);
    }

    private class FileAdapter extends RecyclerView.Adapter<FileHolder> {
        @Override
        public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_g1_row, parent, false));
        }

        @Override
        public void onBindViewHolder(FileHolder holder, int position) {
            holder.bind(files.get(position));
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }

    private class FileHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView subtitle;
        private File file;

        FileHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.g1_row_title);
            subtitle = itemView.findViewById(R.id.g1_row_subtitle);
            itemView.setOnClickListener(v -> onFileClick(file));
            itemView.setOnLongClickListener(v -> {
                onFileLongClick(file);
                return true;
            });
        }

        void bind(File f) {
            file = f;
            title.setText(f.isDirectory() ? f.getName() + "/" : f.getName());
            // Files show their size formatted by Formatter.formatFileSize; folders show a fixed
            // label instead of a length.
            subtitle.setText(f.isDirectory() ? getString(R.string.lrc_browser_folder) : android.text.format.Formatter.formatFileSize(itemView.getContext(), f.length()));
        }
    }
}
