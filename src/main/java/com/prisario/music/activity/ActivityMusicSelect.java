/*
 * Lets the user tick songs from the whole library to add to one playlist passed in the intent.
 * loadDataInBackground fetches both the playlist's songs and all songs. onDataLoaded keeps the
 * playlist's songs in existing, pre-selects them and gives all songs to the adapter. Search text
 * filters rows through matchesFilter, the left button toggles the shown rows, and every selection
 * change runs updateButtons to refresh the title count and the Done button. addSelected subtracts
 * existing from the selection, adds the rest in the background, then notifies the player, shows a
 * toast and finishes on the main thread.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.config.MusicSetUtil;
import app.config.ToolbarUtil;
import app.image.AlbumArtLoader;
import app.theme.ThemeManager;
import data.BackgroundTasks;
import data.EffectManager;
import player.PlayerManager;
import theme.ThemeConfig;
import ui.recycler.SelectableAdapter;
import ui.recycler.SelectableMultiAdapter;
import util.ToastUtil;
import utils.MainHandler;
import utils.StatusBarUtil;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Picks songs to add to a playlist. Songs already in it start checked; Done adds the new ones.
 */
public class ActivityMusicSelect extends BaseActivity {

    private MusicSet musicSet;
    private MusicAdapter adapter;
    /**
     * The songs already in the playlist when loading ended. They are pre-selected and later
     * subtracted from the selection, so unticking one never removes it from the playlist.
     */
    private final List<Music> existing = new ArrayList<>();
    private View progressView;
    private TextView emptyView;
    private Button doneButton;
    private Toolbar toolbar;

