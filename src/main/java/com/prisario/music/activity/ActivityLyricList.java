/*
 * Lists .lrc and .txt files indexed by MediaStore for one song, with files whose names contain the
 * song's title or artist placed first. initData takes the song from the intent and initView builds
 * the toolbar, including a browse action that opens ActivityLrcBrowser. loadDataInBackground
 * queries MediaStore and returns the ordered list, which onDataLoaded copies into files for the
 * adapter. After LyricFileOperationDialog renames or deletes a file, onLyricPathChanged updates
 * just the affected row and the empty view.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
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
import app.theme.ThemeManager;
import theme.ThemeConfig;
import utils.StatusBarUtil;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Local lyric files (.lrc/.txt) for one song. A tap binds the file to the song; a long press
 * opens the file operations (rename/delete).
 */
public class ActivityLyricList extends BaseActivity {

    private Music music;
    private TextView emptyView;
    private View progressView;
    /**
     * Name matches come first and the rest after; within each group, paths keep the cursor's
     * ascending order.
     */
    private final List<LyricFile> files = new ArrayList<>();
    private LyricAdapter adapter;

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so the context is expected to be able to start an
     * activity on its own.
     */
    public static void open(Context context, Music music) {
        Intent intent = new Intent(context, ActivityLyricList.class);
        intent.putExtra("music", music);
        context.startActivity(intent);
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra("music");
        // Without a song there is nothing to list, so the screen finishes and skips
        // super.initData.
        if (music == null) {
            finish();
            return true;
        }
        return super.initData(savedInstanceState);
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
        toolbar.setTitle(R.string.lyric_list_title);
        toolbar.setSubtitle(music.getTitle());
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        MenuItem browse = toolbar.getMenu().add(Menu.NONE, 1, Menu.NONE, R.string.lyric_list_browse);
        browse.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The browse item is the only menu item, so the listener does not check its id.
        toolbar.setOnMenuItemClickListener(item -> {
            Intent intent = new Intent(this, ActivityLrcBrowser.class);
            intent.putExtra("music", music);
            startActivity(intent);
            return true;
        });
        ToolbarUtil.setupToolbar(toolbar);
        emptyView = view.findViewById(R.id.g2_empty);
        emptyView.setText(R.string.lyric_list_empty);
        progressView = view.findViewById(R.id.g2_progress);
        RecyclerView list = view.findViewById(R.id.g2_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LyricAdapter();
        list.setAdapter(adapter);
        progressView.setVisibility(View.VISIBLE);
        loadData();
    }

    @Override
    protected Object loadDataInBackground(Object param) {
        List<LyricFile> found = new ArrayList<>();
        List<LyricFile> matched = new ArrayList<>();
        String title = lower(music.getTitle());
        // Both strings are lowercased with the default locale, and lower maps null to "". The
        // artist is used only when the song has one, so a missing artist never becomes a match
        // key.
        String artist = music.hasArtist() ? lower(music.getArtist()) : "";
        String[] projection = {MediaStore.Files.FileColumns.DATA};
        // DATA must end in .lrc or .txt; SQLite LIKE ignores ASCII case, so ".LRC" matches too.
        // Rows are sorted by path.
        String selection = MediaStore.Files.FileColumns.DATA + " LIKE ? OR " + MediaStore.Files.FileColumns.DATA + " LIKE ?";
        String[] args = {"%.lrc", "%.txt"};
        try (Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"),
                projection, selection, args, MediaStore.Files.FileColumns.DATA)) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Index rows whose file no longer exists, or is not a regular file, are skipped.
                if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
                    continue;
                }
                LyricFile file = createLyricFile(path);
                String name = lower(file.getName());
                // The empty checks matter because "".contains is always true, so an empty key
                // would match every file. Title "Yesterday" matches "yesterday - live.lrc".
                if ((!title.isEmpty() && name.contains(title)) || (!artist.isEmpty() && name.contains(artist))) {
                    matched.add(file);
                } else {
                    found.add(file);
                }
            }
        } catch (RuntimeException e) {
            // no readable media store: the list stays empty
        }
        // The two groups are merged here, so rows read before a RuntimeException are still
        // returned.
        matched.addAll(found);
        return matched;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.getDefault());
    }

    /**
     * The one place that builds a LyricFile, shared by the load and by the rename update.
     */
    private static LyricFile createLyricFile(String path) {
        return new LyricFile(path);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(Object param, Object result) {
        progressView.setVisibility(View.GONE);
        files.clear();
        if (result instanceof List) {
            files.addAll((List<LyricFile>) result);
        }
        adapter.notifyDataSetChanged();
        updateEmpty();
    }

    private void updateEmpty() {
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** A file was renamed (newPath) or deleted (newPath null). */
    public void onLyricPathChanged(String oldPath, String newPath) {
        // Rows are matched by exact path string, and only the first match changes; an unknown
        // oldPath changes nothing.
        for (int i = 0; i < files.size(); i++) {
            LyricFile file = files.get(i);
            if (file.getPath().equals(oldPath)) {
                if (newPath == null) {
                    // A delete removes the row and notifies only its position, so the rest of the
                    // list keeps its state.
                    files.remove(i);
                    adapter.notifyItemRemoved(i);
                } else {
                    // A rename swaps in a new LyricFile built from newPath, so the shown name and
                    // parent folder follow the new path.
                    files.set(i, createLyricFile(newPath));
                    adapter.notifyItemChanged(i);
                }
                // Stopping here also keeps the loop from going on after a removal has shifted the
                // indices.
                break;
            }
        }
        // A delete can empty the list, so the empty view is re-evaluated after every change.
        updateEmpty();
    }

    private class LyricAdapter extends RecyclerView.Adapter<LyricHolder> {

        @NonNull
        @Override
        public LyricHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LyricHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_g2_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LyricHolder holder, int position) {
            LyricFile file = files.get(position);
            holder.title.setText(file.getName());
            holder.subtitle.setText(file.getParent());
            ThemeConfig theme = ThemeManager.getInstance().getCurrentTheme();
            holder.title.setTextColor(theme.getItemTextColor());
            holder.subtitle.setTextColor(theme.getItemTextExtraColor());
            holder.check.setVisibility(View.VISIBLE);
            // Ticked only when the row's path string exactly equals the song's current lyric path.
            holder.check.setChecked(file.getPath().equals(music.getLyricPath()));
            holder.itemView.setOnClickListener(v -> {
                // Binding is the result of this screen, so it closes straight after.
                LyricBinder.bind(music, file.getPath());
                finish();
            });
            holder.itemView.setOnLongClickListener(v -> {
                // Returning true consumes the long press, so the tap binding does not also fire.
                LyricFileOperationDialog.newInstance(file).show(getSupportFragmentManager(), null);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }

    private static class LyricHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final CheckBox check;

        LyricHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.g2_row_icon).setVisibility(View.GONE);
            title = itemView.findViewById(R.id.g2_row_title);
            subtitle = itemView.findViewById(R.id.g2_row_subtitle);
            check = itemView.findViewById(R.id.g2_row_check);
        }
    }
}
