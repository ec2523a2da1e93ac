/*
 * Shows a lyrics guide overlay: a two-frame looping image sized to the player pager that closes on
 * any tap. The theme index from the arguments decides whether the content takes the full pager
 * height. Sizing runs through post, both on start and after a configuration change, and the frame
 * loop runs only between onResume and onPause.
 */
package app.ui.fragment;

import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;


import app.ui2.BaseMusicFragment;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import util.DensityUtils;
import util.LogUtils;
import util.ScreenUtils;

/**
 * 歌词指南
 */
public class LrcGuideFragment extends BaseMusicFragment {
    /**
     * Set to 1 when the arguments lack the key; it stays 0 when there are no arguments at all.
     */
    private int themeIndex;
    private AnimationDrawable frameAnimation;

    public static LrcGuideFragment newInstance(int themeIndex) {
        LrcGuideFragment fragment = new LrcGuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("themeIndex", themeIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lrc_gide;
    }

    /**
     * The content takes the pager's width. When not full screen, a top margin equal to the status
     * bar height plus 64 dp is set. Theme 1 keeps the full pager height; other themes subtract the
     * margin. Example: a 2000 px pager, a 72 px status bar and 64 dp = 192 px give a margin of 264
     * and a height of 1736. Any exception is logged and leaves the layout unchanged.
     */
    private void resetPosition(boolean isFullScreen) {
        try {
            if (LogUtils.DEBUG) {
                Log.e("devlog", "resetPosition:" + isFullScreen);
            }
            View parent = activity.findViewById(R.id.music_play_pager);
            int topMargin = 0;
            if (!isFullScreen) topMargin = ScreenUtils.getStatusBarHeight(activity) + DensityUtils.dp2px(activity, 64);
            FrameLayout currentView = rootView.findViewById(R.id.fragment_lrc_gide_content);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(parent.getWidth(), themeIndex == 1
                    ? parent.getHeight() : (parent.getHeight() - topMargin));
            params.topMargin = topMargin;
            currentView.setLayoutParams(params);
        } catch (Exception e) {
            LogUtils.error(getClass().getSimpleName(), e);
        }
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        BaseBundle bundle = getArguments();
        if (bundle != null)
            themeIndex = bundle.getInt("themeIndex", 1);

        // Posted so that sizing runs after the current pass; landscape counts as full screen.
        view.post(new Runnable() {
            @Override
            public void run() {
                resetPosition(ScreenUtils.isLandscape(activity));
            }
        });

        ImageView guideImage = (ImageView) view.findViewById(R.id.lrc_gide_image);
        Drawable firstFrame = activity.getResources().getDrawable(R.drawable.lrc_gide_1);
        Drawable secondFrame = activity.getResources().getDrawable(R.drawable.lrc_gide_2);

        frameAnimation = new AnimationDrawable();
        // The loop shows the second image for 800 ms, then the first for 400 ms, and repeats.
        frameAnimation.addFrame(secondFrame, 800);
        frameAnimation.addFrame(firstFrame, 400);
        frameAnimation.setOneShot(false);
        guideImage.setImageDrawable(frameAnimation);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back();
            }
        });
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new configuration, not the activity, supplies the orientation, and the post runs
        // sizing after the current pass.
        if (rootView != null) rootView.post(new Runnable() {
            @Override
            public void run() {
                resetPosition(ScreenUtils.isLandscape(newConfig));
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here and starting in onResume keeps the frame loop running only while the
        // fragment is resumed.
        if (frameAnimation != null) {
            frameAnimation.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (frameAnimation != null) {
            frameAnimation.start();
        }
    }
}
