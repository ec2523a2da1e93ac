/*
 * Shows the songs of one music set in a RecyclerView, highlighting the playing track, with an
 * index bar, optional ad and header rows, and drag-to-reorder for sets with positive ids. initView
 * builds the views around the set read from the arguments, then calls onPlaylistChanged to start a
 * reload. loadData returns a ListData that onDataLoaded receives as its result: it hands the songs
 * to the adapter, and refreshList updates the empty state, the index bar and the playing row. The
 * shared NativeAdPositioner converts between adapter positions and song indexes, so selectedPos
 * and every position given to the location view are adapter positions. Player callbacks move the
 * highlight, and a reordered list is saved on a background executor when a drag ends.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.AdHelper;
import com.prisario.music.view.index.IndexBarController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.config.MusicSetUtil;
import app.config.NativeAdPositioner;
import app.config.PlayerPreferences;
import app.config.TextStyler;
import app.music.menu.MusicMenu;
import app.music.menu.MusicSetMenu;
import app.ui2.BaseMusicFragment;

import ui.recycler.SectionOffsetAdapter;

import app.ui.helper.EmptyStateHelper;
import data.EffectManager;
import display.ItemSizeHelper;
import player.PlayerManager;
import app.recycler.DividerDecoration;
import app.recycler.ItemMoveListener;
import app.recycler.ItemTouchCallback;
import app.recycler.ItemTouchViewHolder;
import theme.ThemeConfig;
import app.theme.ThemeManager;
import executor.TaskExecutor;
import app.image.AlbumArtLoader;
import util.LogUtils;
import util.ListUtil;
import utils.RtlUtil;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

public class MusicListFragment extends BaseMusicFragment {

    /**
     * The set this list shows, assigned in initView. Its id decides the empty text and button,
     * drag support, stable ids, the header row, long-click editing and the shuffle-button type.
     */
    private MusicSet musicSet;

    private LinearLayoutManager layoutManager;

    private MusicListAdapter listAdapter;

    private MusicRecyclerView recyclerView;
    private EmptyStateHelper listEmptyHelper;

    private RecyclerIndexBar indexBar;
    private IndexBarController indexHelper;
    private RecyclerLocationView locationView;

    private int titleColor;
    private int highlightTitleColor;
    private int artistColor;

    /**
     * Maps adapter positions to song indexes around header and ad rows. The adapter uses it for
     * counts, view types and binding, and refreshList passes it to the index bar.
     */
    private NativeAdPositioner itemHelper;
    private AdHelper adHelper;

    /**
     * The set is stored under the key "set", which getMusicSet reads back. Fragment arguments are
     * restored when the system re-creates the fragment, so the set is not lost.
     */
    public static MusicListFragment newInstance(MusicSet musicSet) {
        MusicListFragment fragment = new MusicListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", musicSet);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * If there are no arguments or no "set" entry, falls back to the songs set from MusicSetUtil,
     * so a fragment created without newInstance still has a set to show.
     */
    private MusicSet getMusicSet() {
        Bundle bundle = getArguments();
        MusicSet musicSet = null;
        if (bundle != null) {
            musicSet = bundle.getParcelable("set");
        }
        if (musicSet == null) {
            musicSet = MusicSetUtil.createSongsSet(activity);
        }
        return musicSet;
    }

    /**
     * Runs after each load. The playing track is matched against the new song list before the
     * empty check. MainActivity, if it is the host, is told whenever the adapter reports no items.
     */
    private void refreshList() {
        listAdapter.setPlayingMusic(PlayerManager.getInstance().getCurrentMusic());
        if (listAdapter.getItemCount() == 0) {
            listEmptyHelper.showEmpty();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).onMusicListEmpty();
            }
        } else {
            listEmptyHelper.hideEmpty();
        }
        // The mapper is passed along with the songs so the index bar works in the same position
        // space as the adapter.
        indexHelper.setPositionMapper(itemHelper);
        indexHelper.setData(musicSet, listAdapter.songList);
    }

    /**
     * The location view belongs to the activity, not this layout, so it is attached and detached
     * here and may be null. selectedPos is an adapter position, or -1 when nothing is playing.
     */
    public void showCurrentLocation() {
        if (locationView != null) {
            locationView.attachRecyclerView(recyclerView);
            locationView.setPosition(listAdapter.selectedPos);
        }
    }

    public void hideLocation() {
        if (locationView != null) {
            locationView.detachRecyclerView(recyclerView);
        }
    }

    @Override
    protected ListData loadData(Object arg) {
        ListData listData = new ListData();
        ArrayList<Music> songs = EffectManager.getInstance().getMusics(musicSet);
        listData.count = songs.size();
        listData.songs = songs;

        if (musicSet.getId() == -4) {
            listData.sets = EffectManager.getInstance().getMusicSetsByName(musicSet.getName());
        }
        return listData;
    }

    @Override
    public void onPlaylistChanged() {
        reloadData();
    }

    @Override
    public void onMusicChanged(Music music) {
        // The highlight is updated at once. For set ids -2 and -11 the whole list is also reloaded
        // 500 ms later, posted on the recycler view, and only if that view exists.
        listAdapter.setPlayingMusic(music);
        if (musicSet.getId() == -2 || musicSet.getId() == -11) {
            if (recyclerView != null) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadData();
                    }
                }, 500);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Order matters here: musicSet and itemHelper must exist before the adapter, holders and
        // empty-state setup read them.
        musicSet = getMusicSet();
        // The second argument is false only for set id -1.
        itemHelper = new NativeAdPositioner(activity, musicSet.getId() != -1);
        titleColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        highlightTitleColor = activity.getResources().getColor(R.color.item_title_color);
        artistColor = activity.getResources().getColor(R.color.item_artist_color);
        recyclerView = view.findViewById(R.id.recyclerview);
        listEmptyHelper = new EmptyStateHelper(recyclerView, view.findViewById(R.id.layout_list_empty));
        // The playlist-empty text is used for positive ids and for -3, -2 and -11. The other ids
        // keep the helper's default text.
        if (musicSet.getId() > 0 || musicSet.getId() == -3 ||
                musicSet.getId() == -2 || musicSet.getId() == -11) {
            listEmptyHelper.setEmptyText(getString(R.string.music_empty_playlist));
        }
        // An empty-state button is shown for positive ids and for -1 and -3. For -1 and -3 it is
        // relabelled and starts a library rescan. For positive ids it opens song selection for
        // this set.
        if (musicSet.getId() > 0 || musicSet.getId() == -1 || musicSet.getId() == -3) {
            if (musicSet.getId() == -1 || musicSet.getId() == -3) {
                listEmptyHelper.setCustomButtonText(true);
                listEmptyHelper.setButtonText(activity.getString(R.string.rescan_library));
            }
            listEmptyHelper.setButtonVisible(true);
            listEmptyHelper.setOnButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (musicSet.getId() == -1 || musicSet.getId() == -3) {
                        ScanMusicActivity.start(activity, true);
                    } else {
                        ActivityMusicSelect.start(activity, musicSet);
                    }
                }
            });
        }
        // The loading state stays on until onDataLoaded clears it.
        listEmptyHelper.setLoading(true);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        listAdapter = new MusicListAdapter(inflater);
        // Stable ids only for negative ids, where getItemId returns the position itself.
        listAdapter.setHasStableIds(musicSet.getId() < 0);
        recyclerView.setAdapter(listAdapter);
        recyclerView.addItemDecoration(new DividerDecoration.DividerBuilder(activity).setColorRes(R.color.list_divider_color).setSize(1).build());
        itemHelper.setInsertEnabled(false);
        // Drag-to-reorder is attached only for positive ids, and every row is draggable. Moves
        // arrive in onItemMove, and onItemClear saves the order when the drag ends.
        if (musicSet.getId() > 0) {
            ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchCallback(new ItemTouchCallback.DragCallback() {
                @Override
                public boolean isDraggable(int position) {
                    return true;
                }
            }));
            helper.attachToRecyclerView(recyclerView);
        }
        indexBar = view.findViewById(R.id.recyclerview_index);
        indexHelper = new IndexBarController(recyclerView, indexBar);
        locationView = activity.findViewById(R.id.recyclerview_location);
        // Set id -4 reserves one header row, which is filled by AdHelper's view as view type 1.
        if (musicSet.getId() == -4) {
            itemHelper.setHeaderCount(1);
            adHelper = new AdHelper(activity);
        }
        // At this point there is no data and selectedPos is -1. onPlaylistChanged starts the first
        // reload.
        showCurrentLocation();
        onPlaylistChanged();
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        // setSongs resets the selection, and refreshList re-applies it. The music count stored
        // here is read later by resetFloatingViews to decide whether to show the shuffle button.
        listEmptyHelper.setLoading(false);
        ListData listData = (ListData) result;
        listAdapter.setSongs(listData.songs);
        musicSet.setMusicCount(listData.count);
        refreshList();
        if (adHelper != null) {
            adHelper.setData(listData.sets);
        }
        activity.hideLoading();
    }

    @Override
    public void resetFloatingViews(CustomFloatingActionButton floatingActionButton, RecyclerLocationView tipsView) {
        super.resetFloatingViews(floatingActionButton, tipsView);
        if (locationView != null) {
            locationView.setAllowShown(true);
        }
        if (floatingActionButton != null) {
            // The set id is mapped to a preference key. Positive ids and -3, -2 and -11 share key
            // 1, and -5 with an artist uses -4. For example, a set with id 7 checks key 1. The
            // shuffle button is bound only when that preference is on and the set has songs.
            // Otherwise it is set up with nulls.
            int type = musicSet.getId();
            if (type > 0 || type == -3 || type == -2 || type == -11) {
                type = 1;
            } else if (type == -5 && musicSet.getArtist() != null) {
                type = -4;
            }
            if (PlayerPreferences.getInstance().isShowShuffleButton(type) && musicSet.getMusicCount() > 0) {
                floatingActionButton.setupAsShuffleButton(recyclerView, musicSet);
            } else {
                floatingActionButton.setupAsShuffleButton(null, null);
            }
        }
    }

    @Override
    public void showMoreMenu(View anchor) {
        new MusicSetMenu(activity, musicSet).show(anchor);
    }

    @Override
    public void onDestroyView() {
        // Releases the ad views and the index bar and detaches the location view before the base
        // class tears down the views.
        itemHelper.destroyAds();
        indexHelper.release();
        hideLocation();
        super.onDestroyView();
    }

    @Override
    public void applyTheme(ThemeConfig themeConfig) {
        super.applyTheme(themeConfig);
        // Only the playing-row colour follows the theme. notifyDataSetChanged rebinds the rows so
        // the highlighted row picks up the new colour.
        titleColor = themeConfig.getThemeColor();
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
        listEmptyHelper.applyTheme(themeConfig);
    }

    /**
     * Holds the song list in data order and tracks selectedPos, the adapter position of the
     * highlighted row. dirty records a reorder that has not been saved yet.
     */
    private class MusicListAdapter extends SectionOffsetAdapter<RecyclerView.ViewHolder> implements ItemMoveListener {
        private List<Music> songList;
        private boolean dirty;

        private int selectedPos = -1;
        private int playingPos = -1;
        private LayoutInflater inflater;

        MusicListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        // RecyclerView keeps its recycler private, so it is read by reflection
        private RecyclerView.Recycler getRecycler(RecyclerView recyclerView) {
            try {
                Class<?> clazz = RecyclerView.class;
                Field recycler = clazz.getDeclaredField("mRecycler");
                recycler.setAccessible(true);
                return (RecyclerView.Recycler) recycler.get(recyclerView);
            } catch (Exception e) {
                if (LogUtils.DEBUG) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Ignores positions outside 0 to getItemCount()-1. The highlight follows the swapped
            // row: with the playing row at 3, a move from 3 to 4 sets selectedPos to 4, and a move
            // from 4 to 3 also sets it to 4.
            if (songList != null && fromPosition > -1 && fromPosition < getItemCount() && toPosition > -1 && toPosition < getItemCount()) {
                if (selectedPos == fromPosition) {
                    selectedPos = toPosition;
                } else if (selectedPos == toPosition) {
                    selectedPos = fromPosition;
                }
                Collections.swap(songList, fromPosition, toPosition);
                dirty = true;
            }
        }

        @Override
        protected int getSpanSizeForType(int viewType) {
            // View type 1 (the header) uses the album_recycler_height dimension. Every other type
            // uses the item height plus 1.
            if (viewType == 1) {
                return RtlUtil.getDimension(activity, R.dimen.album_recycler_height);
            }
            return ItemSizeHelper.getItemHeight(activity) + 1;
        }

        @Override
        public int getItemCount() {
            // Converts the song count to an adapter count, so header and ad rows are included.
            return itemHelper.toAdapterPosition(ListUtil.size(songList));
        }

        @Override
        public long getItemId(int position) {
            // Matches setHasStableIds in initView: sets with negative ids use the position as the
            // id.
            if (musicSet.getId() < 0) {
                return position;
            } else {
                return super.getItemId(position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // A header row is type 1 only when AdHelper exists; otherwise it is a plain row of
            // type 2. Ad rows are 5000, and all other rows are song rows of type 2.
            if (itemHelper.isHeaderPosition(position)) {
                return adHelper != null ? 1 : 2;
            } else if (itemHelper.isAdPosition(position)) {
                return 5000;
            }
            return 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header view comes ready from AdHelper, so nothing is bound to it. Ad rows only
            // take the current theme. Song rows are mapped back to a song index before lookup.
            if (holder.getItemViewType() == 1) {
                return;
            } else if (holder.getItemViewType() == 5000) {
                ((NativeAdPositioner.NativeAdViewHolder) holder).bindTheme(ThemeManager.getInstance().getCurrentTheme());
                return;
            }
            Music music = songList.get(itemHelper.toDataPosition(position));
            ((MusicViewHolder) holder).bind(music, position == selectedPos);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new AdViewHolder(adHelper.getView());
            } else if (viewType == 5000) {
                return new NativeAdPositioner.NativeAdViewHolder(itemHelper.createAdContainer(R.layout.layout_native_banner_item));
            }
            return new MusicViewHolder(inflater.inflate(R.layout.fragment_music_list_item, parent, false));
        }

        /**
         * Does nothing unless a move happened. The flag is cleared first, and the list is copied
         * so later drags cannot change the list being saved. The set id is read on this thread and
         * passed to the background task.
         */
        public void saveOrderAsync() {
            if (dirty) {
                dirty = false;
                List<Music> songs = new ArrayList<>(songList);
                final int type = musicSet.getId();
                TaskExecutor.getExecutor().execute(() -> saveOrder(songs, type));
            }
        }

        private static void saveOrder(List<Music> songs, int type) {
            EffectManager.getInstance().saveMusicOrder(songs, type);
        }

        public void setSongs(List<Music> songs) {
            // The selection is reset so the old highlight does not land on a row of the new data.
            // refreshList selects the playing track again afterwards.
            this.songList = songs;
            selectedPos = -1;
            notifyDataSetChanged();
        }

        void setSelected(int selected) {
            // Nothing happens if the selection is unchanged. Otherwise the old row is cleared
            // before the new one is highlighted, and -1 on either side is skipped inside
            // setItemPlaying.
            if (selectedPos == selected) {
                return;
            }
            int previous = selectedPos;
            selectedPos = selected;
            setItemPlaying(previous, false);
            setItemPlaying(selectedPos, true);
        }

        void setPlayingMusic(Music music) {
            // indexOf gives -1 when the music is absent or the list is null or empty. That -1 is
            // passed through toAdapterPosition too, and the result also moves the location view.
            int position = -1;
            if (songList != null && !songList.isEmpty()) {
                position = songList.indexOf(music);
            }
            position = itemHelper.toAdapterPosition(position);
            setSelected(position);
            if (locationView != null) {
                locationView.setPosition(position);
            }
        }

        private void setItemPlaying(int position, boolean playing) {
            try {
                // Updates a visible holder directly. If the position has no attached holder, it
                // asks the recycler for a view at that position and updates that holder.
                // Exceptions are swallowed and printed only in debug builds.
                if (position == -1 || getItemCount() == 0) {
                    return;
                }
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForPosition(position);
                if (viewHolder != null && viewHolder instanceof MusicViewHolder) {
                    ((MusicViewHolder) viewHolder).setPlaying(playing);
                } else {
                    // The holder is not attached; look it up through the recycler instead
                    RecyclerView.Recycler recycler = getRecycler(recyclerView);
                    if (recycler != null) {
                        View itemView = recycler.getViewForPosition(position);
                        if (itemView != null) {
                            viewHolder = recyclerView.findContainingViewHolder(itemView);
                            if (viewHolder != null && viewHolder instanceof MusicViewHolder) {
                                ((MusicViewHolder) viewHolder).setPlaying(playing);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if (LogUtils.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A tap on the row plays the list from this song, and the menu button opens the song menu.
     * Long-press is wired only for negative set ids and opens the editor at the row's top offset.
     */
    private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchViewHolder, View.OnLongClickListener {

        Music music;
        ImageView albumImage;
        ImageView menuButton;
        TextView titleText, artistText;
        ImageView adImage;
        PlayStateView playStateView;

        public MusicViewHolder(View itemView) {
            super(itemView);
            albumImage = itemView.findViewById(R.id.music_item_album);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleText = itemView.findViewById(R.id.music_item_title);
            artistText = itemView.findViewById(R.id.music_item_artist);
            adImage = itemView.findViewById(R.id.music_item_ad);
            playStateView = itemView.findViewById(R.id.music_item_state);
            TextStyler.apply(titleText, artistText);
            itemView.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            if (musicSet.getId() < 0) {
                itemView.setOnLongClickListener(this);
            }
        }

        @Override
        public void onItemClear() {
            // Ends a drag: restores the alpha that onItemSelected lowered, then saves the new
            // order.
            itemView.setAlpha(1f);
            listAdapter.saveOrderAsync();
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.8f);
        }

        public void bind(Music item, boolean selected) {
            music = item;
            titleText.setText(item.getTitle());
            artistText.setText(item.getArtist());
            AlbumArtLoader.loadThumbnail(albumImage, item);
            // Holders are reused, so the ad badge is hidden again on every bind.
            adImage.setVisibility(View.GONE);
            setPlaying(selected);
        }

        public void setPlaying(boolean playing) {
            // A playing row shows the state icon and uses titleColor for both texts. Other rows
            // use highlightTitleColor for the title and artistColor for the artist.
            if (playing) {
                playStateView.setVisibility(View.VISIBLE);
                titleText.setTextColor(titleColor);
                artistText.setTextColor(titleColor);
            } else {
                playStateView.setVisibility(View.GONE);
                titleText.setTextColor(highlightTitleColor);
                artistText.setTextColor(artistColor);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                new MusicMenu(activity, music, musicSet).show(v);
            } else {
                // The player receives its own copy of the shown list. When isTrackClickOperation
                // is on, mode 1 is used and the play screen opens. Otherwise mode 2 is used and
                // the user stays on the list.
                List<Music> songs = new ArrayList<>(listAdapter.songList);
                if (listAdapter.playingPos != -1) {
                    songs.remove(listAdapter.playingPos);
                }
                if (PlayerPreferences.getInstance().isTrackClickOperation()) {
                    PlayerManager.getInstance().playList(musicSet, songs, music, 1);
                    AndroidUtil.start(activity, MusicPlayActivity.class);
                } else {
                    PlayerManager.getInstance().playList(musicSet, songs, music, 2);
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            ActivityEdit.start(activity, musicSet, music, view.getTop());
            return true;
        }
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {

        AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The result object that loadData returns and onDataLoaded reads. sets is filled only for set
     * id -4.
     */
    private class ListData {
        List<Music> songs;
        int count;

        ArrayList<MusicSet> sets;
        int selectedPosition = -1;

    }
}
