/*
 * Library screen: a toolbar with drawer, more, queue and search actions sits above a tab strip and
 * a ViewPager2 whose pages are fragments built from TabManager's tab list. The selected tab is
 * restored from PlayerPreferences after the first layout and saved again on pause as a tab id, not
 * a position. Actions that depend on the visible page (the more menu, floating views, the layout
 * manager refresh) find that page's fragment by the tag the adapter builds from the pager id and
 * the current position. The host's menu is refreshed when this fragment is shown or resumed inside
 * MainActivity.
 */
package app.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import java.util.List;

import app.config.ActivityUtil;
import app.config.PlayerPreferences;
import ui.recycler.FragmentTabPagerAdapter;
import app.ui2.BaseMusicFragment;

import tab.TabManager;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import util.DensityUtils;
import util.ListUtil;
import util.ScreenUtils;
import utils.StatusBarUtil;

public class LibraryFragment extends BaseMusicFragment implements TabLayout.OnTabSelectedListener, Toolbar.OnMenuItemClickListener {
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private ViewPager2 viewPager;
    private TabFragmentAdapter adapter;
    private List<TabManager.TabItem> tabs;
    private AppBarLayout appBarLayout;

    /**
     * Serves a fragment list that was built beforehand. createFragment returns the stored instance
     * at each index rather than a new one. fragments and titles must be index-aligned, which
     * initView ensures by deriving both from the same tabs list.
     */
    private class TabFragmentAdapter extends FragmentTabPagerAdapter {
        private List<BaseMusicFragment> fragments;
        private List<String> titles;

        public TabFragmentAdapter(Fragment fragment, List<BaseMusicFragment> fragments, List<String> titles) {
            super(fragment);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment createFragment(int i) {
            return this.fragments.get(i);
        }

        @Override
        public String getTabTitle(int i) {
            return this.titles.get(i);
        }

        @Override
        public int getItemCount() {
            return ListUtil.size(this.fragments);
        }
    }

