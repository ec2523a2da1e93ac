/*
 * Shows the player's play queue, highlights the row at the current index, and puts the position in
 * the toolbar title as "(n/count)". Rows are reordered only by touching a drag handle, because
 * long-press drag is off. Each move swaps the adapter list and the player queue together. The drop
 * saves the order in the background and posts a PlayPositionEvent if any move happened. The
 * toolbar menu either hands the queue to playlist selection or opens a dialog for clearing it. An
 * empty queue shows the empty state and stops coordinator scrolling. While the queue is shown, the
 * activity's own location view is hidden and tagged.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.PlayPositionEvent;

import app.config.ToolbarUtil;
import app.dialog.CommonDialog;
import app.music.menu.MusicPopup;
import app.ui2.BaseMusicFragment;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ui.helper.EmptyStateHelper;

import app.view.ViewShowUtils;

import app.presenter.DialogArgsBuilder;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import player.PlayerManager;

import app.recycler.DividerDecoration;
import app.recycler.ItemMoveListener;
import app.recycler.ItemTouchCallback;
import app.recycler.ItemTouchViewHolder;

import data.BackgroundTasks;
import data.EffectManager;

import util.ScreenUtils;
import utils.StatusBarUtil;
import util.ToastUtil;

public class QueueFragment extends BaseMusicFragment {
    protected CoordinatorLayout coordinatorLayout;
    protected Toolbar toolbar;
    private RecyclerLocationView locationView;
    private MusicRecyclerView recyclerView;
    private QueueAdapter queueAdapter;
    private LinearLayoutManager layoutManager;
    private ItemTouchHelper itemTouchHelper;
    private boolean dragged;
    private EmptyStateHelper emptyHelper;
    private String title;

    public static QueueFragment newInstance() {
        return new QueueFragment();
    }

    private void onBackClicked(View view) {
        activity.onBackPressed();
    }

    /**
     * The location view receives the 0-based index. The title shows min(index + 1, count): index 2
     * of 5 gives "(3/5)", and an empty queue with index 0 gives min(1, 0), so "(0/0)".
     */
    private void updateTitle() {
        int index = PlayerManager.getInstance().getCurrentIndex();
        int count = PlayerManager.getInstance().getQueueSize();
        locationView.setPosition(index);
        index = Math.min(index + 1, count);
        toolbar.setTitle(title + "(" + index + "/" + count + ")");
    }

    @Override
    public void onMusicChanged(Music music) {
        if (music != null) {
            queueAdapter.notifyDataSetChanged();
            // The list does not jump to the current track while the user is touching it.
            if (!recyclerView.isTouching()) {
                layoutManager.scrollToPosition(PlayerManager.getInstance().getCurrentIndex());
            }
            updateTitle();
        }
    }

    @Override
    public void onPlaylistChanged() {
        // The adapter gets the player's queue list, and the title, empty state and scrolling are
        // all recomputed from it.
        queueAdapter.setData(PlayerManager.getInstance().getQueue(false));
        updateTitle();
        boolean showEmpty = queueAdapter.getItemCount() == 0;
        if (showEmpty) {
            emptyHelper.showEmpty();
        } else {
            emptyHelper.hideEmpty();
        }
        // With nothing to show, coordinator scrolling is turned off.
        ViewShowUtils.setScrollEnabled(coordinatorLayout, !showEmpty);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_queue;
    }

    @Override
    protected void initView(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        title = activity.getString(R.string.playing_queue);
        StatusBarUtil.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));
        toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        toolbar.setTitleTextAppearance(getContext(), R.style.AppToolbarTitle);
        toolbar.setContentInsetStartWithNavigation(0);
        ToolbarUtil.setupToolbar(toolbar);
        // The title stays blank until updateTitle fills in the queue position.
        toolbar.setTitle("");
        toolbar.inflateMenu(R.menu.menu_fragment_play_extra);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_save:
                        // Save and clear both check the queue size first, and an empty queue shows
                        // a toast instead.
                        if (PlayerManager.getInstance().getQueueSize() != 0) {
                            ActivityPlaylistSelect.launch(activity, PlayerManager.getInstance().getQueue(false), 0);
                        } else {
                            ToastUtil.show(activity, R.string.list_is_empty);
                        }
                        break;
                    case R.id.menu_clear:
                        if (PlayerManager.getInstance().getQueueSize() != 0) {
                            // The dialog gets a MusicSet with id -9, the same id passed to
                            // saveMusicOrder when a reordered queue is saved.
                            CommonDialog.createWithData(4, new DialogArgsBuilder().setMusicSet(new MusicSet(-9)))
                                    .show(getHostFragmentManager(), null);
                        } else {
                            ToastUtil.show(activity, R.string.list_is_empty);
                        }
                        break;
                }
                return true;
            }
        });
        coordinatorLayout = contentView.findViewById(R.id.coordinator_layout);
        recyclerView = contentView.findViewById(R.id.recyclerview);
        recyclerView.addItemDecoration(new DividerDecoration.DividerBuilder(activity)
                .setColorRes(R.color.list_divider_color).setSize(1).build());

        emptyHelper = new EmptyStateHelper(recyclerView, (ViewStub) contentView.findViewById(R.id.layout_list_empty));

        queueAdapter = new QueueAdapter(inflater);
        layoutManager = new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(queueAdapter);


        locationView = contentView.findViewById(R.id.recyclerview_location);
        locationView.attachRecyclerView(recyclerView);
        locationView.setAllowShown(true);

        // Drag is started only from the handle's onTouch, so the callback gets no drag filter and
        // long-press drag is off.
        ItemTouchCallback callback = new ItemTouchCallback(null);
        callback.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Looks up a view with the same id in the activity's layout, then hides it and tags it
        // "Disable". onDestroyView clears the tag.
        locationAnchorView = activity.findViewById(R.id.recyclerview_location);
        if (locationAnchorView != null) {
            locationAnchorView.setTag(R.id.id_glide_album, "Disable");
            locationAnchorView.setVisibility(View.GONE);
        }
        onPlaylistChanged();
    }

    private View locationAnchorView;

    @Override
    public void onDestroyView() {
        // Detaches the location view from the RecyclerView before the views are destroyed.
        if (locationView != null) {
            locationView.detachRecyclerView(recyclerView);
        }
        if (locationAnchorView != null) {
            locationAnchorView.setTag(R.id.id_glide_album, null);
        }
        super.onDestroyView();
    }

    /**
     * Row for one queued Music. A tap plays that position, the heart toggles favorite, the menu
     * opens a popup, and the handle starts a drag.
     */
    private class QueueItemHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder, View.OnClickListener, View.OnTouchListener {
        ImageView dragHandle;
        ImageView menuButton;
        TextView titleView;
        TextView artistView;
        ImageView favoriteButton;
        PlayStateView playState;

        Music music;

        public QueueItemHolder(View view) {
            super(view);
            dragHandle = view.findViewById(R.id.music_item_drag);
            menuButton = view.findViewById(R.id.music_item_menu);
            titleView = view.findViewById(R.id.music_item_title);
            artistView = view.findViewById(R.id.music_item_extra);
            favoriteButton = view.findViewById(R.id.music_item_favorite);
            playState = view.findViewById(R.id.music_item_state);
            playState.setBarCount(4);

            itemView.setOnClickListener(this);
            favoriteButton.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
        }

        /**
         * On drop: restores alpha, saves a snapshot of the current order under id -9 in the
         * background, and rebinds every row so the highlight follows the current index. A
         * PlayPositionEvent is posted only if onItemMove ran during this drag.
         */
        @Override
        public void onItemClear() {
            itemView.setAlpha(1.0f);
            List<Music> copy = new ArrayList<>(queueAdapter.musics);
            BackgroundTasks.execute(new Runnable() {
                @Override
                public void run() {
                    EffectManager.getInstance().saveMusicOrder(copy, -9);
                }
            });
            notifyRunnable.run();

            if (dragged) {
                dragged = false;
                PlayerManager.getInstance().postEvent(new PlayPositionEvent(0));
            }
        }

        @Override
        public void onItemSelected() {
            // Cleared on pick-up, so only moves made during this drag count at the drop.
            dragged = false;
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                new MusicPopup(activity, music).show(v);
            } else if (v == favoriteButton) {
                PlayerManager.getInstance().toggleFavorite(music);
            } else {
                // Plays the queue entry at this row's current adapter position, which follows any
                // earlier swaps.
                PlayerManager.getInstance().playAt(null, getAdapterPosition());
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN on the handle starts a drag unless the item animator is running. The
            // event is consumed either way, so the row's click does not fire.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!recyclerView.getItemAnimator().isRunning()) {
                    itemTouchHelper.startDrag(this);
                }
                return true;
            }
            return false;
        }

        /**
         * RecyclerView does not accept notifyDataSetChanged while it is computing layout. In that
         * case the refresh is retried 100 ms later, and any pending copy is removed first so
         * retries do not pile up.
         */
        private Runnable notifyRunnable = new Runnable() {
            @Override
            public void run() {
                if (!recyclerView.isComputingLayout()) {
                    queueAdapter.notifyDataSetChanged();
                } else {
                    recyclerView.removeCallbacks(this);
                    recyclerView.postDelayed(this, 100);
                }
            }
        };
    }

    /**
     * Adapter over the player's queue list. musics is null until setData, and getItemCount treats
     * null as empty.
     */
    private class QueueAdapter extends RecyclerView.Adapter<QueueItemHolder> implements ItemMoveListener {
        private LayoutInflater inflater;
        private List<Music> musics;
        private int accentColor;
        private int titleColor;
        private int artistColor;

        private int viewType;

        public QueueAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            // Colours are read once, when the adapter is built.
            this.accentColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
            this.titleColor = activity.getResources().getColor(R.color.item_title_color);
            this.artistColor = activity.getResources().getColor(R.color.item_artist_color);

            // Type 1 in landscape and 2 otherwise, returned for every row. onCreateViewHolder
            // inflates the same layout for both.
            this.viewType = ScreenUtils.isLandscape(activity) ? 1 : 2;
        }

        private boolean isValidPosition(int pos) {
            // Valid positions are 0 to count - 1.
            return pos < getItemCount() && pos > -1;
        }

        @Override
        public void onItemMove(int fromPos, int toPos) {
            if (musics != null && isValidPosition(fromPos) && isValidPosition(toPos)) {
                // The adapter list and the player queue are swapped in lockstep so row indices
                // keep matching queue indices. The title then re-reads the current index, and
                // dragged marks that a move happened.
                Collections.swap(musics, fromPos, toPos);
                PlayerManager.getInstance().swapQueueItems(fromPos, toPos);
                updateTitle();
                dragged = true;
            }
        }

        @Override
        public void onBindViewHolder(QueueItemHolder holder, int position) {
            Music music = musics.get(position);
            holder.music = music;
            holder.titleView.setText(music.getTitle());
            holder.artistView.setText(music.getArtist());
            holder.favoriteButton.setSelected(music.isFavorite());

            // Recycled holders are reused, so both branches set visibility and colour. Only the
            // current index shows the favorite button and play-state bars in the accent colour.
            if (position != PlayerManager.getInstance().getCurrentIndex()) {
                holder.favoriteButton.setVisibility(View.GONE);
                holder.playState.setVisibility(View.GONE);
                holder.titleView.setTextColor(titleColor);
                holder.artistView.setTextColor(artistColor);
            } else {
                holder.favoriteButton.setVisibility(View.VISIBLE);
                holder.playState.setVisibility(View.VISIBLE);
                holder.titleView.setTextColor(accentColor);
                holder.artistView.setTextColor(accentColor);
            }
            holder.itemView.setAlpha(1.0f);
        }

        @Override
        public QueueItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QueueItemHolder(inflater.inflate(R.layout.music_play_fragment_list_item, parent, false));
        }

        public void setData(List<Music> data) {
            // Set data
            musics = data;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return musics != null ? musics.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }
    }
}
