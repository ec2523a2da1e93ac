/*
 * Keeps two controls inside the panel in step with it. While the panel slides they cross-fade;
 * when it settles the other one is made invisible, and the collapsed bar takes clicks only while
 * collapsed. The views are looked up by id on every call.
 */
package com.prisario.music.view.panel;

import android.view.View;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Cross-fades the collapsed control bar (main_fragment_banner) and the full controls
 * (main_fragment_banner_2) as the panel slides.
 */
public class SlidingPanelListener implements SlidingUpPanelLayout.OnPanelSlideListener {

    private final SlidingUpPanelLayout panelLayout;

    public SlidingPanelListener(SlidingUpPanelLayout panelLayout) {
        this.panelLayout = panelLayout;
        // Applies the end state once at creation, so the controls match a panel that is already
        // expanded or collapsed.
        onPanelStateChanged(null, panelLayout.isPanelExpanded() ? STATE_EXPANDED : STATE_COLLAPSED);
    }

    @Override
    public void onPanelSlide(View panel, float offset) {
        View banner = panelLayout.findViewById(R.id.main_fragment_banner);
        View banner2 = panelLayout.findViewById(R.id.main_fragment_banner_2);
        if (banner != null) {
            banner.setVisibility(View.VISIBLE);
            // The two alphas always sum to 1: offset 0.25 shows the bar at 0.75 and the full
            // controls at 0.25.
            banner.setAlpha(1f - offset);
        }
        if (banner2 != null) {
            banner2.setVisibility(View.VISIBLE);
            banner2.setAlpha(offset);
        }
    }

    @Override
    public void onPanelStateChanged(View panel, int state) {
        View banner = panelLayout.findViewById(R.id.main_fragment_banner);
        View banner2 = panelLayout.findViewById(R.id.main_fragment_banner_2);
        // STATE_DRAGGING changes nothing here; the slide callbacks cover it.
        if (state == STATE_COLLAPSED) {
            if (banner != null) {
                banner.setAlpha(1f);
                banner.setVisibility(View.VISIBLE);
                banner.setClickable(true);
            }
            if (banner2 != null)
                banner2.setVisibility(View.INVISIBLE);
        } else if (state == STATE_EXPANDED) {
            if (banner != null) {
                banner.setVisibility(View.INVISIBLE);
                banner.setClickable(false);
            }
            if (banner2 != null) {
                banner2.setAlpha(1f);
                banner2.setVisibility(View.VISIBLE);
            }
        }
    }
}
