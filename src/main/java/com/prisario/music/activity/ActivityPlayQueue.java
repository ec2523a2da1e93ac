/*
 * Hosts the play-queue fragment inside a sliding-up panel and can add a collapsed player banner
 * with two control fragments. The showBottomBar flag, read from the intent in initData, decides
 * whether the banner fragments are added, how tall the collapsed panel is and whether a top inset
 * is applied. Fragments are added only on a fresh start, and after that the fragment manager
 * restores them.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.panel.SlidingPanelListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import display.ItemSizeHelper;

import app.ui.fragment.BottomControlFragment;
import app.ui.fragment.MainControlFragment2;
import app.ui.fragment.QueueFragment;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import theme.ThemeConfig;

public class ActivityPlayQueue extends BaseActivity {
    private boolean showBottomBar;

    private SlidingUpPanelLayout slidingPanel;



    /**
     * The flag is read back by initData; when it is false, no banner fragments are added and the
     * panel height is zero.
     */
    public static void start(Context context, boolean showBottomBar) {
        Intent intent = new Intent(context, ActivityPlayQueue.class);
        intent.putExtra("KEY_SHOW_BOTTOM", showBottomBar);
        context.startActivity(intent);
    }

    @Override
    protected int getTopInset(ThemeConfig themeConfig) {
        // A top inset is applied only when the banner is shown; otherwise it is 0.
        return showBottomBar ? ItemSizeHelper.getTopInset(this, themeConfig) : 0;
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new SlidingPanelListener(slidingPanel));
        // A null bundle means a first launch, so the fragments are created here; on recreation the
        // fragment manager brings them back itself.
        if (bundle == null) {
            FragmentTransaction queueTransaction = getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, QueueFragment.newInstance(), QueueFragment.class.getSimpleName());

            if (showBottomBar) {
                slidingPanel.setPanelHeight((int) getResources().getDimension(R.dimen.main_control_banner_height));
                queueTransaction.replace(R.id.main_fragment_banner, MainControlFragment2.newInstance(), MainControlFragment2.class.getSimpleName())
                        .replace(R.id.main_fragment_banner_2, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName());
            } else {
                slidingPanel.setPanelHeight(0);
            }
            queueTransaction.commit();
        } else {
            // The restored fragments keep their places, but the panel height is not restored.
            slidingPanel.setPanelHeight(showBottomBar ? (int) getResources().getDimension(R.dimen.main_control_banner_height) : 0);
        }
    }



    @Override
    protected int getLayoutId() {
        return R.layout.activity_play_queue;
    }

    @Override
    public void onBackPressed() {
        // An expanded panel is collapsed instead of leaving the screen; back closes the activity
        // only when nothing was collapsed.
        if (slidingPanel.collapseIfExpanded()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected boolean initData(Bundle bundle) {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extra or missing intent leaves showBottomBar false.
            showBottomBar = intent.getBooleanExtra("KEY_SHOW_BOTTOM", false);
        }
        return super.initData(bundle);
    }
}
