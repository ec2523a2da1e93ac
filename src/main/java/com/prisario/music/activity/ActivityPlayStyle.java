/*
 * Lets the user swipe between previews of the now-playing layouts and save the one on screen. The
 * pager opens at the stored choice, since the pager position and the stored value use the same
 * index. The use button writes the current page back, returns RESULT_OK only when opened with
 * from_musicPlay and then closes the screen.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.viewpager.CircleIndicator;
import com.lb.library.AndroidUtil;

import app.config.PlayerPreferences;

import app.image.AlbumArtLoader;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import theme.ThemeConfig;

import util.DensityUtils;
import util.DrawableUtil;
import utils.StatusBarUtil;
import util.ViewUtils;

public class ActivityPlayStyle extends BaseActivity {
    private Toolbar toolbar;
    private boolean fromMusicPlay = false;

    public static void start(BaseActivity activity) {
        AndroidUtil.start(activity, ActivityPlayStyle.class);
    }

    @Override
    public boolean applyThemeToView(ThemeConfig themeConfig, Object tag, View view) {
        // The use button gets a selector built from the primary color and a fixed second color,
        // with 4dp rounded corners.
        if ("useButton".equals(tag)) {
            int radius = DensityUtils.dp2px(view.getContext(), 4.0f);
            ViewUtils.setBackground(view, DrawableUtil.createSelector(themeConfig.getPrimaryColor(), 872415231, radius));
            return true;
        }
        return super.applyThemeToView(themeConfig, tag, view);
    }



    @Override
    protected void initView(View view, Bundle bundle) {
        fromMusicPlay = getIntent().getBooleanExtra("from_musicPlay", false);
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);

        toolbar.setTitle(R.string.playback_interface_theme);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityPlayStyle.this.onBackPressed();
            }
        });
        // A zero inset keeps the title right next to the back icon.
        toolbar.setContentInsetStartWithNavigation(0);

        ViewPager pager = view.findViewById(R.id.view_pager);
        pager.setPageMargin(DensityUtils.dp2px(this, 12.0f));
        PlayStyleAdapter styleAdapter = new PlayStyleAdapter();
        pager.setAdapter(styleAdapter);
        // The stored index is used directly as the page, so 0 opens the first preview.
        pager.setCurrentItem(PlayerPreferences.getInstance().getMusicFragment());

        ((CircleIndicator) view.findViewById(R.id.indicator)).setViewPager(pager);
        view.findViewById(R.id.use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerPreferences.getInstance().setMusicFragment(pager.getCurrentItem());
                // A result is set only for callers that passed from_musicPlay; otherwise the
                // screen closes without setting one.
                if(fromMusicPlay) {
                    setResult(RESULT_OK);
                }
                AndroidUtil.end(ActivityPlayStyle.this);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_play_style;
    }


    /**
     * One page per drawable. Each page is a bare ImageView that also serves as its own key object,
     * which is why isViewFromObject compares references.
     */
    private class PlayStyleAdapter extends PagerAdapter {
        private final int[] styleDrawables = new int[]{R.drawable.nowplaying_1, R.drawable.nowplaying_2};

        private PlayStyleAdapter() {
        }

        @Override
        public int getCount() {
            return styleDrawables.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int pos) {
            ImageView imageView = new ImageView(viewGroup.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The preview drawable is loaded through the shared image loader and not set directly.
            AlbumArtLoader.loadImage(imageView, styleDrawables[pos]);
            viewGroup.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int pos, Object object) {
            viewGroup.removeView((View) object);
        }
    }
}
