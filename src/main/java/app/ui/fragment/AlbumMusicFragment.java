/*
 * Shows one music set as a page with a collapsing header above a child list fragment that holds
 * the songs. initView reads the set from the arguments and wires the toolbar, the header fade and
 * the cover art. It then puts a MusicListFragment in the child container and calls refresh, which
 * leads to reloadData. loadData asks EffectManager to load the set's music count, and onDataLoaded
 * reads the musicSet field to set titles, reload art and switch scrolling. Renames arriving
 * through onCustomEvent change that same musicSet object and both titles.
 */
package app.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.core.math.MathUtils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.MaskImageView;
import com.prisario.music.view.index.RecyclerLocationView;

import app.config.MusicSetUtil;
import app.config.ToolbarUtil;
import app.music.menu.MusicSetMenu;
import app.ui2.BaseMusicFragment;

import event.MusicSetChangedEvent;
import app.image.AlbumArtLoader;
import app.view.ViewShowUtils;
import data.EffectManager;
import util.ScreenUtils;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

public class AlbumMusicFragment extends BaseMusicFragment implements Toolbar.OnMenuItemClickListener {
    /**
     * The set shown by this page. It is read from the arguments in initMusicSet and renamed in
     * place by onCustomEvent, so every later title read sees the new name.
     */
    private MusicSet musicSet;
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private MaskImageView albumCover;

    /**
     * Stores the set under the same key that initMusicSet reads back.
     */
    public static AlbumMusicFragment newInstance(MusicSet musicSet) {
        AlbumMusicFragment fragment = new AlbumMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_MUSIC_SET", musicSet);
        fragment.setArguments(bundle);
        return fragment;
    }

    private AppBarLayout appBarLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_music;
    }

    private void initMusicSet() {
        Bundle bundle = getArguments();
        // With no arguments bundle at all, the page falls back to a set built by
        // MusicSetUtil.createSongsSet.
        musicSet = bundle != null ? bundle.getParcelable("KEY_MUSIC_SET")
                : MusicSetUtil.createSongsSet(activity);
    }

    @Override
    public void refresh() {
        reloadData();
    }

    @Override
    protected void initView(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        // The set must be read first because the toolbar title and the child list below both use
        // it.
        initMusicSet();
        toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setTitle(MusicSetUtil.getSetName(musicSet));
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        ToolbarUtil.setupToolbar(toolbar);
        toolbar.inflateMenu(R.menu.menu_fragment_album_music);
        toolbar.setOnMenuItemClickListener(this);

        coordinatorLayout = contentView.findViewById(R.id.coordinator_layout);
        collapsingToolbar =  contentView.findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setContentScrimColor(Color.TRANSPARENT);
        collapsingToolbar.setStatusBarScrimColor(Color.TRANSPARENT);
        albumCover = contentView.findViewById(R.id.musicset_album);
        albumCover.setMaskColor(0x33000000);
        appBarLayout = rootView.findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fades the cover by the share of the scroll range used, and fades the collapsing
                // header only near the end. Example: range 600 and toolbar height 112 give start
                // 56. At scroll 300 the cover alpha is 0.5 and progress is (600-300-56)/56,
                // clamped to 1. At scroll 516 progress is 0.5, and from 544 on it is 0. A range of
                // 0 yields fraction 0 instead of a division by zero.
                int scroll = Math.abs(verticalOffset);
                float fraction = appBarLayout.getTotalScrollRange() > 0 ? Math.abs(scroll) / (float) appBarLayout.getTotalScrollRange() : 0;
                albumCover.setAlpha(1 - fraction);
                float start = toolbar.getHeight() * 0.5f;
                float progress = MathUtils.clamp((appBarLayout.getTotalScrollRange() - scroll - start) / start, 0f, 1f);
                collapsingToolbar.setAlpha(progress);
            }
        });
        // Only these three set ids get a header 0.6 of the screen width high, with cover art. For
        // any other id the collapsing title is turned off, and onDataLoaded checks that flag
        // before reloading art.
        if (musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8) {
            AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            lp.height = (int) (ScreenUtils.getScreenWidth(activity) * 0.6f);
            collapsingToolbar.setLayoutParams(lp);
            AlbumArtLoader.loadAlbumArt(albumCover, musicSet, R.drawable.th_music_middle);
        } else {
            collapsingToolbar.setTitleEnabled(false);
        }
        // The child transaction runs only while the fragment has a host. replace keeps a single
        // list in the container, tagged by its class name.
        if (getHost() != null) {
            getChildFragmentManager().beginTransaction()
                            .replace(R.id.main_child_fragment_container,
                                    MusicListFragment.newInstance(musicSet), MusicListFragment.class.getSimpleName())
                            .commit();
        }
        refresh();
    }

    @Override
    protected Object loadData(Object param) {
        EffectManager.getInstance().loadMusicCount(musicSet);
        return musicSet;
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        // Art is reloaded only when the collapsing title is on and the activity is not destroyed.
        // The coordinator layout scrolls only when the set holds at least one song.
        if(collapsingToolbar.isTitleEnabled() && !activity.isDestroyed()) AlbumArtLoader.loadAlbumArt(albumCover, musicSet, R.drawable.th_music_middle);
        toolbar.setTitle(MusicSetUtil.getSetName(musicSet));
        collapsingToolbar.setTitle(toolbar.getTitle());
        ViewShowUtils.setScrollEnabled(coordinatorLayout, musicSet.getMusicCount() > 0);
    }

    @Override
    public void resetFloatingViews(final CustomFloatingActionButton button, final RecyclerLocationView locationView) {
        super.resetFloatingViews(button, locationView);
        // Posting defers the child lookup to the view's message queue. If a list child is found it
        // sets up the floating views; otherwise the button becomes a shuffle button with null
        // arguments.
        if (rootView != null)
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (getHost() != null) {
                        BaseMusicFragment fragment = (BaseMusicFragment) getChildFragmentManager()
                                .findFragmentById(R.id.main_child_fragment_container);
                        if (fragment != null) {
                            fragment.resetFloatingViews(button, locationView);
                        } else {
                            button.setupAsShuffleButton(null, null);
                        }
                    }
                }
            });
    }

    public void collapseAppBar(){
        // Collapses the header at once, without animation.
        appBarLayout.setExpanded(false, false);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each known menu id opens its own popup or screen; unknown ids do nothing, yet true is
        // still returned.
        switch (item.getItemId()) {
            case R.id.menu_more:
                new MusicSetMenu(activity, musicSet).show(toolbar);
                break;
            case R.id.menu_search:
                ActivitySearch.start(activity);
                break;
            case R.id.menu_queue:
                ActivityPlayQueue.start(activity, true);
                break;
        }
        return true;
    }

    @Override
    public void onCustomEvent(Object event) {
        super.onCustomEvent(event);
        if (event instanceof MusicSetChangedEvent) {
            MusicSetChangedEvent changedEvent = (MusicSetChangedEvent) event;
            MusicSet oldMusicSet = changedEvent.getOldMusicSet();
            MusicSet newMusicSet = changedEvent.getNewMusicSet();
            // The page reacts when its set equals either the old or the new set in the event. Only
            // the new name is copied into its own object, and then the toolbar and collapsing
            // titles are both refreshed.
            if (oldMusicSet.equals(musicSet) || newMusicSet.equals(musicSet)) {
                musicSet.setName(newMusicSet.getName());
                toolbar.setTitle(MusicSetUtil.getSetName(musicSet));
                collapsingToolbar.setTitle(toolbar.getTitle());
            }
        }
    }
}
