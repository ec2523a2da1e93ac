package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.config.MusicSetUtil;
import app.config.ToolbarUtil;
import app.dialog.CommonDialog;
import app.presenter.DialogArgsBuilder;

import data.EffectManager;

import player.MusicQuery;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import util.ToastUtil;
import utils.StatusBarUtil;

/**
 * Finds duplicate songs: same normalised title and artist, with durations within 2 seconds or the
 * same file size. All but the first song of each group start selected for deletion.
 */
public class ActivityDuplicatedFinder extends BaseActivity {
    private final List<Object> rows = new ArrayList<>();
    private final Set<Music> selected = new HashSet<>();
    private RowAdapter adapter;
    private TextView emptyView;
    private View progressView;
    private Button deleteButton;

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityDuplicatedFinder.class);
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
        toolbar.setTitle(R.string.find_duplicates);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ToolbarUtil.setupToolbar(toolbar);

        emptyView = view.findViewById(R.id.g1_empty);
        emptyView.setText(R.string.no_duplicates);
        progressView = view.findViewById(R.id.g1_progress);
        deleteButton = view.findViewById(R.id.g1_action);
        deleteButton.setOnClickListener(v -> deleteSelected());
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RowAdapter();
        recyclerView.setAdapter(adapter);
        progressView.setVisibility(View.VISIBLE);
        loadData();
    }

    @Override
    public void onPlaylistChanged() {
        loadData();
    }

    @Override
    protected Object loadDataInBackground(Object param) {
        List<Music> all = EffectManager.getInstance().getMusics(MusicSetUtil.createSongsSet(this));
        Map<String, List<Music>> byKey = new LinkedHashMap<>();
        for (Music music : all) {
            String key = normalise(music.getTitle()) + "\u0000" + normalise(music.getArtist());
            List<Music> list = byKey.get(key);
            if (list == null) {
                list = new ArrayList<>();
                byKey.put(key, list);
            }
            list.add(music);
        }
        List<List<Music>> groups = new ArrayList<>();
        for (List<Music> candidates : byKey.values()) {
            List<Music> rest = new ArrayList<>(candidates);
            while (rest.size() > 1) {
                Music first = rest.remove(0);
                List<Music> group = new ArrayList<>();
                group.add(first);
                for (int i = rest.size() - 1; i >= 0; i--) {
                    Music other = rest.get(i);
                    if (Math.abs(other.getDuration() - first.getDuration()) <= 2000
                            || (other.getSize() > 0 && other.getSize() == first.getSize())) {
                        group.add(1, other);
                        rest.remove(i);
                    }
                }
                if (group.size() > 1) {
                    groups.add(group);
                }
            }
        }
        return groups;
    }

    private static String normalise(String text) {
        if (text == null) {
            return "";
        }
        return text.toLowerCase(Locale.ROOT).replaceAll("[\\s\\p{Punct}]+", "");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object param, Object result) {
        progressView.setVisibility(View.GONE);
        rows.clear();
        selected.clear();
        int index = 1;
        for (List<Music> group : (List<List<Music>>) result) {
            rows.add(getString(R.string.duplicate_group, index++));
            for (int i = 0; i < group.size(); i++) {
                rows.add(group.get(i));
                if (i > 0) {
                    selected.add(group.get(i));
                }
            }
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        updateDeleteButton();
    }

    private void updateDeleteButton() {
        deleteButton.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
        deleteButton.setText(getString(R.string.delete) + " (" + selected.size() + ")");
    }

    private void deleteSelected() {
        List<Music> list = new ArrayList<>();
        for (Object row : rows) {
            if (row instanceof Music && selected.contains(row)) {
                list.add((Music) row);
            }
        }
        if (list.isEmpty()) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }
        CommonDialog.createWithData(1, new DialogArgsBuilder().setMusics(list)).show(getSupportFragmentManager(), null);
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
        private final CheckBox check;
        private Object item;

        RowHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.g1_row_title);
            subtitle = itemView.findViewById(R.id.g1_row_subtitle);
            check = itemView.findViewById(R.id.g1_row_check);
            itemView.setOnClickListener(v -> {
                if (item instanceof Music) {
                    Music music = (Music) item;
                    if (!selected.remove(music)) {
                        selected.add(music);
                    }
                    check.setChecked(selected.contains(music));
                    updateDeleteButton();
                }
            });
        }

        void bind(Object row) {
            item = row;
            if (row instanceof Music) {
                Music music = (Music) row;
                title.setText(music.getTitle());
                subtitle.setText(music.getArtist() + " · " + MusicQuery.formatTime(music.getDuration()) + " · "
                        + Formatter.formatFileSize(itemView.getContext(), music.getSize()) + "\n" + music.getPath());
                subtitle.setVisibility(View.VISIBLE);
                check.setVisibility(View.VISIBLE);
                check.setChecked(selected.contains(music));
            } else {
                title.setText((String) row);
                subtitle.setVisibility(View.GONE);
                check.setVisibility(View.GONE);
            }
        }
    }
}
