package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.PlaylistChangedEvent;

import app.config.ActivityUtil;
import utils.FeatureUtil;
import app.config.MusicSetUtil;
import app.dialog.PlaylistDialogs;
import app.ui2.ToolbarFragment;

import dialog.DialogDismisser;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import app.image.AlbumArtLoader;
import app.image.AlbumPlaceholder;

import app.music.menu.MusicSetPopup;
import app.music.menu.PlaylistListMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import app.recycler.DividerDecoration;
import app.recycler.ItemMoveListener;
import app.recycler.ItemTouchCallback;
import app.recycler.ItemTouchViewHolder;

import data.BackgroundTasks;
import data.EffectManager;

import util.ListUtil;
import utils.MainHandler;
import util.PreferenceUtil;

public class PlaylistFragment extends ToolbarFragment {
    private MusicRecyclerView recyclerView;
    private PlaylistAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * The menu is refreshed only inside MainActivity, and only when this fragment is both visible
     * and resumed.
     */
    private void updateActivityState() {
        if (activity instanceof MainActivity && !isHidden() && isResumed()) {
            ActivityUtil.refreshMenu(activity);
        }
    }

    public static PlaylistFragment newInstance() {
        return new PlaylistFragment();
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // After a 500 ms delay, reloads with the play-count tag, so that onDataLoaded refreshes
        // only the recently-played and most-played rows.
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadDataWithTag(TAG_UPDATE_PLAY_COUNT);
            }
        }, 500);
    }

    @Override
    public void onPlaylistChanged() {
        reloadData();
    }

    @Override
    protected void onDataLoaded(Object tag, Object data) {
        // The cast holds because loadData returns a List<MusicSet> for both tags.
        List<MusicSet> dataList = (List<MusicSet>) data;
        if (adapter != null) {
            // 如果歌单加载时，调用的是更新playcount，则只更新那两项数据
            if (TAG_UPDATE_PLAY_COUNT.equals(tag)) {
                // The two results are patched into rows 2 and 3 in the order loadData builds them:
                // index 0 recently played, index 1 most played. A full load always puts these four
                // built-in sets first.
                if (adapter.getItemCount() > 3) {
                    adapter.musicSets.set(2, dataList.get(0));
                    adapter.musicSets.set(3, dataList.get(1));
                    adapter.notifyItemChanged(2);
                    adapter.notifyItemChanged(3);
                }
            } else {
                // 整个数据都变了
                adapter.setData(dataList);
            }
        }
        // Runs after both partial and full loads, so the list returns to the stored offset either
        // way.
        restoreScrollPosition();
    }

    @Override
    public void resetFloatingViews(CustomFloatingActionButton buttonFloat, RecyclerLocationView recyclerLocationView) {
        super.resetFloatingViews(buttonFloat, recyclerLocationView);
        if (buttonFloat != null) {
            buttonFloat.setupAsAddButton(recyclerView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlaylistDialogs.newInstance(0).show(getHostFragmentManager(), null);
                }
            });
        }
    }

    @Override
    public void showMoreMenu(View anchor) {
        new PlaylistListMenu(activity, adapter.musicSets).show(anchor);
    }

    protected void restoreScrollPosition() {
        // Both keys must be present. The int casts unbox the stored objects, so they have to be
        // Integers.
        Object lastPosition = PreferenceUtil.get("FragmentPlaylist_lastPosition", true);
        Object lastOffset = PreferenceUtil.get("FragmentPlaylist_lastOffset", true);

        if (lastPosition != null && lastOffset != null) {
            int position = (int) lastPosition;
            int offset = (int) lastOffset;

            layoutManager.scrollToPositionWithOffset(position, offset);
        }
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.fragment_playlist;
    }

    @Override
    public void onViewInitialized(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        hideAppBar();
        recyclerView = view.findViewById(R.id.recyclerview);

        adapter = new PlaylistAdapter(inflater);
        this.layoutManager = new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        // Auto-measure is off and the size is fixed, so content changes do not re-measure the
        // RecyclerView itself.
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerDecoration.DividerBuilder(activity)
                .setColorRes(R.color.list_divider_color).setSize(1).build());

        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new ItemTouchCallback(new ItemTouchCallback.DragCallback() {
            @Override
            public boolean isDraggable(int position) {
                // Rows 0 to 3 are the built-in sets, so only later rows may start a drag.
                if (position > 3) {
                    return true;
                }
                return false;
            }
        }));
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        // Triggers the first load through the same path a playlist change uses.
        onPlaylistChanged();

        // Posted so that the activity's floating-view refresh runs after the RecyclerView's queued
        // work, once the adapter and layout manager are attached.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                activity.refreshFloatingState();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Dismisses open dialogs before the view hierarchy is torn down.
        DialogDismisser.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateActivityState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_queue:
                if (FeatureUtil.isClickAllowed()) {
                    ActivityPlayQueue.start(activity, true);
                }
                break;
            case R.id.menu_search:
                if (FeatureUtil.isClickAllowed()) {
                    ActivitySearch.start(activity);
                }
                break;
            default:
                break;
        }
        // Reports every item as handled, including ids this switch ignores.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActivityState();
    }

    private static final String TAG_UPDATE_PLAY_COUNT = "updatePlayCount";

    /**
     * A full load always yields at least four sets (the built-ins) followed by the playlists from
     * getPlaylistSets. A play-count load yields exactly two.
     */
    @Override
    protected List<MusicSet> loadData(Object tag) {
        // tag为"updatePlayCount"时，只更新播放次数相关的两个列表，否则重新加载全部数据
        if (TAG_UPDATE_PLAY_COUNT.equals(tag)) {
            // Order matters: recently played first, most played second. onDataLoaded puts them at
            // rows 2 and 3.
            List<MusicSet> musicSets = new ArrayList<>(2);
            MusicSet recentPlay = MusicSetUtil.createRecentPlaySet(activity);
            EffectManager.getInstance().loadMusicCount(recentPlay);
            MusicSet mostPlay = MusicSetUtil.createMostPlayedSet(activity);
            EffectManager.getInstance().loadMusicCount(mostPlay);

            musicSets.add(recentPlay);
            musicSets.add(mostPlay);
            return musicSets;
        } else {
            MusicSet favorite = MusicSetUtil.createFavoriteSet(activity);
            // Favorites get their count from countMusic, while the other built-in sets use
            // loadMusicCount.
            favorite.setMusicCount(EffectManager.getInstance().countMusic(1));
            MusicSet recentAdd = MusicSetUtil.createRecentAddSet(activity);
            EffectManager.getInstance().loadMusicCount(recentAdd);
            MusicSet recentPlay = MusicSetUtil.createRecentPlaySet(activity);
            EffectManager.getInstance().loadMusicCount(recentPlay);
            MusicSet mostPlay = MusicSetUtil.createMostPlayedSet(activity);
            EffectManager.getInstance().loadMusicCount(mostPlay);

            List<MusicSet> folderSets = EffectManager.getInstance().getPlaylistSets(false);
            // Capacity is the playlist count plus the four built-in sets.
            List<MusicSet> musicSets = new ArrayList<>(folderSets.size() + 4);

            musicSets.add(favorite);
            musicSets.add(recentAdd);
            musicSets.add(recentPlay);
            musicSets.add(mostPlay);
            musicSets.addAll(folderSets);
            return musicSets;
        }
    }

    @Override
    public void onCustomEvent(Object event) {
        super.onCustomEvent(event);
        if (event instanceof PlaylistChangedEvent) {
            onPlaylistChanged();
        }
    }

    /**
     * Holder for the trailing spacer row, which binds no data.
     */
    private class SpaceViewHolder extends RecyclerView.ViewHolder {

        public SpaceViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Row for one MusicSet. The menu icon opens a popup for the set, and a tap anywhere else opens
     * the set's music list. Alpha drops to 0.8 while the row is being dragged.
     */
    private class MusicItemHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder, View.OnClickListener {
        ImageView albumImage;
        ImageView menuButton;
        TextView titleView;
        TextView artistView;
        MusicSet musicSet;

        public MusicItemHolder(View view) {
            super(view);
            albumImage = view.findViewById(R.id.music_item_album);
            menuButton = view.findViewById(R.id.music_item_menu);
            titleView = view.findViewById(R.id.music_item_title);
            artistView = view.findViewById(R.id.music_item_artist);
            menuButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1.0f);
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                new MusicSetPopup(activity, musicSet).show(v);
            } else {
                ActivityAlbumMusic.start(activity, musicSet);
            }
        }
    }

    /**
     * Adapter over the loaded sets plus one spacer. musicSets is null until the first setData.
     */
    private class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener {
        private LayoutInflater inflater;
        private List<MusicSet> musicSets;

        PlaylistAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onItemMove(int fromPos, int toPos) {
            // Moves that touch an index at or past the list size, such as the spacer row, are
            // ignored.
            if (musicSets == null || fromPos >= musicSets.size() || toPos >= musicSets.size()) {
                return;
            }
            // Swaps the two sets, then renumbers the sort of every set from 1 in the new order,
            // built-ins included. For example, swapping rows 5 and 4 gives the set now at index 4
            // sort 5. The list is copied so later swaps on musicSets do not reorder the snapshot
            // the background save writes.
            Collections.swap(musicSets, fromPos, toPos);
            List<MusicSet> copy = new ArrayList<>(musicSets);
            int position = 0;
            for (MusicSet musicSet : copy) {
                musicSet.setSort(++position);
            }
            BackgroundTasks.execute(new Runnable() {
                @Override
                public void run() {
                    EffectManager.getInstance().updatePlaylistSort(copy);
                }
            });
        }

        public void setData(List<MusicSet> musicSets) {
            this.musicSets = musicSets;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            int size = ListUtil.size(musicSets);
            // The extra row is the spacer. With 6 sets there are 7 rows and row 6 is the spacer.
            // An empty or null list shows no rows and no spacer.
            return size == 0 ? 0 : size + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 2 is the spacer (the last row), type 1 is a user playlist (after row 3), and
            // type 0 is a built-in set. Types 0 and 1 use the same holder and layout.
            if (position == getItemCount() - 1) {
                return 2;
            } else if (position > 3) {
                return 1;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder.getItemViewType() == 2) {
                return;
            }
            MusicItemHolder holder = (MusicItemHolder) viewHolder;
            MusicSet musicSet = musicSets.get(position);
            holder.musicSet = musicSet;
            // Sets with an id above 1 load their art with placeholder 2. The others show default
            // art with a placeholder chosen by their own id.
            if (musicSet.getId() > 1) {
                AlbumArtLoader.load(holder.albumImage, musicSet, AlbumPlaceholder.create(2, false));
            } else {
                AlbumArtLoader.loadDefault(holder.albumImage, AlbumPlaceholder.create(musicSet.getId(), false));
            }

            holder.titleView.setText(musicSet.getName());
            holder.artistView.setText(MusicSetUtil.getSongCountText(musicSet.getMusicCount()));
            // Alpha is reset because a recycled holder may still carry the 0.8 drag alpha.
            holder.itemView.setAlpha(1.0f);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 2) {
                return new SpaceViewHolder(inflater.inflate(R.layout.fragment_play_list_space_item, parent, false));
            }
            return new MusicItemHolder(inflater.inflate(R.layout.fragment_album_list_item, parent, false));
        }
    }
}
