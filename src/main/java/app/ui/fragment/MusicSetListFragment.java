/*
 * Shows the music sets for one set id, taken from the fragment arguments, as a list or as a grid.
 * initView builds the ad positioner, adapter, layout manager, empty-state helper and index bar,
 * then onPlaylistChanged triggers reloadData, so loadData fills a MusicSetListData and
 * onDataLoaded hands it to the adapter. NativeAdPositioner (sectionHelper) translates between
 * adapter positions, which include ad and footer slots, and indexes into the data list, and the
 * adapter, span lookup and index bar all depend on it. The scroll position is saved to preferences
 * per set id when an item is opened and restored after each load and on resume.
 */
package app.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityMusicDirectory;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.GridSpacingDecoration;
import com.prisario.music.view.index.IndexBarController;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.List;

import app.config.MusicSetUtil;
import app.config.NativeAdPositioner;
import app.config.PlayerPreferences;
import app.config.TextStyler;
import data.EffectManager;
import app.event.FolderChangeEvent;
import app.event.MusicSetChangeEvent;
import app.image.AlbumArtLoader;
import app.image.AlbumPlaceholder;
import app.music.menu.MusicSetListMenu;
import app.music.menu.MusicSetPopup;
import app.recycler.DividerDecoration;
import app.recycler.RecyclerHelper;
import app.theme.ThemeManager;
import app.ui.helper.EmptyStateHelper;
import app.ui.helper.FooterViewHolder;
import display.ItemSizeHelper;
import app.ui2.BaseMusicFragment;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import ui.recycler.SectionOffsetAdapter;
import util.DensityUtils;
import util.ListUtil;
import app.util.MusicSetIdUtil;
import util.PreferenceUtil;
import util.ScreenUtils;
import util.ViewUtils;

