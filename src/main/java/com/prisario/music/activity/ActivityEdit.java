/*
 * Loads the songs of the set passed in the intent in the background and shows them as a checkable
 * list whose selection lives in the adapter. onDataLoaded replaces the list, trims the selection
 * to songs still present, and on the first load preselects and scrolls to the song that opened the
 * screen. Every bottom-bar click except select-all reads the selection in display order through
 * getSelection and hands it to the player, the playlist picker, a delete dialog or sharing. For
 * sets with a positive id, dragging swaps entries in both the activity's list and the adapter's
 * items, and the new order is saved in the background when the drag ends; onPlaylistChanged
 * reloads so the list follows outside edits.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.config.MusicShareUtil;
import app.dialog.CommonDialog;
import app.presenter.DialogArgsBuilder;

import data.BackgroundTasks;
import data.EffectManager;

import player.PlayerManager;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import ui.recycler.SelectableAdapter;
import ui.recycler.SelectableMultiAdapter;

import util.ToastUtil;
import utils.StatusBarUtil;

/**
 * Multi-select editor for the songs of one set, the song counterpart of ActivityMusicSetEdit.
 * The bottom bar plays, enqueues, adds to a playlist, deletes/removes or shares the selection;
 * songs of a user playlist can be reordered by dragging.
 */
public class ActivityEdit extends BaseActivity implements View.OnClickListener {
    /**
     * The set's id decides whether drag reordering is attached and which delete dialog is built.
     */
    private MusicSet musicSet;
    /**
     * Read on the first data load only: it is preselected there, scrolled to, then set to null so
     * later reloads neither scroll nor reselect it.
     */
    private Music startMusic;
    /**
     * Passed to scrollToPositionWithOffset, so the start song is placed this many pixels below the
     * top of the list.
     */
    private int topOffset;
    /**
     * Display-order backing list; DragCallback swaps entries here and getSelection walks it, so
     * actions follow the order shown on screen.
     */
    private final List<Music> musics = new ArrayList<>();
    private SongAdapter adapter;
    private LinearLayoutManager layoutManager;
    private Toolbar toolbar;
    private ImageView selectAllView;
    /**
     * Keeps startMusic from being added back to the selection on reloads triggered by
     * onPlaylistChanged.
     */
    private boolean firstLoad = true;

