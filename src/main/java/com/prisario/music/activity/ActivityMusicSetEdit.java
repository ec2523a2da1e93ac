/*
 * Shows a multi-select list of music sets, shown as a grid or a list, and lets the user play,
 * enqueue, add to a playlist, share or delete the songs of the chosen sets. The set list and the
 * selection are handed over through PreferenceUtil, not intent extras: start stores them, initView
 * reads them back and onSaveInstanceState writes them again for recreation. A bottom-menu click
 * copies the selection and passes it to MusicSelectionTask on a background executor. That task
 * collects the songs and posts MenuActionTask to the UI thread, which calls handleMenuAction.
 * Every selection change goes through clearSelection or onClick, which refresh the toolbar title,
 * the select-all state and the adapter together.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.IndexBarController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;

import adapters.MusicSetAdapter;

import com.prisario.music.view.GridSpacingDecoration;

import app.dialog.CommonDialog;

import display.ItemSizeHelper;

import executor.TaskExecutor;

import app.config.MusicShareUtil;
import app.config.PlayerPreferences;

import app.presenter.DialogArgsBuilder;

import player.PlayerManager;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import theme.ThemeConfig;

import java.util.ArrayList;
import java.util.List;

import util.ColorStates;
import util.DensityUtils;
import util.DrawableUtil;
import utils.FeatureUtil;
import util.ListUtil;
import util.PreferenceUtil;
import utils.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtils;

import app.ui.helper.EmptyStateHelper;

public class ActivityMusicSetEdit extends BaseActivity implements View.OnClickListener {

    /**
     * Every set shown; the adapter gets this same list, so removals here change what it displays.
     */
    private final ArrayList<MusicSet> allSets = new ArrayList<>();
    /**
     * Sets currently checked, shared with the adapter; the menu actions work on a copy taken in
     * prepareMenuAction.
     */
    private final ArrayList<MusicSet> selectedSets = new ArrayList<>();

    private MusicSetAdapter adapter;
    private MusicRecyclerView recyclerView;
    private IndexBarController indexController;
    private EmptyStateHelper emptyView;
    /**
     * Set from the intent in initView; -6 forces list mode in updateLayoutManager and strips two
     * sets in start.
     */
    private int setId = -5;
    /**
     * Pixel offset from the top used when scrolling to the set the screen was opened from.
     */
    private int topOffset;

    private ImageView selectAllView;
    private LinearLayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;

    private Toolbar toolbar;



    /**
     * Adds grid spacing and matching padding so edge cells get the same gutter as inner ones. For
     * example, in landscape it uses 16dp horizontally and 8dp vertically, and in portrait 2dp both
     * ways. The caller must remove any earlier decoration first, or the spacing adds up.
     */
    private void initItemDecoration() {
        int spacing;
        int verticalSpace;
        if (landscape) {
            spacing = DensityUtils.dp2px(this, 16.0f);
            verticalSpace = DensityUtils.dp2px(this, 8.0f);
        } else {
            spacing = DensityUtils.dp2px(this, 2.0f);
            verticalSpace = DensityUtils.dp2px(this, 2.0f);
        }
        itemDecoration = new GridSpacingDecoration(spacing, verticalSpace);
        recyclerView.setPadding(spacing, verticalSpace, spacing, verticalSpace);
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Only grid mode needs work on rotation: the old spacing is swapped for the new orientation's
     * and the span count becomes 3 in landscape or 2 in portrait. List mode is left as it is.
     */
    @Override
    protected void onLayoutModeChanged(boolean landscape) {
        super.onLayoutModeChanged(landscape);
        if (this.adapter != null && this.layoutManager instanceof GridLayoutManager) {
            if (this.itemDecoration != null) {
                this.recyclerView.removeItemDecoration(this.itemDecoration);
            }
            initItemDecoration();
            if (this.layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) this.layoutManager).setSpanCount(landscape ? 3 : 2);
            }
            this.adapter.setLandscape(landscape);
            // The index bar is told the layout manager changed so its positions match the new span
            // count.
            if (this.indexController != null) {
                this.indexController.onLayoutManagerChanged();
            }
        }
    }


    /**
     * Drops the checked sets from the shown list, then clears the selection and re-checks the
     * empty view and index bar against the shorter list.
     */
    public void removeSelected() {
        allSets.removeAll(selectedSets);
        clearSelection();
        updateEmptyState();
    }

    /**
     * Select-all shows as checked only when something is selected and the count equals the
     * adapter's item count. A count of exactly 1 uses the singular string.
     */
    public void updateSelectionTitle() {
        int selectedCount = selectedSets.size();
        selectAllView.setSelected(!selectedSets.isEmpty() && selectedCount == adapter.getItemCount());
        toolbar.setTitle(selectedCount == 1
                ? getString(R.string.item_selected, selectedCount)
                : getString(R.string.items_selected, selectedCount));
    }

    /**
     * Returns true for the four tags handled here so the base class does not style those views
     * again; any other tag falls through to super.
     */
    @Override
    public boolean applyThemeToView(ThemeConfig themeConfig, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            int normalColor;
            int selectedColor;
            // When the theme color equals the primary color, primary cannot mark the checked
            // state, so text and icon colors are used instead.
            if (themeConfig.getThemeColor() == themeConfig.getPrimaryColor()) {
                normalColor = themeConfig.getTextColor();
                selectedColor = themeConfig.getIconColor();
            } else {
                normalColor = themeConfig.getIconColor();
                selectedColor = themeConfig.getPrimaryColor();
            }
            ImageViewCompat.setImageTintList(((ImageView) view), ColorStates.createSelected(normalColor, selectedColor));
            return true;
        } else if ("bottomDivider".equals(tag)) {
            // The divider gets a fixed background only in a dark theme with a light status bar;
            // otherwise it is left as laid out.
            if (themeConfig.isDarkTheme() && themeConfig.isLightStatusBar()) {
                view.setBackgroundColor(436207616);
            }
            return true;
        } else if ("bottomMenuItem".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtil.createRippleDrawable(Color.TRANSPARENT, themeConfig.getRippleColor()));
            return true;
        } else if ("bottomMenuText".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorStates.createTextColors(themeConfig.getIconColor(), themeConfig.getIconColor(), themeConfig.getTextColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) view), ColorStates.createTextColors(themeConfig.getIconColor(), themeConfig.getIconColor(), themeConfig.getTextColor()));
            }
            return true;
        }
        return super.applyThemeToView(themeConfig, tag, view);
    }

    /**
     * Resets the selection and redraws every row. Play, enqueue and a successful playlist add end
     * here.
     */
    public void clearSelection() {
        selectAllView.setSelected(false);
        selectedSets.clear();
        updateSelectionTitle();
        adapter.notifyDataSetChanged();
    }

    /**
     * Chooses grid or list from the stored view mode for setId, and always list for setId -6. The
     * old decoration is removed and nulled first, so onLayoutModeChanged does not remove it twice.
     * List mode zeroes the padding that grid mode set.
     */
    public void updateLayoutManager() {
        if (recyclerView != null) {
            int viewAs = setId == -6 ? 0 : PlayerPreferences.getInstance().getViewAs(setId);
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
                itemDecoration = null;
            }
            if (viewAs == 1) {
                initItemDecoration();
                layoutManager = new GridLayoutManager(this, landscape ? 3 : 2);
                adapter.setGridMode(true);
            } else {
                recyclerView.setPadding(0, 0, 0, 0);
                layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                adapter.setGridMode(false);
            }
            // Run on every call so the adapter and layout manager agree on orientation.
            adapter.setLandscape(landscape);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    protected int getTopInset(ThemeConfig themeConfig) {
        return ItemSizeHelper.getTopInset(this, themeConfig);
    }

    /**
     * Runs on the UI thread with the songs gathered from the selected sets. Only play and enqueue
     * reach the final clearSelection. Add, delete and share return early and keep the selection.
     * An add that ends with RESULT_OK is cleared later in onActivityResult under request code 1.
     */
    final void handleMenuAction(int id, List<Music> musicList) {
        boolean batchShare = true;
        if (id == R.id.main_info_play) {
            ToastUtil.show(this, getString(R.string.edit_play_tips, musicList.size()));
            PlayerManager.getInstance().playList(musicList, 0, 5);
        } else if (id == R.id.main_info_enqueue) {
            ToastUtil.show(this, this.getString(R.string.enqueue_msg_count, Integer.valueOf(musicList.size())));
            PlayerManager.getInstance().addToQueue(musicList);
        } else if (id == R.id.main_info_add) {
            ActivityPlaylistSelect.launch(this, musicList, 1);
            return;
        } else if (id == R.id.main_info_delete) {
            CommonDialog.createWithData(1, new DialogArgsBuilder().setMusics(musicList)).show(getSupportFragmentManager(), null);
            return;
        } else if (id == R.id.main_info_share) {
            // One song, or fewer, is shared alone using its first entry; two or more go out as a
            // batch.
            if (musicList.size() <= 1) {
                batchShare = false;
            }
            if (batchShare) {
                MusicShareUtil.shareMusics(this, musicList);
                return;
            } else {
                MusicShareUtil.shareMusic(this, musicList.get(0));
                return;
            }
        } else {
            return;
        }

        clearSelection();
    }

    /**
     * Snapshots the selection so later changes on the UI thread do not affect the background
     * query. includeAll is passed as given to MusicQuery.queryMusics.
     */
    private void prepareMenuAction(View view, boolean includeAll) {
        if (!FeatureUtil.isClickAllowed()) {
            return;
        }
        List setList = new ArrayList(selectedSets);
        // Songs of the selected sets are collected off the main thread
        TaskExecutor.getExecutor().execute(new MusicSelectionTask(this, setList, includeAll, view));
    }

    private void onNavigateBack(View view) {
        onBackPressed();
    }

    private void scrollToIndex(int index) {
        layoutManager.scrollToPosition(index);
    }

    /**
     * Does not launch when the list is empty. The caller's list is copied before filtering, so the
     * caller's list keeps every entry.
     */
    public static void start(Context context, int setId, List<MusicSet> list,MusicSet musicSet, int topOffset) {
        if(ListUtil.size(list) == 0) {
            ToastUtil.show(context, R.string.playlist_is_empty);return;
        }
        List<MusicSet> newList = new ArrayList<>(list);
        if(setId == -6) {
            // These built-in sets are left out of the editable list
            newList.remove(new MusicSet(-14));
            newList.remove(new MusicSet(-16));
            // Filtering can empty the list; the same empty toast is shown and nothing is launched.
            if(ListUtil.size(newList) == 0) {
                ToastUtil.show(context, R.string.playlist_is_empty);return;
            }
        }

        PreferenceUtil.get("ActivityMusicSetEdit_SetList_Selected", true);
        // The list goes through PreferenceUtil, and only the set id, the clicked set and the
        // offset go in the intent.
        PreferenceUtil.put("ActivityMusicSetEdit_SetList", newList);
        Intent intent = new Intent(context, ActivityMusicSetEdit.class);
        intent.putExtra("ActivityMusicSetEdit_SetId", setId);
        intent.putExtra("ActivityMusicSetEdit_Set", musicSet);
        intent.putExtra("ActivityMusicSetEdit_TopOffset", topOffset);
        context.startActivity(intent);
    }

    /**
     * The index bar is re-fed with allSets on every call, whether or not the list is empty.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            emptyView.showEmpty();
        } else {
            emptyView.hideEmpty();
        }
        indexController.setData(setId, allSets);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_set_edit;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 is the one handleMenuAction passes when opening ActivityPlaylistSelect.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            clearSelection();
        }
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        allSets.clear();
        selectedSets.clear();
        // Both lists are reloaded on each initView, from start's handoff or from
        // onSaveInstanceState after recreation; a missing entry leaves that list empty.
        List list = (List) PreferenceUtil.get("ActivityMusicSetEdit_SetList", true);
        if (list != null) {
            allSets.addAll(list);
        }
        List selectedList = (List) PreferenceUtil.get("ActivityMusicSetEdit_SetList_Selected", true);
        if(selectedList != null) {
            selectedSets.addAll(selectedList);
        }



        int scrollIndex = -1;
        Intent intent = getIntent();
        if(intent != null) {
            MusicSet musicSet = intent.getParcelableExtra("ActivityMusicSetEdit_Set");
            // The set that opened the screen is preselected once, with no duplicate. If it is not
            // in allSets, indexOf gives -1 and no scroll happens.
            if (musicSet != null) {
                if (!selectedSets.contains(musicSet)) {
                    selectedSets.add(musicSet);
                }
                scrollIndex = allSets.indexOf(musicSet);
                topOffset = intent.getIntExtra("ActivityMusicSetEdit_TopOffset", 0);
                // Removed from this Intent so a later initView reading the same Intent does not
                // select it or scroll to it again.
                intent.removeExtra("ActivityMusicSetEdit_Set");
            }
            setId = intent.getIntExtra("ActivityMusicSetEdit_SetId", -5);
        }


        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(view1->onNavigateBack(view1));
        View selectAllLayout = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        ActionBar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAllLayout, layoutParams);
        selectAllView = selectAllLayout.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.recyclerview);
        // setLayoutManager needs the adapter, so it is created first.
        adapter = new MusicSetAdapter(this, recyclerView, allSets, selectedSets);
        updateLayoutManager();
        recyclerView.setAdapter(adapter);

        // The offset scroll positions the row first; a second scroll is queued on the view so it
        // runs after the current pass.
        if (scrollIndex != -1) {
            layoutManager.scrollToPositionWithOffset(scrollIndex, topOffset);
            final int position = scrollIndex;
            recyclerView.post(()->scrollToIndex(position));
        }

        RecyclerIndexBar recyclerIndexBar = view.findViewById(R.id.recyclerview_index);
        // Must be created before updateEmptyState, which calls indexController.setData.
        indexController = new IndexBarController(recyclerView, recyclerIndexBar);

        emptyView = new EmptyStateHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getString(R.string.music_empty));
        updateEmptyState();

        // play, add, enqueue, share and delete all go to onClick.
        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_share).setOnClickListener(this);
        findViewById(R.id.main_info_delete).setOnClickListener(this);
        updateSelectionTitle();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Play and enqueue query with includeAll false; add, delete and share use true.
        if (id != R.id.main_info_play) {
            switch (id) {
                case R.id.main_info_enqueue:
                    prepareMenuAction(v, false);
                    return;
                case R.id.main_info_add:
                case R.id.main_info_delete:
                case R.id.main_info_share:
                    prepareMenuAction(v, true);
                    return;
                case R.id.main_info_selectall:
                    // Toggling replaces the whole selection, either with every shown set or with
                    // nothing.
                    v.setSelected(!v.isSelected());
                    selectedSets.clear();
                    if (v.isSelected()) {
                        selectedSets.addAll(allSets);
                    }
                    adapter.notifyDataSetChanged();
                    updateSelectionTitle();
                    return;
                default:
                    return;
            }
        } else {
            prepareMenuAction(v, false);
        }
    }


    @Override
    protected void onDestroy() {
        if (indexController != null) {
            indexController.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PreferenceUtil.put("ActivityMusicSetEdit_SetList", allSets);
        PreferenceUtil.put("ActivityMusicSetEdit_SetList_Selected", selectedSets);
    }
}
