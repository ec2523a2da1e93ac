/*
 * Lets the user pick several playlists and then play, enqueue, add to other playlists, delete, or
 * open more actions for them. The shown sets and the current selection live in setList and
 * selectedSetList. initView restores both from PreferenceUtil, and onSaveInstanceState writes them
 * back; launchWithSets stores the list before it starts the screen. The adapter is built over
 * those two lists, so each change to them is followed by notifyDataSetChanged and usually
 * updateTitle. Song loading runs in LoadSelectedMusicsTask off the main thread. Deletion runs
 * through BackgroundTasks, and its view updates are posted back to the main thread.
 */
package com.prisario.music.activity;

import event.MusicSetChangedEvent;
import app.event.PlaylistChangedEvent;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.config.DialogFactory;

import dialog.Dialog2;
import dialog.DialogDismisser;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import executor.TaskExecutor;

import theme.ThemeConfig;

import app.music.menu.MultiMusicPopup;

import loading.WaitDialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.ui.helper.EmptyStateHelper;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import display.ItemSizeHelper;

import player.PlayerManager;

import app.recycler.ItemTouchCallback;

import data.BackgroundTasks;
import data.EffectManager;

import adapter.MusicSetEditAdapter;

import util.ColorStates;
import util.DrawableUtil;
import utils.MainHandler;
import util.PreferenceUtil;
import utils.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtils;

public class ActivityPlaylistEdit extends BaseActivity implements View.OnClickListener {
    private ImageView selectAllIcon;
    private Toolbar toolbar;
    private MusicSetEditAdapter adapter;
    private ItemTouchHelper touchHelper;
    /**
     * Playlists shown for editing; filled in initView and shrunk after a delete. The adapter is
     * given this same list object, so the list is changed in place and never replaced.
     */
    private final ArrayList<MusicSet> setList = new ArrayList<>();
    /**
     * The ticked playlists, handed to the adapter like setList. Cleared after play, enqueue,
     * delete and a successful add.
     */
    private final ArrayList<MusicSet> selectedSetList = new ArrayList<>();
    private MusicRecyclerView musicRecyclerView;
    private EmptyStateHelper emptyLayout;

    private void dismissLoading() {
        DialogDismisser.dismiss();
    }

