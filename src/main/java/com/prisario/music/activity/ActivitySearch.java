/*
 * Shows the search screen: a search fragment in the main container and two playback control
 * fragments in the banner slots of a sliding-up panel. The fragments are added only on a fresh
 * start, and back collapses the panel before leaving.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.panel.SlidingPanelListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import theme.ThemeConfig;

import app.ui.fragment.BottomControlFragment;
import app.ui.fragment.MainControlFragment2;
import app.ui.fragment.SearchFragment;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import display.ItemSizeHelper;

public class ActivitySearch extends BaseActivity {
    private SlidingUpPanelLayout slidingPanel;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivitySearch.class));
    }

    @Override
    protected int getThemeResId(ThemeConfig themeConfig) {
        return ItemSizeHelper.getThemeRes(this, themeConfig);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        // The listener is given the same panel it is attached to.
        slidingPanel.addPanelSlideListener(
                new SlidingPanelListener(slidingPanel));
        // After recreation the fragment manager restores the fragments it held, so new ones are
        // made only when there is no saved state. Each is tagged with its class's simple name.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(
                            R.id.main_fragment_container,
                            SearchFragment.newInstance(),
                            SearchFragment.class.getSimpleName())
                    .replace(
                            R.id.main_fragment_banner,
                            MainControlFragment2.newInstance(),
                            MainControlFragment2.class.getSimpleName())
                    .replace(
                            R.id.main_fragment_banner_2,
                            BottomControlFragment.newInstance(),
                            BottomControlFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded panel. It reaches the default handling only when the
        // panel is collapsed.
        if (slidingPanel.collapseIfExpanded()) {
            return;
        }
        super.onBackPressed();
    }
}