    /**
     * Gives each tab a minimum width of screen width / 4.5, so about four and a half tabs fit
     * across. On a 1080 px screen that is 240 px. Assumes the TabLayout's first child is the strip
     * holding one ViewGroup per tab. Any TextView inside a tab is also centered and padded 8 dp at
     * its start and end.
     */
    private void adjustTabWidths(TabLayout tabLayout) {
        int minWidth = (int) (ScreenUtils.getScreenWidth(this.activity) / 4.5f);
        int padding = DensityUtils.dp2px(this.activity, 8.0f);
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        int childCount = tabStrip.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ViewGroup tabView = (ViewGroup) tabStrip.getChildAt(i);
            tabView.setMinimumWidth(minWidth);
            int tabChildCount = tabView.getChildCount();
            for (int j = 0; j < tabChildCount; j++) {
                View child = tabView.getChildAt(j);
                if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    textView.setMinWidth(minWidth);
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    textView.setPaddingRelative(padding, 0, padding, 0);
                }
            }
        }
    }

    /**
     * Finds the page fragment through the tag makeFragmentTag builds from the pager id and the
     * current item. Any exception during the lookup or the cast gives null, so every caller must
     * null-check.
     */
    private BaseMusicFragment currentTabFragment() {
        try {
            return (BaseMusicFragment) this.getChildFragmentManager().findFragmentByTag(
                    this.adapter.makeFragmentTag(this.viewPager.getId(), this.viewPager.getCurrentItem())
            );
        } catch (Exception unused) {
            return null;
        }
    }

    private void refreshBottomBar() {
        // Acts only when the host is MainActivity and this fragment is both visible and resumed,
        // so a hidden or paused instance does not rebuild the menu.
        if ((this.activity instanceof MainActivity) && !isHidden() && isResumed()) {
            ActivityUtil.refreshMenu(this.activity);
        }
    }

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        this.toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        this.toolbar.setTitle(R.string.library);
        this.toolbar.setNavigationIcon(R.drawable.vector_menu_left);
        // Opens the host's drawer, so this handler expects to be hosted by MainActivity.
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                ((MainActivity) LibraryFragment.this.activity).openDrawer();
            }
        });
        this.toolbar.inflateMenu(R.menu.menu_fragment_main);
        this.toolbar.setOnMenuItemClickListener(this);
        this.appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar_layout);

        // Tabs, fragments and titles all come from the same list, which keeps adapter positions,
        // titles and tab ids aligned.
        this.tabs = TabManager.getTabs();
        List<BaseMusicFragment> fragmentList = TabManager.createFragments(this.activity, this.tabs);
        List<String> titles = TabManager.getTitles(this.activity, this.tabs);
        this.adapter = new TabFragmentAdapter(this, fragmentList, titles);
        ViewPager2 viewPager = (ViewPager2) view.findViewById(R.id.view_pager);
        this.viewPager = viewPager;
        viewPager.setAdapter(this.adapter);

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        this.tabLayout = tabLayout;
        this.adapter.attachTabs(tabLayout, this.viewPager);
        this.tabLayout.addOnTabSelectedListener(this);

        // Runs after layout so the tab views exist when their widths are adjusted. The saved tab
        // is selected without animation. onTabSelected is then called directly, so the first tab
        // gets the page notification and guide check even when setCurrentItem changed nothing, for
        // example when the index is already 0.
        this.viewPager.post(new Runnable() {
            @Override
            public void run() {
                adjustTabWidths(tabLayout);
                int savedTabId = PlayerPreferences.getInstance().getTabId();
                int index = TabManager.indexOfTabId(tabs, savedTabId);
                viewPager.setCurrentItem(index, false);
                onTabSelected(tabLayout.getTabAt(viewPager.getCurrentItem()));
            }
        });
    }

    /**
     * The lookup and forwarding are posted to the pager's queue so they run after pending pager
     * work. Failures are printed and ignored.
     */
    @Override
    public void resetFloatingViews(final CustomFloatingActionButton customFloatingActionButton, final RecyclerLocationView recyclerLocationView) {
        super.resetFloatingViews(customFloatingActionButton, recyclerLocationView);
        if (this.viewPager != null) {
            this.viewPager.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        BaseMusicFragment tabFragment = LibraryFragment.this.currentTabFragment();
                        if (tabFragment != null) {
                            tabFragment.resetFloatingViews(customFloatingActionButton, recyclerLocationView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        TabLayout tabLayout = this.tabLayout;
        if (tabLayout != null) {
            // After a configuration change, the already-selected tab is selected again once the
            // new layout has run. Errors, such as a null tab, are printed and ignored.
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).select();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener added in initView so the destroyed view no longer calls back into
        // this fragment.
        this.tabLayout.removeOnTabSelectedListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        refreshBottomBar();
    }


    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Every branch returns true, so each click is consumed, including unknown item ids.
        switch (menuItem.getItemId()) {
            case R.id.menu_more:
                // The anchor is the toolbar's own view for the item. When it is null, the click is
                // consumed without showing a menu.
                View anchor = this.toolbar.findViewById(menuItem.getItemId());
                if (anchor == null) {
                    return true;
                }
                BaseMusicFragment tabFragment = this.currentTabFragment();
                if (tabFragment != null) {
                    tabFragment.showMoreMenu(anchor);
                }
                return true;
            case R.id.menu_queue:
                ActivityPlayQueue.start(this.activity, true);
                return true;
            case R.id.menu_search:
                ActivitySearch.start(this.activity);
                return true;
            default:
                return true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The tab id is saved rather than the position, so the restore in initView goes through
        // indexOfTabId against the current tab list.
        int position = this.viewPager.getCurrentItem();
        if (this.tabs != null) {
            PlayerPreferences.getInstance().setTabId(TabManager.getTabId(this.tabs, position));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshBottomBar();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        this.activity.notifyPageChanged();
        // For the tab whose id is 5, the guide flag is cleared before the guide is shown, so the
        // guide appears at most once.
        if (TabManager.getTabId(this.tabs, tab.getPosition()) == 5 && PlayerPreferences.getInstance().isGuide()) {
            PlayerPreferences.getInstance().setGuide(false);
            ((MainActivity) this.activity).showTabGuide();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    public void expandAppBar() {
        // Expands the app bar without animation.
        if (this.appBarLayout != null)
            this.appBarLayout.setExpanded(true, false);
    }

    public void notifyCurrentTab() {
        BaseMusicFragment tabFragment = this.currentTabFragment();
        // Only MusicSetListFragment pages have a layout manager to refresh; other page types are
        // left alone.
        if (tabFragment instanceof MusicSetListFragment) {
            ((MusicSetListFragment) tabFragment).updateLayoutManager();
        }
    }
}