    public static void start(Context context, MusicSet set, Music music, int topOffset) {
        Intent intent = new Intent(context, ActivityEdit.class);
        intent.putExtra("set", set);
        intent.putExtra("music", music);
        intent.putExtra("topOffset", topOffset);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_set_edit;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // Returns true after finishing when no set was passed, false to let setup continue.
        Intent intent = getIntent();
        musicSet = intent.getParcelableExtra("set");
        startMusic = intent.getParcelableExtra("music");
        topOffset = intent.getIntExtra("topOffset", 0);
        if (musicSet == null) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // Inflated with no parent, so the layout params are supplied at addView; END gravity puts
        // the select-all control at the toolbar's trailing edge.
        View selectAllLayout = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        ActionBar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAllLayout, layoutParams);
        selectAllView = selectAllLayout.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SongAdapter(getLayoutInflater());
        // Every selection change refreshes the count title and the select-all icon.
        adapter.setSelectionListener(count -> updateSelectionTitle());
        recyclerView.setAdapter(adapter);
        // Only sets with a positive id can be reordered by dragging; all others keep their loaded
        // order.
        if (musicSet.getId() > 0) {
            new ItemTouchHelper(new DragCallback()).attachToRecyclerView(recyclerView);
        }
        // The shared layout may or may not contain an index bar, hence the null check before
        // hiding it.
        View indexBar = view.findViewById(R.id.recyclerview_index);
        if (indexBar != null) {
            indexBar.setVisibility(View.GONE);
        }

        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_delete).setOnClickListener(this);
        findViewById(R.id.main_info_share).setOnClickListener(this);
        // Shows the zero-selected title before the first load finishes.
        updateSelectionTitle();
        loadData();
    }

    @Override
    public void onPlaylistChanged() {
        loadData();
    }

    @Override
    protected Object loadDataInBackground(Object param) {
        return EffectManager.getInstance().getMusics(musicSet);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object param, Object result) {
        musics.clear();
        musics.addAll((List<Music>) result);
        // Drops selected songs that are no longer in the set, for example after a delete, so the
        // count and actions never include them; this relies on Music equality.
        adapter.getSelectedItems().retainAll(musics);
        if (firstLoad) {
            firstLoad = false;
            if (startMusic != null) {
                adapter.getSelectedItems().add(startMusic);
            }
        }
        adapter.setItems(musics);
        if (startMusic != null) {
            // indexOf uses equals; when the song is no longer in the set no scroll happens, but
            // startMusic is still cleared.
            int index = musics.indexOf(startMusic);
            if (index >= 0) {
                layoutManager.scrollToPositionWithOffset(index, topOffset);
            }
            startMusic = null;
        }
        updateSelectionTitle();
    }

    private void updateSelectionTitle() {
        int count = adapter.getSelectedCount();
        // The select-all icon is marked only when every song is selected and the list is not
        // empty: 3 of 3 marks it, 0 of 0 does not.
        selectAllView.setSelected(count > 0 && count == musics.size());
        toolbar.setTitle(count == 1 ? getString(R.string.item_selected, count) : getString(R.string.items_selected, count));
    }

    /**
     * Walking musics instead of the selected set keeps the result in display order and leaves out
     * entries not in the current list.
     */
    private List<Music> getSelection() {
        List<Music> list = new ArrayList<>();
        for (Music music : musics) {
            if (adapter.isSelected(music)) {
                list.add(music);
            }
        }
        return list;
    }

    private void clearSelection() {
        adapter.getSelectedItems().clear();
        adapter.refresh();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_info_selectall) {
            // The icon's current state decides the toggle: marked means clear everything, unmarked
            // means select every song.
            boolean all = !v.isSelected();
            adapter.getSelectedItems().clear();
            if (all) {
                adapter.getSelectedItems().addAll(musics);
            }
            adapter.refresh();
            return;
        }
        // Every remaining action needs at least one selected song; otherwise a toast is shown and
        // nothing runs.
        List<Music> list = getSelection();
        if (list.isEmpty()) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }
        if (id == R.id.main_info_play) {
            ToastUtil.show(this, getString(R.string.edit_play_tips, list.size()));
            PlayerManager.getInstance().playList(list, 0, 5);
            // Play and enqueue clear the selection at once; add-to-playlist waits for the picker's
            // result, and delete and share keep it.
            clearSelection();
        } else if (id == R.id.main_info_enqueue) {
            ToastUtil.show(this, getString(R.string.enqueue_msg_count, list.size()));
            PlayerManager.getInstance().addToQueue(list);
            clearSelection();
        } else if (id == R.id.main_info_add) {
            // Request code 1 is matched in onActivityResult, which clears the selection only when
            // the picker returns RESULT_OK.
            ActivityPlaylistSelect.launch(this, list, 1);
        } else if (id == R.id.main_info_delete) {
            int setId = musicSet.getId();
            // Positive ids and these two ids get the dialog that also carries the set; every other
            // set gets the dialog that carries only the songs.
            if (setId > 0 || setId == -2 || setId == -11) {
                CommonDialog.createWithData(2, new DialogArgsBuilder().setMusicSet(musicSet).setMusics(list))
                        .show(getSupportFragmentManager(), null);
            } else {
                CommonDialog.createWithData(1, new DialogArgsBuilder().setMusics(list)).show(getSupportFragmentManager(), null);
            }
        } else if (id == R.id.main_info_share) {
            // A single song goes through shareMusic, several through shareMusics.
            if (list.size() == 1) {
                MusicShareUtil.shareMusic(this, list.get(0));
            } else {
                MusicShareUtil.shareMusics(this, list);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            clearSelection();
        }
    }

    private class DragCallback extends ItemTouchHelper.SimpleCallback {
        DragCallback() {
            super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            // Adapter positions can be negative while the layout is changing; returning false
            // rejects such a move.
            int fromPosition = from.getAdapterPosition();
            int toPosition = to.getAdapterPosition();
            if (fromPosition < 0 || toPosition < 0) {
                return false;
            }
            // Both lists are swapped one step at a time so they stay in line; a drag from 0 to 3
            // arrives as the swaps 0↔1, 1↔2 and 2↔3.
            Collections.swap(musics, fromPosition, toPosition);
            adapter.move(fromPosition, toPosition);
            return true;
        }

        /**
         * Swipe directions are 0 in the constructor, so this callback is never reached.
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Runs at the end of every drag, moved or not, and saves a copy so later swaps cannot
            // change the list being written.
            final List<Music> order = new ArrayList<>(musics);
            final int setId = musicSet.getId();
            BackgroundTasks.execute(() -> EffectManager.getInstance().saveMusicOrder(order, setId));
        }
    }

    private static class SongAdapter extends SelectableMultiAdapter<Music, SongHolder> {
        SongAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public boolean matchesFilter(Music item, String filter) {
            return true;
        }

        void move(int from, int to) {
            // Mirrors the swap already made on musics so the adapter's items and the activity's
            // list keep the same order.
            Collections.swap(items, from, to);
            notifyItemMoved(from, to);
        }

        @Override
        public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SongHolder(this, inflater.inflate(R.layout.item_g1_row, parent, false));
        }
    }

    private static class SongHolder extends SelectableAdapter.BaseViewHolder<Music> {
        private final TextView title;
        private final TextView subtitle;
        private final CheckBox check;

        SongHolder(SelectableAdapter<Music, SongHolder> adapter, View view) {
            super(adapter, view);
            title = view.findViewById(R.id.g1_row_title);
            subtitle = view.findViewById(R.id.g1_row_subtitle);
            check = view.findViewById(R.id.g1_row_check);
            // The checkbox is always visible here, while the shared row layout is also used for
            // header rows elsewhere.
            check.setVisibility(View.VISIBLE);
        }

        @Override
        public void updateState() {
            SongAdapter adapter = getOwnerAdapter();
            check.setChecked(adapter.isSelected(item));
        }

        @Override
        public void bindContent(Music content) {
            title.setText(content.getTitle());
            subtitle.setText(content.getArtist());
        }
    }
}
