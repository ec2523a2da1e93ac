/*
 * Hosts the library page, the side drawer and the two control fragments. It also handles app-wide
 * setup, the resume-play question, page switching and back navigation. Setup in prepare runs
 * behind the permission check, only while AppContext is not yet marked initialized, and is retried
 * from the permission result. Page swaps go through showFragment, which always re-evaluates the
 * floating shuffle button and location view against the new page. Back closes the drawer first,
 * then the panel, then the back stack, and only then sends the app to the background.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.SlidingPanelListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import app.config.ActivityUtil;
import app.config.PlayerPreferences;
import app.dialog.ResumePlayDialog;
import app.dialog.ThemeSelectDialog;
import app.theme.ThemeManager;
import app.ui.fragment.BottomControlFragment;
import app.ui.fragment.GuideFragment;
import app.ui.fragment.LibraryFragment;
import app.ui.fragment.MainControlFragment2;
import app.ui.fragment.SlidingMenuFragment;
import app.ui2.BaseMusicFragment;
import app.wall.AppWallManager;
import data.CollectionUtil;
import fragment.BaseFragment;
import player.PlayerManager;
import startup.StartupManager;
import util.AppContext;
import util.InsetsUtil;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * The launcher: a drawer (SlidingMenuFragment) around the library frame of
 * ActivityShortcutLauncher (content container, sliding control panel, floating shuffle button).
 */
public class MainActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    private SlidingUpPanelLayout slidingPanel;
    private CustomFloatingActionButton floatButton;
    private RecyclerLocationView locationView;
    // the resume question is asked once, when the restored queue is known
    private boolean resumeAsked;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        // the left edge opens the drawer
        return false;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // prepare runs only if the check passes; otherwise the retry happens in
        // onRequestPermissionsResult.
        ActivityUtil.checkPermissionAndRun(this, true, this::prepare);
        return super.initData(savedInstanceState);
    }

    /** One-time app setup, once the audio permission is granted. */
    private void prepare() {
        // The flag is set before the steps run, so a second call, from initData and then from the
        // permission result, does nothing.
        if (!AppContext.getInstance().isInitialized()) {
            AppContext.getInstance().setInitialized(true);
            ThemeManager.getInstance().getCurrentTheme().applyTo(this);
            ActivityUtil.init(getApplicationContext());
            StartupManager.getInstance().start(this, true);
            CollectionUtil.getInstance().load();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After a grant, the page already on screen was built without permission, so it is asked
        // to refresh.
        ActivityUtil.checkPermissionAndRun(this, false, () -> {
            prepare();
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
            if (fragment instanceof BaseFragment) {
                ((BaseFragment<?>) fragment).refresh();
            }
        });
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // assigned before the drawer fragment is committed: it asks for the drawer in initView
        drawerLayout = findViewById(R.id.main_drawer_layout);
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new SlidingPanelListener(slidingPanel));
        InsetsUtil.applyInsets(view, R.id.main_fragment_container);
        floatButton = findViewById(R.id.main_float_button);
        // Stays hidden until refreshFloatingState lets the current page set it up.
        floatButton.hide(false);
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        View adLayout = findViewById(R.id.main_adv_banner_layout);
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
        // Only on a fresh start: after recreation the fragment manager restores the four fragments
        // itself, and replacing them would throw away their restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, LibraryFragment.newInstance(), LibraryFragment.class.getSimpleName())
                    .replace(R.id.main_menu_container, new SlidingMenuFragment(), SlidingMenuFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner, MainControlFragment2.newInstance(), MainControlFragment2.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
            PlayerPreferences.getInstance().setMenuIndex(0);
            // The theme dialog is one-time. Its flag is cleared before the dialog is shown, so it
            // never appears twice.
            if (PlayerPreferences.getInstance().isThemeDialog()) {
                PlayerPreferences.getInstance().setThemeDialog(false);
                new ThemeSelectDialog().show(getSupportFragmentManager(), null);
            }
        }
        // A recreated activity does not ask again. A fresh one asks as soon as the player reports
        // a restored queue, either here or in onMusicChanged.
        resumeAsked = savedInstanceState != null;
        askResume();
        refreshFloatingState();
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // The restored queue may only become known after initView, so each song change retries
        // until the single question has been asked.
        askResume();
    }

    /** A restored song that is not playing: asks to resume it, while resume_play_dialog is on. */
    private void askResume() {
        PlayerManager player = PlayerManager.getInstance();
        // resumeAsked is set as soon as the player is restored, even when no dialog follows. An
        // empty queue, a playing song or the preference being off therefore all end the question
        // for this activity.
        if (!resumeAsked && player.isRestored()) {
            resumeAsked = true;
            if (player.getQueueSize() > 0 && !player.isPlaying() && PlayerPreferences.getInstance().getBoolean("resume_play_dialog", true)) {
                ResumePlayDialog.newInstance().show(getSupportFragmentManager(), null);
            }
        }
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /** The tab guide as an overlay; GuideFragment.back() pops it. */
    public void showTabGuide() {
        // Added rather than replaced, so the page beneath stays. Being on the back stack, it is
        // removed by back or by GuideFragment.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .add(R.id.main_guide_container, new GuideFragment(), GuideFragment.class.getSimpleName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /** The library came back empty: show the app bar so the empty view and rescan are visible. */
    public void onMusicListEmpty() {
        LibraryFragment library = findLibraryFragment();
        if (library != null) {
            library.expandAppBar();
        }
        refreshFloatingState();
    }

    /** Re-applies the settings (grid/list, shuffle button) to the visible page. */
    public void refresh() {
        LibraryFragment library = findLibraryFragment();
        if (library != null) {
            library.notifyCurrentTab();
        }
        refreshFloatingState();
    }

    private LibraryFragment findLibraryFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        return fragment instanceof LibraryFragment ? (LibraryFragment) fragment : null;
    }

    /**
     * Replaces the main page and tags it with its class name. commitAllowingStateLoss allows this
     * after onSaveInstanceState, but then the change may be lost if the state is restored.
     */
    public void showFragment(BaseFragment fragment, boolean addToBackStack, boolean animate) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        }
        transaction.replace(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
        refreshFloatingState();
    }

    @Override
    public void showFragment(BaseFragment fragment, boolean addToBackStack) {
        showFragment(fragment, addToBackStack, true);
    }

    @Override
    public void refreshFloatingState() {
        if (floatButton == null) {
            return;
        }
        // The lookup is deferred with post because a just-committed transaction is applied later
        // on the main thread. The check then looks at the page that is in the container by then.
        floatButton.post(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                // A music page sets up the shuffle button and location index itself. Any other
                // page gets a plain shuffle button with null arguments and no location view.
                if (fragment instanceof BaseMusicFragment) {
                    ((BaseMusicFragment) fragment).resetFloatingViews(floatButton, locationView);
                } else {
                    floatButton.setupAsShuffleButton(null, null);
                    locationView.setAllowShown(false);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back works in this order: drawer, expanded panel, back stack, and then the task goes to
        // the background instead of finishing.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
            return;
        }
        if (slidingPanel.collapseIfExpanded()) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            return;
        }
        // moveTaskToBack(true) is passed as a callback to AppWallManager and keeps the activity
        // alive rather than finishing it.
        AppWallManager.getInstance().showGiftOrRun(this, () -> moveTaskToBack(true));
    }
}