public class MusicSetListFragment
        extends BaseMusicFragment {
    /**
     * Selects which sets are listed. For -6, loadData may append two entries, the layout is always
     * the list, and a footer slot is reserved.
     */
    private int musicSetId;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Kept so the current decoration can be removed before a new one is added.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    private MusicRecyclerView recyclerView;
    private EmptyStateHelper emptyHelper;
    private IndexBarController indexHelper;
    private MusicSetAdapter adapter;
    private NativeAdPositioner sectionHelper;

    /**
     * Each call adds a new decoration and matches the padding to it, so callers remove the old one
     * first or the spacings stack. Landscape uses 16dp sides and 8dp top/bottom; portrait uses 2dp
     * everywhere.
     */
    private void updateItemDecoration() {
        int startEnd;
        int topBottom;
        if (isLandscape) {
            startEnd = DensityUtils.dp2px(activity, 16f);
            topBottom = DensityUtils.dp2px(activity, 8f);
        } else {
            startEnd = DensityUtils.dp2px(activity, 2f);
            topBottom = DensityUtils.dp2px(activity, 2f);
        }
        itemDecoration = new GridSpacingDecoration(
                startEnd, topBottom);
        recyclerView.setPadding(
                startEnd, topBottom, startEnd,
                topBottom);
        recyclerView.addItemDecoration(
                itemDecoration);
    }

    /**
     * The id is stored under "setId". initView reads it back and falls back to -5 when it is
     * absent.
     */
    public static MusicSetListFragment newInstance(
            int setId) {
        MusicSetListFragment fragment = new MusicSetListFragment();
        Bundle args = new Bundle();
        args.putInt("setId", setId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 保存滚动位置
     */
    private void saveScrollPosition() {
        // The first laid-out child may be any position. Its top offset, passed back to
        // scrollToPositionWithOffset, returns that same child to the same place.
        View viewItem = layoutManager
                .getChildAt(0);
        // An empty list has no child, so nothing is saved.
        if (viewItem != null) {
            int offset = viewItem.getTop();
            int position = layoutManager
                    .getPosition(viewItem);
            // A scroll at the very top (position 0, offset 0) is not saved, so it never overwrites
            // an earlier saved position. Each set id keeps its own keys.
            if (offset != 0 || position != 0) {
                PreferenceUtil.put(
                        "FragmentAlbum_lastOffset" + musicSetId,
                        offset);
                PreferenceUtil.put(
                        "FragmentAlbum_lastPosition" + musicSetId,
                        position);
            }
        }
    }

    /**
     * 恢复滚动位置
     */
    private void restoreScrollPosition() {
        Object oPosition = PreferenceUtil
                .get("FragmentAlbum_lastPosition" + musicSetId,
                        true);
        Object oOffset = PreferenceUtil
                .get("FragmentAlbum_lastOffset" + musicSetId,
                        true);
        // Without both a saved position and a saved offset, the list keeps its current scroll. The
        // casts match the ints written by saveScrollPosition.
        if (oPosition != null && oOffset != null) {
            int position = (Integer) oPosition;
            int offset = (Integer) oOffset;
            // GridLayoutManager is a subclass of LinearLayoutManager, so grid and list managers
            // both take this branch.
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager)
                        .scrollToPositionWithOffset(
                                position, offset);
            } else {
                ((GridLayoutManager) layoutManager)
                        .scrollToPositionWithOffset(
                                position, offset);
            }
        }
    }

    @Override
    protected MusicSetListData loadData(
            Object loadTag) {
        MusicSetListData data = new MusicSetListData();
        // The returned list is changed in place below, so it must be mutable.
        data.musicSets = EffectManager.getInstance()
                .getMusicSets(musicSetId);
        // Both extra entries default to shown when their preference has never been set.
        if (musicSetId == -6) {
            if (PlayerPreferences.getInstance().getBoolean("show_directory",
                    true)) {
                data.musicSets.add(
                        MusicSetUtil.createMusicDirectorySet(
                                activity));
            }
            if (PlayerPreferences.getInstance().getBoolean(
                    "show_hidden_folders",
                    true)) {
                data.musicSets.add(
                        MusicSetUtil.createHiddenFoldersSet(
                                activity));
            }
        }
        return data;
    }

    /**
     * 更新布局管理器
     */
    public void updateLayoutManager() {
        if (recyclerView != null) {
            // 1 selects the grid; any other value, and always -6, selects the list.
            int viewAs = musicSetId == -6
                    ? 0
                    : PlayerPreferences.getInstance()
                    .getViewAs(musicSetId);
            // Null on the first call, when no decoration has been added yet.
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(
                        itemDecoration);
            }
            if (viewAs == 1) {
                updateItemDecoration();
                GridLayoutManager grid = new GridLayoutManager(
                        activity, isLandscape ? 3 : 2);
                // Ad slots take a whole row and every other item takes one cell; with 2 columns an
                // ad at position 4 sits alone on its own row.
                grid.setSpanSizeLookup(new
                        GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                return sectionHelper
                                        .isAdPosition(position)
                                        ? grid.getSpanCount()
                                        : 1;
                            }
                        });
                layoutManager = grid;
                // Sets the grid flag without refreshing, so the holders built from here on pick
                // their layout by this flag.
                adapter.setGridMode(true);
            } else {
                itemDecoration = new
                        DividerDecoration.DividerBuilder(
                        activity).setColorRes(
                        R.color.list_divider_color)
                        .setSize(1).build();
                // The list layout clears the grid padding and separates rows with a divider of
                // size 1 instead.
                recyclerView
                        .setPadding(0, 0, 0, 0);
                recyclerView.addItemDecoration(
                        itemDecoration);
                layoutManager = new LinearLayoutManager(
                        activity,
                        RecyclerView.VERTICAL, false);
                adapter.setGridMode(false);
            }
            recyclerView.setLayoutManager(
                    layoutManager);
            // Null during the first call from initView, since the index bar is created afterwards;
            // later switches tell it the manager changed.
            if (indexHelper != null) {
                indexHelper.onLayoutManagerChanged();
            }
        }
    }

    @Override
    public void onPlaylistChanged() {
        // Any playlist change reloads the whole list through loadData.
        reloadData();
    }

    /**
     * 获取布局ID
     */
    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    /**
     * 组件创建完毕
     */
    @Override
    public void initView(View view,
                               LayoutInflater inflater, Bundle savedInstanceState) {
        // Missing arguments or a missing key both give -5, the same default newInstance documents.
        if (getArguments() != null) {
            musicSetId = getArguments().getInt(
                    "setId", -5);
        } else {
            musicSetId = -5;
        }
        sectionHelper = new NativeAdPositioner(activity, true);
        if (musicSetId == -6) {
            // Reserves one trailing slot, which getItemViewType reports as the footer type 12.
            sectionHelper.setFooterCount(1);
        }
        recyclerView = view.findViewById(
                R.id.recyclerview);
        adapter = new MusicSetAdapter(inflater);
        // Stable ids come from getItemId, which returns the adapter position itself.
        adapter.setHasStableIds(true);
        // The adapter must exist before this call, because updateLayoutManager sets its grid mode.
        updateLayoutManager();
        emptyHelper = new EmptyStateHelper(
                recyclerView, view.findViewById(
                R.id.layout_list_empty));
        emptyHelper.setShowText(true);
        emptyHelper.setButtonVisible(true);
        emptyHelper.setCustomButtonText(true);
        emptyHelper.setButtonText(activity.getString(
                R.string.rescan_library));
        emptyHelper.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanMusicActivity.start(activity, true);
            }
        });
        // The loading state lasts until onDataLoaded clears it.
        emptyHelper.setLoading(true);
        recyclerView.setAdapter(adapter);
        indexHelper = new IndexBarController(recyclerView,
                view.findViewById(
                        R.id.recyclerview_index));
        // Lets the index bar turn data positions into adapter positions that skip ad slots.
        indexHelper.setPositionMapper(sectionHelper);
        // Starts the first load; the list stays in the loading state until it finishes.
        onPlaylistChanged();
    }

    @Override
    protected void onDataLoaded(Object loadTag,
                                Object result) {
        emptyHelper.setLoading(false);
        MusicSetListData data = (MusicSetListData) result;
        if (adapter != null) {
            adapter.setMusicSets(data.musicSets);
            // Checks the adapter count as mapped by sectionHelper, not the raw list size.
            if (adapter.getItemCount() == 0) {
                emptyHelper.showEmpty();
                // The host is told about an empty list only when it is MainActivity.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onMusicListEmpty();
                }
            } else {
                emptyHelper.hideEmpty();
            }
            indexHelper.setData(musicSetId,
                    data.musicSets);
        }
        // Runs after the new data is set, so the saved position refers to rows that exist.
        restoreScrollPosition();
    }

    @Override
    public void resetFloatingViews(
            CustomFloatingActionButton floatingActionButton,
            RecyclerLocationView recyclerLocationView) {
        super.resetFloatingViews(
                floatingActionButton,
                recyclerLocationView);
        if (floatingActionButton != null) {
            // The shuffle button is tied to this list only when the preference for this set id
            // allows it; otherwise it is set up with no list.
            if (PlayerPreferences.getInstance()
                    .isShowShuffleButton(musicSetId)) {
                floatingActionButton.setupAsShuffleButton(
                        recyclerView, null);
            } else {
                floatingActionButton.setupAsShuffleButton(null, null);
            }
        }
    }

    @Override
    public void showMoreMenu(
            View anchor) {
        // Passes the adapter's current list, which is null until the first load completes.
        new MusicSetListMenu(activity,
                musicSetId,
                adapter.musicSets)
                .show(anchor);
    }

    @Override
    public void onConfigurationChanged(
            Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the grid depends on orientation. Its spacing and column count are rebuilt using
        // isLandscape as read after the super call; the list layout is left alone.
        if (adapter != null && adapter.gridMode) {
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(
                        itemDecoration);
            }
            updateItemDecoration();
            if (layoutManager instanceof GridLayoutManager) {
                int spanCount = isLandscape ? 3 : 2;
                ((GridLayoutManager) layoutManager).setSpanCount(spanCount);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Ads and the index bar are released before the super class tears the view down.
        sectionHelper.destroyAds();
        if (indexHelper != null) {
            indexHelper.release();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the position saved by saveScrollPosition when an item was opened, so returning
        // to this screen puts the list back where it was.
        restoreScrollPosition();
    }

    @Override
    public void onCustomEvent(final Object event) {
        super.onCustomEvent(event);
        // Folder and music-set changes both reload the full list.
        if (event instanceof FolderChangeEvent ||
                event instanceof MusicSetChangeEvent) {
            reloadData();
        }
    }

    /**
     * Carries the loaded sets from loadData to onDataLoaded.
     */
    private class MusicSetListData {
        List<MusicSet> musicSets;
    }

    /**
     * Each adapter position has one view type: 5000 for an ad slot, 12 for the footer, 2 for a
     * grid item, or the super class's type for a list row. Data rows are reached through
     * sectionHelper.toDataPosition.
     */
    private class MusicSetAdapter
            extends SectionOffsetAdapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        private boolean gridMode;
        private List<MusicSet> musicSets;

        public MusicSetAdapter(
                LayoutInflater layoutInflater) {
            this.inflater = layoutInflater;
        }

        /**
         * Returns a pixel size. For grid items it is screen width / span count - 2*startEnd +
         * 2*topBottom + 64dp: at 1080px wide, two columns and 3px per dp, 540 - 12 + 12 + 192 =
         * 732. Every other type gets the row height plus 1. The spacing values repeat those in
         * updateItemDecoration and have to change with them.
         */
        @Override
        protected int getSpanSizeForType(
                int type) {
            if (type == 2) {
                RecyclerView.LayoutManager layoutManager = recyclerView
                        .getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    int spanCount = ((GridLayoutManager) layoutManager)
                            .getSpanCount();
                    int startEnd;
                    int topBottom;
                    if (isLandscape) {
                        startEnd = DensityUtils.dp2px(activity,
                                16f);
                        topBottom = DensityUtils.dp2px(activity,
                                8f);
                    } else {
                        startEnd = DensityUtils.dp2px(activity,
                                2f);
                        topBottom = DensityUtils.dp2px(activity,
                                2f);
                    }
                    return ScreenUtils.getScreenWidth(activity)
                            / spanCount
                            - startEnd * 2
                            + topBottom * 2
                            + DensityUtils.dp2px(activity, 64f);
                }
            }
            return ItemSizeHelper.getItemHeight(activity) + 1;
        }

        @Override
        public int getItemCount() {
            // The data size, mapped through sectionHelper so that ad and footer slots are counted
            // in the adapter range.
            return sectionHelper.toAdapterPosition(ListUtil.size(
                    musicSets));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Ad slots are checked before the footer and both before data rows, so a position that
            // is an ad is never a footer or a data row.
            if (sectionHelper.isAdPosition(position)) {
                return 5000;
            } else if (sectionHelper.isFooterPosition(position,
                    ListUtil.size(musicSets))) {
                return 12;
            } else {
                if (gridMode) {
                    return 2;
                } else {
                    return super.getItemViewType(
                            position);
                }
            }
        }

        public void setMusicSets(
                List<MusicSet> musicSets) {
            this.musicSets = musicSets;
            // A full refresh, since the whole list may change.
            notifyDataSetChanged();
        }

        public void setGridMode(boolean gridMode) {
            this.gridMode = gridMode;
        }

        @Override
        public void onBindViewHolder(
                RecyclerView.ViewHolder holder,
                int position) {
            // Ad and footer holders carry no music set, so binding stops here.
            if (holder.getItemViewType() == 5000
                    || holder.getItemViewType() == 12) {
                return;
            }
            // Maps the adapter position back to an index in musicSets, shifting it past any
            // earlier ad slots.
            int realPosition = sectionHelper.toDataPosition(
                    position);
            ((MusicSetViewHolder) holder).bind(
                    musicSets.get(realPosition), gridMode);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup parent, int type) {
            if (type == 5000) {
                NativeAdPositioner.NativeAdViewHolder
                        holder = new
                        NativeAdPositioner.NativeAdViewHolder(
                        sectionHelper.createAdContainer(
                                R.layout.layout_native_banner_item));
                holder.bindTheme(ThemeManager.getInstance()
                        .getCurrentTheme());
                return holder;
            } else if (type == 12) {
                FooterViewHolder holder =
                        new FooterViewHolder(
                                inflater.inflate(R.layout.fragment_folder_footer,
                                        parent, false));
                holder.bindTheme(ThemeManager.getInstance()
                        .getCurrentTheme());
                return holder;
            } else {
                int rId;
                // Since -6 always uses the list layout, the folder row layout is used only for -6
                // and never for grid items.
                if (gridMode) {
                    rId = R.layout.fragment_album_grid_item;
                } else if (musicSetId == -6) {
                    rId = R.layout.fragment_folder_list_item;
                } else {
                    rId = R.layout.fragment_album_list_item;
                }
                return new MusicSetViewHolder(
                        inflater.inflate(rId, parent, false));
            }
        }
    }

    private class MusicSetViewHolder
            extends RecyclerHelper.BaseViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        ImageView albumView;
        ImageView menuView;
        TextView titleView, artistView, descView;
        MusicSet musicSet;

        public MusicSetViewHolder(View itemView) {
            super(itemView);
            // descView is null-checked in bind, so item layouts without music_item_des are
            // accepted.
            albumView = itemView.findViewById(
                    R.id.music_item_album);
            menuView = itemView.findViewById(
                    R.id.music_item_menu);
            titleView = itemView.findViewById(
                    R.id.music_item_title);
            artistView = itemView.findViewById(
                    R.id.music_item_artist);
            descView = itemView.findViewById(
                    R.id.music_item_des);
            TextStyler.apply(titleView, artistView);
            this.itemView.setOnClickListener(this);
            this.menuView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        public void bind(
                MusicSet musicSet, boolean gridMode) {
            this.musicSet = musicSet;
            // For -6 the placeholder is derived from the folder path; other sets use their id and
            // the grid flag.
            if (musicSet.getId() == -6) {
                AlbumArtLoader.load(albumView,
                        musicSet, AlbumPlaceholder.forFolder(
                                MusicSetIdUtil.fromPath(
                                        musicSet.getPath())));
            } else {
                AlbumArtLoader.load(albumView,
                        musicSet,
                        AlbumPlaceholder.create(musicSet.getId(),
                                gridMode));
            }
            // The -14 and -16 entries lead to their own screens in onClick, so they show no artist
            // line or menu.
            boolean isShortcut = musicSet.getId() == -14
                    || musicSet.getId() == -16;
            ViewUtils.setGone(artistView, isShortcut);
            ViewUtils.setGone(menuView, isShortcut);
            // Hidden first on every bind, because recycled holders keep the visibility from their
            // last set; only -6 shows it again.
            if (descView != null) {
                ViewUtils.setGone(descView, true);
            }
            titleView.setText(MusicSetUtil.getSetName(
                    musicSet));
            if (musicSet.getId() == -4) {
                artistView.setText(MusicSetUtil
                        .getSetSubtitle(musicSet));
            } else if (musicSet.getId() == -6) {
                artistView.setText(
                        musicSet.getPath());
                if (descView != null) {
                    descView.setText(MusicSetUtil
                            .getSongCountText(
                                    musicSet.getMusicCount()));
                    descView.setVisibility(
                            View.VISIBLE);
                }
            } else {
                artistView.setText(MusicSetUtil
                        .getSongCountText(
                                musicSet.getMusicCount()));
            }
        }

        @Override
        public void onClick(View view) {
            // The menu icon opens a popup; taps anywhere else on the item open the set.
            if (view == menuView) {
                new MusicSetPopup(activity,
                        musicSet).show(view);
            } else {
                // 进入歌曲列表
                saveScrollPosition();
                if (musicSet.getId() == -16) {
                    ActivityMusicDirectory.start(activity);
                } else if (musicSet.getId() == -14) {
                    ActivityHiddenFolders.start(activity);
                } else {
                    ActivityAlbumMusic
                            .start(activity, musicSet);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Opens the editor for every set except -14 and -16, passing the full list and this
            // row's top offset. It returns true in both cases, so the long press is always
            // consumed.
            if (musicSet.getId() != -14 && musicSet.getId() != -16) {
                ActivityMusicSetEdit.start(activity, musicSetId,
                        adapter.musicSets, musicSet,
                        v.getTop());
            }
            return true;
        }
    }
}
