/*
 * Opens the app from launcher shortcuts or from start(), choosing what to do from the intent's
 * action. Shuffle and play actions start playback through PlayerManager and close the screen at
 * once. Search, recently added and music-set intents show a content fragment under the two control
 * fragments. initData runs one-time app setup when the shared AppContext is not yet initialized.
 * For a music set with an id above 1, loadDataInBackground answers with an existence check and
 * onDataLoaded closes the screen with a toast when the set is gone.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.SlidingPanelListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import app.ui2.BaseMusicFragment;

import util.AppContext;
import util.ToastUtil;

import fragment.BaseFragment;

import data.CollectionUtil;

import data.EffectManager;

import app.ui.fragment.AlbumMusicFragment;
import app.ui.fragment.BottomControlFragment;
import app.ui.fragment.MainControlFragment2;
import app.ui.fragment.SearchFragment;

import display.ItemSizeHelper;

import player.PlayerManager;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import startup.StartupManager;

import theme.ThemeConfig;
import app.theme.ThemeManager;

import app.config.ActivityUtil;
import util.InsetsUtil;
import app.config.MusicSetUtil;

public class ActivityShortcutLauncher extends BaseActivity {

    /**
     * Collapsed first by onBackPressed before normal back handling.
     */
    private SlidingUpPanelLayout slidingPanel;
    /**
     * Handed with locationView to the current content fragment in refreshFloatingState, which
     * configures both.
     */
    private CustomFloatingActionButton floatButton;
    private RecyclerLocationView locationView;

    /**
     * The extras are read back by the default branch of handleIntent; a type of "music_set" makes
     * data be parsed as a MusicSet, and any other type falls back to the recently added set.
     */
    public static void start(Context context, String type, String data) {
        Intent intent = new Intent(context, ActivityShortcutLauncher.class);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_data", data);
        context.startActivity(intent);
    }

    @Override
    protected void onDataLoaded(Object data, Object result) {
        // A false result for a MusicSet means the existence check in loadDataInBackground did not find
        // the set, so a toast is shown and the screen closes instead of showing it. super runs in
        // every case.
        if (data instanceof MusicSet
                && result instanceof Boolean && !(Boolean) result) {
            ToastUtil.show(this, R.string.playlist_not_exit);
            finish();
        }
        super.onDataLoaded(data, result);
    }

    @Override
    protected int getThemeResId(ThemeConfig theme) {
        return ItemSizeHelper.getThemeRes(this, theme);
    }

    /**
     * Replaces whatever is in the content container, tagged with the fragment's simple class name;
     * commitAllowingStateLoss lets this run from onNewIntent after state was saved without the
     * commit throwing.
     */
    @Override
    public void showFragment(BaseFragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack)
            transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void refreshFloatingState() {
        // Posted so the container lookup runs after this call returns, giving a fragment committed
        // just before a chance to be attached; with no fragment the button becomes a plain shuffle
        // button and the location view stays hidden.
        floatButton.post(new Runnable() {
            @Override
            public void run() {
                BaseMusicFragment fragment = (BaseMusicFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (fragment != null) {
                    fragment.resetFloatingViews(floatButton, locationView);
                } else {
                    floatButton.setupAsShuffleButton(null, null);
                    locationView.setAllowShown(false);
                }
            }
        });
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new SlidingPanelListener(slidingPanel));
        InsetsUtil.applyInsets(view, R.id.main_fragment_container);
        floatButton = findViewById(R.id.main_float_button);
        // Both floating views start hidden until refreshFloatingState at the end of this method
        // decides their state.
        floatButton.hide(false);
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        View adLayout = findViewById(R.id.main_adv_banner_layout);
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragments, and rerunning handleIntent would repeat shuffle or play.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.main_fragment_banner, MainControlFragment2.newInstance(), MainControlFragment2.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
            handleIntent(getIntent());
        }
        refreshFloatingState();
    }

    /**
     * Shuffle and play finish and return without showing a fragment; every other branch ends in
     * showFragment with replace, so a new intent swaps the content.
     */
    private void handleIntent(Intent intent) {
        BaseMusicFragment fragment = null;
        String action = intent.getAction();
        if ("com.prisario.music.ACTION_SHUFFLE".equals(action)) {
            PlayerManager.getInstance().shufflePlay(MusicSetUtil.createSongsSet(this), null);
            finish();
            return;
        } else if ("com.prisario.music.ACTION_PLAY".equals(action)) {
            PlayerManager.getInstance().play();
            finish();
            return;
        } else if ("com.prisario.music.ACTION_SEARCH".equals(action)) {
            fragment = SearchFragment.newInstance();
        } else if ("com.prisario.music.ACTION_RECENT_ADDED".equals(action)) {
            fragment = AlbumMusicFragment.newInstance(MusicSetUtil.createRecentAddSet(this));
        } else {
            String type = intent.getStringExtra("extra_type");
            String data = intent.getStringExtra("extra_data");
            MusicSet set = null;
            if ("music_set".equals(type)) {
                set = MusicSetUtil.parseMusicSet(data);
                // Sets with an id of 1 or below are shown without the existence check, so
                // onDataLoaded never closes the screen for them.
                if (set.getId() > 1) {
                    // Checks in the background that the set still exists; see onDataLoaded
                    loadDataWith(set);
                }
            }
            // Reached when extra_type is missing or is not "music_set", for example a plain launch
            // with no extras.
            if (set == null) {
                set = MusicSetUtil.createRecentAddSet(this);
            }
            fragment = AlbumMusicFragment.newInstance(set);
        }
        showFragment(fragment, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shortcut_launcher;
    }

    @Override
    public void onBackPressed() {
        if (slidingPanel.collapseIfExpanded()) {
            return;
        }
        super.onBackPressed();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance handles each new intent here directly, since initView does not run
        // again.
        handleIntent(intent);
    }


    @Override
    protected boolean initData(Bundle savedInstanceState) {
        String action = getIntent().getAction();
        if ("com.prisario.music.ACTION_SHUFFLE".equals(action)) {
            PlayerManager.getInstance().shufflePlay(MusicSetUtil.createSongsSet(this), null);
        } else if ("com.prisario.music.ACTION_PLAY".equals(action)) {
            PlayerManager.getInstance().play();
        } else {
            // The flag is set before setup runs, so any later screen checking it skips the theme,
            // startup and collection loading done here.
            if (!AppContext.getInstance().isInitialized()) {
                AppContext.getInstance().setInitialized(true);
                ThemeManager.getInstance().getCurrentTheme().applyTo(this);
                ActivityUtil.init(getApplicationContext());
                StartupManager.getInstance().start(this, true);
                CollectionUtil.getInstance().load();
            }
            return super.initData(savedInstanceState);
        }
        finish();
        return true;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }


    @Override
    protected Object loadDataInBackground(Object item) {
        if (item instanceof MusicSet) {
            return EffectManager.getInstance().isMusicSetExists((MusicSet) item);
        }
        return super.loadDataInBackground(item);
    }
}