    private void confirmDeletePlaylists() {
        // With nothing selected the user only gets a toast and no dialog.
        if (selectedSetList.isEmpty()) {
            ToastUtil.show(this, R.string.playlist_is_empty);
        } else {
            final Dialog2.DialogParams dialogParams = DialogFactory.createDialogParams(this);
            dialogParams.title = getString(R.string.delete_playlist);
            // One selected set is named in the message; two or more show the count instead, e.g.
            // three sets give the delete_x_playlists text with 3.
            dialogParams.message =
                    selectedSetList.size() == 1
                            ? getString(
                            R.string.delete_playlist_x, selectedSetList.get(0).getName())
                            : getString(R.string.delete_x_playlists, selectedSetList.size());
            dialogParams.positiveText = getString(R.string.ok);
            dialogParams.negativeText = getString(R.string.cancel);
            dialogParams.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    showLoading();
                    // Snapshot of the selection taken when OK is pressed. Both the background
                    // delete and the later removeAll use it, so taps made while the delete runs do
                    // not change what is removed.
                    final List copy = new ArrayList<>(selectedSetList);
                    BackgroundTasks.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Deletion runs on a background thread; every step below that touches
                            // views is posted back to the main thread.
                            EffectManager.getInstance().deleteSets(copy);
                            MainHandler.getInstance()
                                    .post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    ActivityPlaylistEdit.this.dismissLoading();
                                                    // The selection is cleared and the deleted sets
                                                    // removed before the adapter refresh. updateTitle
                                                    // and updateEmptyView run after the refresh, since
                                                    // both read the adapter's item count.
                                                    ActivityPlaylistEdit.this.selectedSetList.clear();
                                                    ActivityPlaylistEdit.this.setList.removeAll(copy);
                                                    ActivityPlaylistEdit.this.adapter.notifyDataSetChanged();
                                                    ActivityPlaylistEdit.this.updateTitle();
                                                    ActivityPlaylistEdit.this.updateEmptyView();
                                                    // Tells the player side that the playlists changed.
                                                    PlayerManager.getInstance().postEvent(new PlaylistChangedEvent());
                                                }
                                            });
                        }
                    });
                }
            };
            Dialog2.show(this, dialogParams);
        }
    }

    @Override
    protected int getThemeResId(ThemeConfig themeConfig) {
        // Picks the theme resource through ItemSizeHelper, the same way ActivitySearch does.
        return ItemSizeHelper.getThemeRes(this, themeConfig);
    }

    @Override
    protected Object loadDataInBackground(Object param) {
        // Runs off the main thread and fetches the current playlists only to build an id-to-set
        // lookup for onDataLoaded.
        List<MusicSet> allSetList = EffectManager.getInstance().getPlaylistSets(false);
        HashMap<Object, MusicSet> hashMap = new HashMap<>();
        for (MusicSet musicSet : allSetList) {
            // A later set with the same id replaces an earlier one in the map.
            hashMap.put(musicSet.getId(), musicSet);
        }
        return hashMap;
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        HashMap<Object, MusicSet> hashMap = (HashMap<Object, MusicSet>) result;
        // Refreshes only the song counts of sets already on screen. Sets missing from the fresh
        // load keep their old count, and newly found sets are not added.
        for (MusicSet musicSet : setList) {
            MusicSet loadedSet = hashMap.get(musicSet.getId());
            if (loadedSet != null) {
                musicSet.setMusicCount(loadedSet.getMusicCount());
            }
        }
        // Skips the refresh when no adapter exists yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCustomEvent(Object event) {
        super.onCustomEvent(event);
        // Only renames are picked up here. The first shown set whose id matches takes the new name
        // and the loop stops; an id that is not on screen changes nothing.
        if (event instanceof MusicSetChangedEvent) {
            MusicSet musicSet = ((MusicSetChangedEvent) event).getNewMusicSet();
            Iterator<MusicSet> it = setList.iterator();
            while (it.hasNext()) {
                MusicSet next = it.next();
                if (next.getId() == musicSet.getId()) {
                    next.setName(musicSet.getName());
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    public boolean applyThemeToView(
            ThemeConfig themeConfig, Object tag, View view) {
        ColorStateList createColorStates;
        // Returning true marks a tag as handled here; tags not listed go to the base class.
        if ("selectAll".equals(tag)) {
            // When primary and theme colors are equal, the selected-state tint is built from the
            // text and icon colors; otherwise it is built from the icon and theme colors.
            if (themeConfig.getPrimaryColor() == themeConfig.getThemeColor()) {
                createColorStates =
                        ColorStates.createSelected(
                                themeConfig.getTextColor(), themeConfig.getIconColor());
            } else {
                createColorStates =
                        ColorStates.createSelected(
                                themeConfig.getIconColor(), themeConfig.getThemeColor());
            }
            ImageViewCompat.setImageTintList((ImageView) view, createColorStates);
            return true;
        } else if ("bottomDivider".equals(tag)) {
            // The divider color is set only for a light theme with a light status bar. In other
            // cases the tag is still reported as handled and the view keeps its color.
            if (themeConfig.isLightTheme() && themeConfig.isLightStatusBar()) {
                view.setBackgroundColor(436207616);
                return true;
            }
            return true;
        } else if ("bottomMenuItem".equals(tag)) {
            ViewUtils.setBackground(
                    view, DrawableUtil.createRippleDrawable(Color.TRANSPARENT, themeConfig.getRippleColor()));
            return true;
        } else if ("bottomMenuText".equals(tag)) {
            // Text views get text colors and image views get a tint from the same three colors;
            // any other view is left unchanged but still counts as handled.
            if (view instanceof TextView) {
                ((TextView) view)
                        .setTextColor(
                                ColorStates.createTextColors(
                                        themeConfig.getIconColor(),
                                        themeConfig.getIconColor(),
                                        themeConfig.getTextColor()));
                return true;
            } else if (!(view instanceof ImageView)) {
                return true;
            } else {
                ImageViewCompat.setImageTintList(
                        (ImageView) view,
                        ColorStates.createTextColors(
                                themeConfig.getIconColor(),
                                themeConfig.getIconColor(),
                                themeConfig.getTextColor()));
                return true;
            }
        } else {
            return super.applyThemeToView(themeConfig, tag, view);
        }
    }

    public void updateTitle() {
        // Select-all shows as selected only when at least one set is picked and the count equals
        // the adapter's items, e.g. 3 of 3. With 0 of 0 it stays unselected.
        int size = selectedSetList.size();
        selectAllIcon.setSelected(
                (!selectedSetList.isEmpty()) && size == adapter.getItemCount());
        String title;
        // The singular string is used only for exactly one; zero and two or more use the plural
        // string.
        if (size == 1) {
            title = getString(R.string.playlist_selected, size);
        } else {
            title = getString(R.string.playlists_selected, size);
        }
        toolbar.setTitle(title);
    }

    /**
     * Resets the icon, the selection, the title and the rows together.
     */
    public void clearSelection() {
        selectAllIcon.setSelected(false);
        selectedSetList.clear();
        updateTitle();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        // Clears first so a repeated initView does not append to old contents. Then it restores
        // from the keys written by launchWithSets and onSaveInstanceState; a null entry leaves
        // that list empty.
        setList.clear();
        selectedSetList.clear();
        List list = (List<MusicSet>) PreferenceUtil.get("ActivityPlaylistEdit_SetList", true);
        if (list != null) {
            setList.addAll(list);
        }
        List selectedList = (List<MusicSet>) PreferenceUtil.get("ActivityPlaylistEdit_SetList_Selected", true);
        if (selectedList != null) {
            selectedSetList.addAll(selectedList);
        }
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        this.toolbar = view.findViewById(R.id.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityPlaylistEdit.this.onBackPressed();
            }
        });
        // The select-all control is added to the toolbar itself, aligned to the end and centred
        // vertically.
        View selectAllLayout = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | GravityCompat.END;
        this.toolbar.addView(selectAllLayout, layoutParams);
        selectAllIcon = selectAllLayout.findViewById(R.id.main_info_selectall);
        selectAllIcon.setOnClickListener(this);
        musicRecyclerView = view.findViewById(R.id.recyclerview);
        musicRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Long-press dragging is turned off; the touch helper is handed to the adapter instead.
        ItemTouchCallback callback = new ItemTouchCallback(null);
        callback.setLongPressDragEnabled(false);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(musicRecyclerView);
        adapter = new MusicSetEditAdapter(this, musicRecyclerView, touchHelper, setList, selectedSetList);
        musicRecyclerView.setAdapter(adapter);
        emptyLayout = new EmptyStateHelper(musicRecyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyLayout.setEmptyText(getString(R.string.playlist_is_empty));
        // Must run after the adapter exists, since it reads the adapter's item count.
        updateEmptyView();
        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue)
                .setOnClickListener(this);
        findViewById(R.id.main_info_delete).setOnClickListener(this);
        findViewById(R.id.main_info_more).setOnClickListener(this);
        // Sets the title and the select-all state from the restored selection.
        updateTitle();
    }

    private void updateEmptyView() {
        // The empty view shows when the adapter has no items, e.g. after the last playlist is
        // deleted.
        if (adapter.getItemCount() == 0) {
            emptyLayout.showEmpty();
        } else {
            emptyLayout.hideEmpty();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_edit;
    }

    /**
     * Request code 1 is the one handleMainInfoAction passes when opening the add-to-playlist
     * screen; RESULT_OK is what that screen sets after adding. On cancel the
     * selection is kept.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            clearSelection();
            loadData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Both lists go to PreferenceUtil rather than the bundle; initView reads them back under
        // the same keys.
        PreferenceUtil.put("ActivityPlaylistEdit_SetList", setList);
        PreferenceUtil.put("ActivityPlaylistEdit_SetList_Selected", selectedSetList);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Add, enqueue and play share one loader; addMode is true only for add.
            case R.id.main_info_add:
                loadSelectedMusics(view, true);
                break;
            case R.id.main_info_delete:
                confirmDeletePlaylists();
                break;
            case R.id.main_info_enqueue:
            case R.id.main_info_play:
                loadSelectedMusics(view, false);
                break;
            case R.id.main_info_more:
                if (selectedSetList.isEmpty()) {
                    ToastUtil.show(this, R.string.playlist_is_empty);
                    return;
                }
                // The popup gets its own copy of the selection.
                new MultiMusicPopup(
                        this, new ArrayList<>(selectedSetList))
                        .show(view);
                break;
            case R.id.main_info_selectall:
                // Flips the icon first, then rebuilds the selection from it: all shown sets when
                // it is now selected, none otherwise.
                view.setSelected(!view.isSelected());
                selectedSetList.clear();
                if (view.isSelected()) {
                    selectedSetList.addAll(setList);
                }
                adapter.notifyDataSetChanged();
                updateTitle();
                break;
        }
    }

    /**
     * Gets the songs of the chosen sets and acts on the button id; ids other than add, enqueue and
     * play are ignored.
     */
    final void handleMainInfoAction(int id, List<Music> list) {
        if (id != R.id.main_info_add) {
            if (id != R.id.main_info_enqueue) {
                if (id != R.id.main_info_play) {
                    return;
                }
                ToastUtil.show(this, getString(R.string.edit_play_tips, list.size()));
                // Starts playback of the list at index 0.
                PlayerManager.getInstance().playList(list, 0, 5);
            } else {
                ToastUtil.show(this, getString(R.string.enqueue_msg_count, list.size()));
                PlayerManager.getInstance().addToQueue(list);
            }
            // Play and enqueue clear the selection right away; add keeps it until onActivityResult
            // sees RESULT_OK.
            clearSelection();
            return;
        }
        // Request code 1 is the value onActivityResult checks for.
        ActivityPlaylistSelect.launch(this, list, 1);
    }

    private void loadSelectedMusics(View view, boolean addMode) {
        // Song querying runs on TaskExecutor with a snapshot of the selection, so later taps do
        // not change it. The clicked view and addMode go along with the task.
        TaskExecutor.getExecutor()
                .execute(
                        new LoadSelectedMusicsTask(
                                this, new ArrayList(selectedSetList), addMode, view));
    }

    private void showLoading() {
        WaitDialogs.show(this, getString(R.string.common_loading));
    }

    public static void launchWithSets(Context context, List<MusicSet> list) {
        List<MusicSet> arrayList = new ArrayList<>();
        for (MusicSet musicSet : list) {
            // Sets with id 1 or lower are dropped, so e.g. ids 1, 5 and 7 leave 5 and 7.
            if (musicSet.getId() > 1) {
                arrayList.add(musicSet);
            }
        }
        if (arrayList.isEmpty()) {
            ToastUtil.show(context, R.string.playlist_is_empty);
            return;
        }
        // Drops any selection left over from an earlier launch.
        PreferenceUtil.get("ActivityPlaylistEdit_SetList_Selected", true);
        // The edit screen reads this list back in initView.
        PreferenceUtil.put("ActivityPlaylistEdit_SetList", arrayList);
        context.startActivity(new Intent(context, ActivityPlaylistEdit.class));
    }
}
