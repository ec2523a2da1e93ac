/*
 * Hosts the three effect pages behind a toolbar switch that turns the equalizer on or off through
 * EqualizerManager. The optional "effectGroup" extra set by open decides the title. When that
 * group's id is positive, it also makes onPause write the current effect state back into that user
 * group and post an ALL_CHANGED EffectGroupEvent. The switch and EventBus form a loop: user
 * toggles go to EqualizerManager, and enabled-changed events set the switch back while the
 * updating flag stops the listener from calling the manager again. The last selected tab is kept
 * in PlayerPreferences and restored on the next open.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.EffectGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.config.PlayerPreferences;
import app.config.ToolbarUtil;
import app.equalizer.EqualizerManager;
import app.ui.fragment.EqualizerFragment;
import app.ui.fragment.EqualizerToneFragment;
import app.ui.fragment.LimitFragment;

import data.EffectManager;

import event.EffectGroupEvent;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import utils.StatusBarUtil;

/**
 * Equalizer screen: a master switch in the toolbar and three pages (equalizer, tone, limit) in a
 * classic ViewPager, so pages can stop it intercepting while a dial is dragged.
 */
public class ActivityEqualizer extends BaseActivity {
    /**
     * Indexed by page position; its length matches pages and the three branches of getItem.
     */
    private static final int[] PAGE_TITLES = {R.string.equalizer, R.string.equalizer_tab_tone, R.string.equalizer_tab_limit};

    private ViewPager viewPager;
    /**
     * Filled by instantiateItem as the pager creates or restores each fragment, so entries stay
     * null until then.
     */
    private final Fragment[] pages = new Fragment[3];
    private SwitchCompat enableSwitch;
    /**
     * True only while onEffectGroupChanged sets the switch from code; it suppresses the listener's
     * call back into EqualizerManager.
     */
    private boolean updating;

    public static void open(Context context, EffectGroup group) {
        Intent intent = new Intent(context, ActivityEqualizer.class);
        // The group may be null; both initView and onPause handle a missing group.
        intent.putExtra("effectGroup", group);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public Fragment getPageFragment(int index) {
        // Returns null for out-of-range indexes and for pages not yet instantiated.
        return index >= 0 && index < pages.length ? pages[index] : null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_g1_equalizer;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        EffectGroup group = getIntent().getParcelableExtra("effectGroup");
        // The title falls back in this order: the group's name, then its title resource, then the
        // plain equalizer title. The plain title is also used when no group was passed.
        if (group == null) {
            toolbar.setTitle(R.string.equalizer);
        } else if (!TextUtils.isEmpty(group.getName())) {
            toolbar.setTitle(group.getName());
        } else if (group.getTitleRes() != 0) {
            toolbar.setTitle(group.getTitleRes());
        } else {
            toolbar.setTitle(R.string.equalizer);
        }
        MenuItem switchItem = toolbar.getMenu().add(R.string.equalizer);
        switchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        enableSwitch = new SwitchCompat(this);
        // The switch becomes the menu item's action view, so the toolbar shows the switch in place
        // of the item's text.
        switchItem.setActionView(enableSwitch);
        // Set before the listener is attached, so this initial state is not passed to setEnabled.
        enableSwitch.setChecked(EqualizerManager.getInstance().isEnabled());
        enableSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (!updating) {
                EqualizerManager.getInstance().setEnabled(checked, true);
            }
        });
        ToolbarUtil.setupToolbar(toolbar);

        viewPager = view.findViewById(R.id.g1_equalizer_pager);
        // A limit of 2 keeps all three pages alive from any position. From page 0, pages 1 and 2
        // are both retained, so entries in pages stay set while the user swipes.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new PageAdapter());
        TabLayout tabLayout = view.findViewById(R.id.g1_equalizer_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // A stored tab outside 0..2 is ignored, and the pager stays on the first page.
        int tab = PlayerPreferences.getInstance().getEqLastTab();
        if (tab >= 0 && tab < pages.length) {
            viewPager.setCurrentItem(tab, false);
        }
        // The listener is added after the restoring setCurrentItem, so the restore does not store
        // the tab again.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                PlayerPreferences.getInstance().setEqLastTab(position);
            }
        });
        EventBus.getDefault().register(this);
    }

    /** Changes made while a user group is edited are stored back into that group. */
    @Override
    protected void onPause() {
        super.onPause();
        // The user group's id and name are copied, and everything else comes from the manager's
        // current state, so the saved snapshot carries that group's identity.
        EffectGroup group = getIntent().getParcelableExtra("effectGroup");
        // A null extra or a built-in group (id 0 or less) is never saved.
        if (group != null && group.getId() > 0) {
            EffectGroup edited = EqualizerManager.getInstance().createEffectGroup();
            edited.setId(group.getId());
            edited.setName(group.getName());
            EffectManager.getInstance().saveEffectGroup(edited);
            // ALL_CHANGED makes ActivityEffectGroup reload its whole list.
            EventBus.getDefault().post(new EffectGroupEvent(EffectGroupEvent.ALL_CHANGED));
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEffectGroupChanged(EffectGroupEvent event) {
        if (event.isEnabledChanged()) {
            // The flag brackets setChecked because CompoundButton fires its change listener when
            // setChecked actually changes the state.
            updating = true;
            enableSwitch.setChecked(EqualizerManager.getInstance().isEnabled());
            updating = false;
        }
    }

    private class PageAdapter extends FragmentPagerAdapter {
        PageAdapter() {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed;
            // offscreen pages are held at the started state.
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return EqualizerFragment.newInstance();
            } else if (position == 1) {
                return EqualizerToneFragment.newInstance();
            }
            return LimitFragment.newInstance();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super either creates a fragment through getItem or returns one the FragmentManager
            // already holds after recreation. Recording it here rather than in getItem keeps pages
            // pointing at the fragments actually shown.
            Object fragment = super.instantiateItem(container, position);
            pages[position] = (Fragment) fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(PAGE_TITLES[position]);
        }
    }
}
