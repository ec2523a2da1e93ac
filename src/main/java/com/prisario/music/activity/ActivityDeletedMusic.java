/*
 * Shows the music records kept as deleted and lets the user select some of them, then either
 * restore them or delete their source files. The list is loaded by loadDataInBackground for the
 * MusicSet built in initData, and onDataLoaded passes it to the adapter and shows or hides the
 * empty view. The adapter reports selection changes back through onSelectionCountChanged, which
 * keeps the toolbar title and the select-all icon in step. Both actions show the shared waiting
 * dialog, which is dismissed when the work ends and again in onDestroy.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.MusicSelectAdapter;
import adapter.SelectionListener;

import app.fileop.FileOperation.OperationCallback;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.config.DialogFactory;

import data.BackgroundTasks;
import data.EffectManager;

import dialog.Dialog2;
import dialog.DialogDismisser;

import app.ui.helper.EmptyStateHelper;

import java.util.ArrayList;
import java.util.List;

import operation.MusicOperationData;
import operation.MusicOperations;

import player.PlayerManager;

import loading.WaitDialogs;

import result.OperationResult;

import app.theme.TagThemeApplier;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import task.OperationManager;
import task.OperationTask;

import theme.ThemeConfig;
import app.theme.ThemeManager;

import util.ColorStates;
import util.DensityUtils;
import util.DrawableUtil;
import util.LogUtils;
import utils.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtils;

public class ActivityDeletedMusic extends BaseActivity implements SelectionListener, View.OnClickListener {

    private Toolbar toolbar;
    private ImageView selectAllView;
    private MusicRecyclerView recyclerView;
    private MusicSelectAdapter musicAdapter;
    private MusicSet musicSet;

    private EmptyStateHelper emptyLayout;

    /**
     * Shows the waiting dialog and hands the list to MusicOperations with two callbacks. The first
     * runs per finished task: for a successful task whose music has state 0, it stamps delete
     * state 2 and the current time and saves the music through EffectManager. The second runs once
     * at the end, dismisses the dialog, and notifies the player only when num is above zero.
     */
    private void deleteMusics(List<Music> musics) {
        showWaitingDialog();
        MusicOperations.execute(musics, new OperationCallback() {

            @Override
            public void onOperationEnd(Context context, OperationTask<? extends OperationResult> task, boolean result) {
                // Keeps the base OperationCallback behaviour before this screen's own handling.
                super.onOperationEnd(context, task, result);
                if (result) {
                    // The cast relies on every task started here carrying MusicOperationData.
                    Music music = ((MusicOperationData) task.getData()).getMusic();
                    if (LogUtils.DEBUG) {
                        Log.e("ActivityDeletedMusic", "doOperationOnEnd:" + music.getDisplayName());
                    }
                    // Music whose state is not 0 is left unchanged, even when its task succeeded.
                    if (music.getState() == 0) {
                        music.setDeleteState(2);
                        music.setDeleteTime(System.currentTimeMillis());
                        EffectManager.getInstance().updateMusic(music, false);
                    }
                }
            }
        }, new OperationManager.OperationEndListener() {

            @Override
            public void onResult(List<OperationTask<? extends OperationResult>> all, int num) {
                // Dismissed before num is checked, so the dialog also closes when num is 0.
                dismissWaitingDialog();
                if (num > 0) {
                    if (LogUtils.DEBUG) {
                        Log.e("ActivityDeletedMusic", "onResult:" + num);
                    }
                    PlayerManager.getInstance().notifyDataChanged();
                }
            }
        });
    }

    /**
     * The dismiss call is static, so it does not name this activity's dialog; the confirm dialog,
     * both actions and onDestroy all use it.
     */
    private void dismissWaitingDialog() {
        DialogDismisser.dismiss();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityDeletedMusic.class));
    }

    /**
     * Sets delete state 1 in memory on the calling thread, then saves the whole list on a
     * background task. The list is final because the background runnable captures it.
     */
    private void restoreMusics(final List<Music> musics) {
        showWaitingDialog();
        for (Music music : musics) {
            music.setDeleteState(1);
        }
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                EffectManager.getInstance().updateMusics(musics);
                // The toast, the player notice and the selection reset touch the UI, so they go
                // back to the main thread once the save is done.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaitingDialog();
                        ToastUtil.show(ActivityDeletedMusic.this, R.string.succeed);
                        PlayerManager.getInstance().notifyDataChanged();
                        resetSelection();
                    }
                });
            }
        });
    }

    /**
     * The delete runs only from the positive button. No listener is set for cancel, so cancelling
     * deletes nothing.
     */
    private void confirmDeleteSourceFiles(final ArrayList<Music> musics) {
        Dialog2.DialogParams params = DialogFactory.createDialogParams(this);
        params.title = getString(R.string.delete);
        params.message = getString(R.string.delete_musics);
        params.positiveText = getString(R.string.delete);
        params.negativeText = getString(R.string.cancel);
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs before deleteMusics, so this dismiss happens before deleteMusics opens the
                // waiting dialog.
                DialogDismisser.dismiss();
                deleteMusics(musics);
            }
        };
        Dialog2.show(this, params);
    }

    private void showWaitingDialog() {
        WaitDialogs.show(this, getString(R.string.common_waiting));
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        // The unchecked cast relies on loadDataInBackground returning a List<Music>.
        List<Music> list = (List<Music>) result;
        musicAdapter.setData(list);
        // Decided from the adapter after setData. An empty list shows the empty view, and any rows
        // hide it.
        if (musicAdapter.getItemCount() == 0) {
            emptyLayout.showEmpty();
        } else {
            emptyLayout.hideEmpty();
        }
    }

    @Override
    public void onSelectionCountChanged(int selectCount) {
        // Lit only when every row is selected and there is at least one row: 3 of 3 lights it, 2
        // of 3 does not, and 0 of 0 does not.
        selectAllView.setSelected(selectCount > 0 && selectCount == musicAdapter.getItemCount());
        // Picks the singular string for exactly one and the plural one otherwise, passing the
        // count as the format argument.
        toolbar.setTitle(selectCount == 1 ? getString(R.string.select_music, selectCount) : getString(R.string.select_musics, selectCount));
    }

    @Override
    public void reloadData() {
        loadData();
    }

    @Override
    public void onPlaylistChanged() {
        // Any playlist change reloads the whole deleted list.
        reloadData();
    }

    /**
     * Clears the icon directly as well, because the adapter clear is not shown to reset it.
     */
    public void resetSelection() {
        selectAllView.setSelected(false);
        musicAdapter.clearSelection();
    }

    @Override
    public boolean applyThemeToView(ThemeConfig theme, Object tag, View child) {
        if ("selectAll".equals(tag)) {
            int start;
            int end;
            if (theme.getThemeColor() == theme.getPrimaryColor()) {
                start = theme.getStartColor();
                end = theme.getEndColor();
            } else {
                start = theme.getEndColor();
                end = theme.getPrimaryColor();
            }
            ColorStateList colorStateList = ColorStates.createSelected(start, end);
            ImageViewCompat.setImageTintList((ImageView) child, colorStateList);
            return true;
        } else if ("bottomButton".equals(tag)) {
            // A bottomButton that is not a TextView gets no styling, but true is still returned,
            // so the base class skips it too.
            if (child instanceof TextView) {
                // Rounds 4dp corners and a 1.5dp stroke to pixels for this view's screen density.
                int radius = DensityUtils.dp2px(child.getContext(), 4);
                int strokeWidth = DensityUtils.dp2px(child.getContext(), 1.5f);
                ViewUtils.setBackground(child, DrawableUtil.createRoundedStroke(radius, strokeWidth, theme.getPrimaryColor(), theme.getRippleColor()));
                ((TextView) child).setTextColor(theme.getTextColor());
            }
            return true;
        } else {
            return super.applyThemeToView(theme, tag, child);
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Inflated with no parent and then attached with explicit toolbar params, so it sits at
        // the end of the toolbar and is centred vertically.
        View view = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        ActionBar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(view, layoutParams);
        selectAllView = view.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Receives the musicSet made in initData.
        musicAdapter = new MusicSelectAdapter(recyclerView, getLayoutInflater(), musicSet, false);
        musicAdapter.setSelectionListener(this);
        recyclerView.setAdapter(musicAdapter);

        // Wraps the list together with the empty-layout stub, so onDataLoaded can switch between
        // them.
        emptyLayout = new EmptyStateHelper(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        emptyLayout.setEmptyText(getString(R.string.music_empty));

        findViewById(R.id.restore_deleted_music).setOnClickListener(this);
        findViewById(R.id.delete_source_file).setOnClickListener(this);
        // This must run last, after the adapter and emptyLayout exist, because onDataLoaded uses
        // both.
        reloadData();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deleted_music;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.restore_deleted_music:
                // A snapshot of the selection taken at click time. An empty selection only shows a
                // toast.
                ArrayList<Music> selectedMusics = new ArrayList<>(musicAdapter.getSelectedMusics());
                if (selectedMusics.isEmpty()) {
                    ToastUtil.show(ActivityDeletedMusic.this, R.string.select_musics_empty);
                    return;
                }
                restoreMusics(selectedMusics);
                break;
            case R.id.delete_source_file:
                ArrayList<Music> musics = new ArrayList<>(musicAdapter.getSelectedMusics());
                if (musics.isEmpty()) {
                    ToastUtil.show(ActivityDeletedMusic.this, R.string.select_musics_empty);
                    return;
                }
                // Delete source files
                confirmDeleteSourceFiles(musics);

                break;
            case R.id.main_info_selectall:
                // With no rows the tap is ignored, so the icon cannot show as selected over an
                // empty list.
                if (musicAdapter.getItemCount() == 0) {
                    return;
                }
                // Toggles the icon first and then uses its new state to select or clear all rows.
                v.setSelected(!v.isSelected());
                musicAdapter.selectAll(v.isSelected());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any waiting dialog still open when the screen goes away.
        dismissWaitingDialog();
        super.onDestroy();
    }

    @Override
    public void applyTheme(ThemeConfig theme) {
        super.applyTheme(theme);
        // Applies the divider styling to the list through its tag.
        ThemeManager.getInstance().applyWithTag(recyclerView, TagThemeApplier.instance, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // The adapter and the background query both use this set.
        musicSet = new MusicSet(-15);
        return super.initData(savedInstanceState);
    }

    @Override
    protected Object loadDataInBackground(Object param) {
        // Fetches the deleted music for musicSet, and onDataLoaded casts the result as a
        // List<Music>.
        return EffectManager.getInstance().getDeletedMusics(musicSet);
    }
}
