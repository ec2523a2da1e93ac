/*
 * Shows one music set's song list in the main container, with two control fragments in the banner
 * slots, under a sliding-up panel. The set comes from the launching intent and is resolved in
 * initView on first creation. Later screens are swapped into the same container through
 * showFragment. Whichever fragment is shown configures the shared floating button and index
 * locator when refreshFloatingState runs. Back first collapses the panel before leaving.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.SlidingPanelListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import fragment.BaseFragment;

import theme.ThemeConfig;

import app.ui2.BaseMusicFragment;

import app.ui.fragment.AlbumMusicFragment;
import app.ui.fragment.BottomControlFragment;
import app.ui.fragment.MainControlFragment2;

import app.config.ActivityUtil;
import util.InsetsUtil;
import app.config.MusicSetUtil;

import display.ItemSizeHelper;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

public class ActivityAlbumMusic extends BaseActivity {

    /**
     * These views are shared with the shown fragment and are bound in initView, so they are null
     * before it runs.
     */
    private CustomFloatingActionButton floatButton;
    private RecyclerLocationView locationView;
    private SlidingUpPanelLayout slidingPanel;

    /**
     * Sends the set only as a parcelable extra and sets no banner flag, so the banner ad stays
     * visible because initView reads that flag with a default of true.
     */
    public static void start(Context context, MusicSet musicSet) {
        Intent intent = new Intent(context, ActivityAlbumMusic.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        context.startActivity(intent);
    }

    /**
     * Same as start but also stores showBannerAd; passing false makes initView hide the banner ad
     * layout.
     */
    public static void startWithBannerAd(Context context, MusicSet musicSet, boolean showBannerAd) {
        Intent intent = new Intent(context, ActivityAlbumMusic.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        intent.putExtra("KEY_SHOW_BANNER_AD", showBannerAd);
        context.startActivity(intent);
    }

    /**
     * Resolves the set in priority order: a string payload parsed when extra_type is "music_set",
     * then the parcelable KEY_MUSIC_SET, then the all-songs set from MusicSetUtil. For example, an
     * intent built by start has no extra_type, so parsing is skipped and the parcelable is used.
     */
    private MusicSet getMusicSetFromIntent(Intent intent) {
        String extraType = intent.getStringExtra("extra_type");
        String extraData = intent.getStringExtra("extra_data");
        MusicSet musicSet = null;
        if ("music_set".equals(extraType)) {
            musicSet = MusicSetUtil.parseMusicSet(extraData);
        }
        if (musicSet == null) {
            musicSet = (MusicSet) intent.getParcelableExtra("KEY_MUSIC_SET");
        }
        if (musicSet == null) {
            musicSet = MusicSetUtil.createSongsSet(this);
        }
        return musicSet;
    }

    @Override
    protected int getThemeResId(ThemeConfig themeConfig) {
        return ItemSizeHelper.getThemeRes(this, themeConfig);
    }

    @Override
    public void showFragment(BaseFragment fragment, boolean shouldBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit, so going back plays the
        // reverse slide.
        transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        transaction.replace(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName());
        if (shouldBackStack) {
            transaction.addToBackStack(null);
        }
        // commitAllowingStateLoss lets this run even after the activity state was saved, at the
        // cost of the change possibly being lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void refreshFloatingState() {
        // Posting defers the lookup until after the current UI-thread work, so a fragment
        // committed just before is found. The cast requires the container to hold a
        // BaseMusicFragment or nothing; when it is empty the button gets a plain shuffle setup and
        // the locator stays hidden.
        floatButton.post(new Runnable() {
            @Override
            public void run() {
                BaseMusicFragment baseMusicFragment = (BaseMusicFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (baseMusicFragment != null) {
                    baseMusicFragment.resetFloatingViews(floatButton, locationView);
                } else {
                    floatButton.setupAsShuffleButton(null, null);
                    locationView.setAllowShown(false);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shortcut_launcher;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        InsetsUtil.applyInsets(view, R.id.main_fragment_container);
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new SlidingPanelListener(slidingPanel));
        floatButton = findViewById(R.id.main_float_button);
        // Both floating views start hidden until refreshFloatingState sets them up for the shown
        // fragment.
        floatButton.hide(false);
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        // This listener takes over the locator's click, so it forwards the click to the view's own
        // onClick first, then collapses the app bar when the album fragment is shown.
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationView.onClick(locationView);
                BaseMusicFragment baseMusicFragment = (BaseMusicFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (baseMusicFragment instanceof AlbumMusicFragment) {
                    ((AlbumMusicFragment) baseMusicFragment).collapseAppBar();
                }
            }
        });
        // Only on first creation: after recreation the fragment manager restores these three
        // fragments itself, and replacing them again would rebuild them and drop their state.
        if (savedInstanceState == null) {
            MusicSet musicSet = getMusicSetFromIntent(getIntent());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, AlbumMusicFragment.newInstance(musicSet), AlbumMusicFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner, MainControlFragment2.newInstance(), MainControlFragment2.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName())
                    .commit();
            ActivityUtil.applyFullScreen(this, true);
        }
        // The null check allows layouts that have no banner view.
        if (!getIntent().getBooleanExtra("KEY_SHOW_BANNER_AD", true)) {
            View bannerAdView = findViewById(R.id.main_adv_banner_layout);
            if (bannerAdView != null) {
                bannerAdView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only when collapseIfExpanded returns false does the normal back handling run.
        if (!slidingPanel.collapseIfExpanded()) {
            super.onBackPressed();
        }
    }
}
