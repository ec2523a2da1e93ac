/*
 * Sets up every screen in a fixed order in onCreate: theme before super.onCreate, then initData,
 * the optional transparent status bar, layout inflation, top-inset padding, initView, theming,
 * registration as a player listener and the swipe-back detector. Subclasses customise this through
 * small hook methods that default to no-ops or fixed values. The player listener added in onCreate
 * is removed in onDestroy. loadDataWith runs work on TaskExecutor and hands the result back on the
 * main thread. Every touch passes the swipe-back detector first, and a left-edge fling there
 * finishes the activity.
 */
package com.prisario.music.activity.base;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;

import com.prisario.base.activity.BActivity;
import com.prisario.music.entity.Music;

import app.config.RingtoneHelper;
import app.theme.ThemeManager;
import app.ui2.MusicEventListener;
import display.ItemSizeHelper;
import executor.TaskExecutor;
import fragment.BaseFragment;
import player.PlayerManager;
import skin.SkinListener;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import theme.ThemeConfig;

/**
 * Base of the app's screens: themed window, player callbacks, background loading and an optional
 * swipe-back gesture.
 */
public abstract class BaseActivity extends BActivity implements MusicEventListener, SkinListener {

    /**
     * The first child of the content frame, which is the root of the inflated layout, or the frame
     * itself when it has no child. It stays null when initData stops the setup early.
     */
    protected View rootView;
    /**
     * Kept up to date by onConfigurationChanged, so onLayoutModeChanged fires only when the
     * orientation really flips.
     */
    protected boolean landscape;
    /**
     * Null when isSwipeBackEnabled returns false or setup stopped early; dispatchTouchEvent then
     * skips the gesture check.
     */
    private GestureDetector swipeBackDetector;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeConfig theme = ThemeManager.getInstance().getCurrentTheme();
        // The theme must be set before super.onCreate and setContentView so that inflated views
        // pick up its attributes.
        setTheme(getThemeResId(theme));
        super.onCreate(savedInstanceState);
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (initData(savedInstanceState)) {
            // Skips all view work and the listener registration. onDestroy still calls
            // removeListener.
            return;
        }
        if (isStatusBarTransparent()) {
            setTransparentStatusBar();
        }
        setContentView(getLayoutId());
        ViewGroup content = findViewById(android.R.id.content);
        rootView = content.getChildCount() > 0 ? content.getChildAt(0) : content;
        int top = getTopInset(theme);
        // The inset adds to the layout's own top padding. For example, 16 px of padding with an
        // inset of 48 gives 64.
        if (top > 0) {
            rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop() + top,
                    rootView.getPaddingRight(), rootView.getPaddingBottom());
        }
        initView(rootView, savedInstanceState);
        // The no-argument form applies the current theme to the window. The next call also themes
        // rootView and runs subclass overrides, which can now use anything initView built.
        applyTheme();
        applyTheme(theme);
        // Registered only after the views exist, so player callbacks always find rootView set.
        PlayerManager.getInstance().addListener(this);
        if (isSwipeBackEnabled()) {
            swipeBackDetector = new GestureDetector(this, new SwipeBackListener());
        }
    }

    private void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Before Lollipop only a translucent status bar flag is used, and below KitKat nothing
            // changes.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Runs before setContentView. Returns true when the activity is already handled (finishing),
     * which stops the setup.
     */
    protected boolean initData(Bundle savedInstanceState) {
        return false;
    }

    protected void initView(View rootView, Bundle savedInstanceState) {
    }

    protected int getThemeResId(ThemeConfig theme) {
        return ItemSizeHelper.getThemeRes(this, theme);
    }

    protected int getTopInset(ThemeConfig theme) {
        return 0;
    }

    protected boolean isSwipeBackEnabled() {
        return true;
    }

    protected boolean isStatusBarTransparent() {
        return false;
    }

    protected void onLayoutModeChanged(boolean landscape) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean nowLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Configuration changes that keep the same orientation produce no callback.
        if (nowLandscape != landscape) {
            landscape = nowLandscape;
            onLayoutModeChanged(landscape);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RingtoneHelper.resumePendingRingtone();
    }

    @Override
    protected void onDestroy() {
        PlayerManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event first. When it reports a handled fling, the event is
        // consumed and child views never get it.
        if (swipeBackDetector != null && swipeBackDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Window background and system bars from the current theme.
     */
    protected void applyTheme() {
        ThemeManager.getInstance().getCurrentTheme().applyTo(this);
    }

    @Override
    public void applyTheme(ThemeConfig theme) {
        theme.applyTo(this);
        ThemeManager.getInstance().applyTheme(rootView, theme, this);
    }

    @Override
    public boolean applyThemeToView(ThemeConfig theme, Object tag, View view) {
        return false;
    }

    @Override
    public void onMusicChanged(Music music) {
    }

    @Override
    public void onPlayStateChanged() {
    }

    @Override
    public void onProgressChanged(int progress) {
    }

    @Override
    public void onPlayingChanged(boolean playing) {
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void onCustomEvent(Object event) {
    }

    protected Object loadDataInBackground(Object param) {
        return null;
    }

    protected void onDataLoaded(Object param, Object result) {
    }

    /**
     * loadDataInBackground on a worker thread, then onDataLoaded on the main thread unless the
     * activity is gone.
     */
    protected void loadDataWith(final Object param) {
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loadDataInBackground(param);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Results that arrive after the activity finished or was destroyed are
                        // dropped. isDestroyed exists only from API 17, so older devices rely on
                        // isFinishing alone.
                        if (!isFinishing() && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                            onDataLoaded(param, result);
                        }
                    }
                });
            }
        });
    }

    protected void loadData() {
        loadDataWith(null);
    }

    public void reloadData() {
        loadData();
    }

    public void showFragment(BaseFragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The tag is the simple class name, so two fragments of the same class share a tag and a
        // back-stack name.
        String tag = fragment.getClass().getSimpleName();
        transaction.replace(R.id.main_fragment_container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // This commit does not throw when called after onSaveInstanceState, but such a change can
        // be lost when state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Hosts with a floating shuffle button re-check it for the shown fragment.
     */
    public void refreshFloatingState() {
    }

    public void notifyFragmentShown() {
        refreshFloatingState();
    }

    public void notifyPageChanged() {
        refreshFloatingState();
    }

    public void hideLoading() {
    }

    /**
     * onCustomEvent(event) to every player listener.
     */
    public void postEvent(Object event) {
        PlayerManager.getInstance().postEvent(event);
    }

    private class SwipeBackListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Null events count as no swipe.
            if (e1 == null || e2 == null) {
                return false;
            }
            float density = getResources().getDisplayMetrics().density;
            float dx = e2.getX() - e1.getX();
            float dy = Math.abs(e2.getY() - e1.getY());
            boolean fromEdge = e1.getX() < 24 * density;
            // Thresholds scale with density. At density 2 the touch must start within 48 px of the
            // left edge, move more than 200 px to the right, cover more than twice its vertical
            // drift, and fling faster than 1000 px/s. For example, a move from 30 to 330 px with
            // 50 px of drift at 1500 px/s finishes the activity.
            if (fromEdge && dx > 100 * density && dx > dy * 2 && velocityX > 1000) {
                finish();
                return true;
            }
            return false;
        }
    }
}