    public static void start(Context context, MusicSet set) {
        Intent intent = new Intent(context, ActivityMusicSelect.class);
        intent.putExtra("musicSet", set);
        context.startActivity(intent);
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        musicSet = getIntent().getParcelableExtra("musicSet");
        if (musicSet == null) {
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
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        // Shows a count of 0 until onDataLoaded calls updateButtons.
        toolbar.setTitle(getString(R.string.select_musics, 0));
        toolbar.setSubtitle(musicSet.getName());
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ToolbarUtil.setupToolbar(toolbar);
        EditText search = view.findViewById(R.id.g2_search);
        search.setVisibility(View.VISIBLE);
        search.setHint(R.string.music_select_search_hint);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The filter is trimmed and lowercased once here, so matchesFilter only has to
                // lowercase the song fields: "  Beat " becomes "beat".
                adapter.setFilterText(s.toString().trim().toLowerCase(Locale.getDefault()));
            }
        });
        emptyView = view.findViewById(R.id.g2_empty);
        emptyView.setText(R.string.select_musics_empty);
        progressView = view.findViewById(R.id.g2_progress);
        RecyclerView list = view.findViewById(R.id.g2_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MusicAdapter(getLayoutInflater());
        // The count passed in is ignored; updateButtons reads it from the adapter.
        adapter.setSelectionListener(count -> updateButtons());
        list.setAdapter(adapter);
        view.findViewById(R.id.g2_bottom_bar).setVisibility(View.VISIBLE);
        Button selectAll = view.findViewById(R.id.g2_button_left);
        selectAll.setText(R.string.music_select_all);
        selectAll.setOnClickListener(v -> {
            // Acts on getShownItems only: if all of them are selected, all are deselected,
            // otherwise all are added. Selected songs outside that list stay selected.
            boolean all = adapter.getSelectedItems().containsAll(adapter.getShownItems());
            if (all) {
                adapter.getSelectedItems().removeAll(adapter.getShownItems());
            } else {
                adapter.getSelectedItems().addAll(adapter.getShownItems());
            }
            // The selection was changed directly, so the rows are refreshed to redraw their
            // checkboxes.
            adapter.refresh();
        });
        doneButton = view.findViewById(R.id.g2_button_right);
        doneButton.setText(R.string.music_select_done);
        doneButton.setOnClickListener(v -> addSelected());
        progressView.setVisibility(View.VISIBLE);
        loadData();
    }

    private void updateButtons() {
        int count = adapter.getSelectedCount();
        // Exactly 1 uses the singular string; 0 or 3 use the plural.
        toolbar.setTitle(count == 1 ? getString(R.string.select_music, count) : getString(R.string.select_musics, count));
        // The count includes the pre-selected playlist songs, so Done is enabled after loading
        // whenever the playlist is not empty.
        doneButton.setEnabled(count > 0);
    }

    @Override
    protected Object loadDataInBackground(Object param) {
        List<Music> inSet = EffectManager.getInstance().getMusics(musicSet);
        List<Music> all = EffectManager.getInstance().getMusics(MusicSetUtil.createSongsSet(this));
        // onDataLoaded reads this array by position: index 0 is the playlist's songs, index 1 is
        // all songs.
        return new Object[]{inSet, all};
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(Object param, Object result) {
        progressView.setVisibility(View.GONE);
        Object[] lists = (Object[]) result;
        existing.clear();
        existing.addAll((List<Music>) lists[0]);
        // The selection is cleared before the pre-selection, so a reload does not keep earlier
        // ticks.
        adapter.getSelectedItems().clear();
        adapter.getSelectedItems().addAll(existing);
        adapter.setItems((List<Music>) lists[1]);
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        updateButtons();
    }

    private void addSelected() {
        // Works on a copy, so the adapter's selection is untouched. If the playlist had 3 songs
        // and 2 more are ticked, added holds 2 and the toast reports 2.
        final List<Music> added = new ArrayList<>(adapter.getSelectedItems());
        added.removeAll(existing);
        final MusicSet target = musicSet;
        BackgroundTasks.execute(() -> {
            // With nothing new, nothing is written, but the notify, toast and finish below still
            // run and report 0.
            if (!added.isEmpty()) {
                EffectManager.getInstance().addMusicsToSets(added, Collections.singletonList(target));
            }
            MainHandler.getInstance().post(() -> {
                PlayerManager.getInstance().notifyDataChanged();
                ToastUtil.show(ActivityMusicSelect.this, getString(R.string.music_select_added, added.size()));
                finish();
            });
        });
    }

    private static class MusicAdapter extends SelectableMultiAdapter<Music, MusicHolder> {

        MusicAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        List<Music> getShownItems() {
            return items;
        }

        @Override
        public boolean matchesFilter(Music item, String filter) {
            if (filter.isEmpty()) {
                return true;
            }
            String title = item.getTitle() == null ? "" : item.getTitle().toLowerCase(Locale.getDefault());
            String artist = item.getArtist() == null ? "" : item.getArtist().toLowerCase(Locale.getDefault());
            return title.contains(filter) || artist.contains(filter);
        }

        @Override
        public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MusicHolder(this, inflater.inflate(R.layout.item_g2_row, parent, false));
        }
    }

    private static class MusicHolder extends SelectableAdapter.BaseViewHolder<Music> {
        final ImageView icon;
        final TextView title;
        final TextView subtitle;
        final CheckBox check;

        MusicHolder(MusicAdapter adapter, View itemView) {
            super(adapter, itemView);
            icon = itemView.findViewById(R.id.g2_row_icon);
            title = itemView.findViewById(R.id.g2_row_title);
            subtitle = itemView.findViewById(R.id.g2_row_subtitle);
            check = itemView.findViewById(R.id.g2_row_check);
            // Every row shows its checkbox, because every row here is selectable.
            check.setVisibility(View.VISIBLE);
        }

        @Override
        public void bindContent(Music music) {
            ThemeConfig theme = ThemeManager.getInstance().getCurrentTheme();
            title.setText(music.getTitle());
            subtitle.setText(music.getArtist());
            title.setTextColor(theme.getItemTextColor());
            subtitle.setTextColor(theme.getItemTextExtraColor());
            AlbumArtLoader.loadThumbnail(icon, music);
        }

        @Override
        public void updateState() {
            MusicAdapter adapter = getOwnerAdapter();
            // The checkbox mirrors the adapter's selection for this row's item, so it redraws
            // correctly after select-all and refresh.
            check.setChecked(adapter.isSelected(item));
        }
    }
}
