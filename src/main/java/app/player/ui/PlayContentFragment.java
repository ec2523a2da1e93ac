/*
 * Drives the now-playing screen: a flipper whose page 1 shows lyrics and page 2 the visualizer,
 * plus track title, times, a seek bar and playback controls. Player callbacks such as
 * onMusicChanged, onProgressChanged, onPlayStateChanged and onPlayingChanged push state into the
 * views, and clicks send commands back to PlayerManager. Four flags (playing, resumed,
 * lyricPageVisible, lyricAutoScroll) are combined by updateLyricAutoScroll, and each setter
 * recomputes it, so lyrics scroll only while all four hold. initView must run first: it finds
 * every view, builds the PlayPagerController, restores the shown page and registers the tempo and
 * EventBus listeners that onDestroyView removes.
 */
package app.player.ui;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import app.config.FavoriteAnimator;
import app.config.PlayerPreferences;
import data.BackgroundTasks;
import data.EffectManager;
import app.dialog.LrcSearchDialog;
import app.dialog.LyricSettingDialog;
import app.dialog.MusicMenuDialog;
import app.dialog.TempoDialog;
import audio.EffectPresets;
import app.equalizer.EqualizerManager;
import event.EffectGroupEvent;
import event.LyricDisplayOptions;
import app.event.MusicChangeEvent;
import app.listener.DoubleClickListener;
import app.lrc.LyricText;
import app.lyric.LyricBinder;
import app.lyric.PlayMusicEvent;
import player.MusicQuery;
import player.PlayerManager;
import app.playmode.PlayMode;
import app.playmode.PlayModeHelper;
import theme.ThemeConfig;
import app.theme.ThemeManager;
import app.ui2.BaseMusicFragment;
import util.ColorStates;
import util.DensityUtils;
import util.DrawableUtil;
import util.EqualsUtil;
import util.ScreenUtils;
import utils.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtils;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.model.player.visualizer.VisualizerView;
import com.prisario.music.view.CustomToolbarLayout;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.viewpager.ViewPager;
import com.lb.library.AndroidUtil;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * 播放内容页，显示歌词和可视化视图，点击区域切换两个显示视图
 */
public class PlayContentFragment extends BaseMusicFragment implements View.OnClickListener, SeekBar.OnProgressChangeListener, EffectPresets.TempoListener {
    private CustomToolbarLayout toolbarLayout;
    private ViewFlipper flipper;

    private LyricView lyricView;
    private VisualizerView visualizerView;

    /**
     * Index of the flipper child on screen; showPage treats 1 as the lyric page and 2 as the
     * visualizer page.
     */
    private int currentPage;         //当前显示页面
    /**
     * Page to return to when the visualizer button is tapped while page 2 is shown; saved and
     * restored together with currentPage.
     */
    private int lastPage;            //上一次显示页面

    private MenuItem favoriteMenuItem;
    private TextView titleText;            //歌曲主题
    private TextView artistText;           //歌曲歌手
    private SeekBar progressBar;           //歌曲进度条
    private TextView currentTimeText;      //当前时间
    private TextView totalTimeText;        //歌曲总时间
    private ImageView playPauseButton;     //播放、暂停控制
    private ImageView randomModeButton;    //随机播放控制
    private ImageView loopModeButton;      //列表循环控制
    private ImageView soundEffectButton;   //音效开关
    private ImageView tempoButton;         //播放速度对话框按钮
    private ImageView visualizerButton;    //启动、取消可视化视图

    private Music currentMusic;

    private PlayPagerController pagerController;

    /**
     * Inputs to updateLyricAutoScroll; each is written only through its setter so the lyric view
     * is updated on every change.
     */
    private boolean playing;
    private boolean resumed;
    private boolean lyricPageVisible;
    private boolean lyricAutoScroll;
    private boolean lyricHasTimestamps;

    /**
     * Auto-scroll is the AND of all four flags. For example, with the lyric page visible, the
     * fragment resumed and the preference on, pausing playback sets playing false and turns
     * scrolling off. The null check covers setter calls made before initView assigns lyricView.
     */
    private void updateLyricAutoScroll() {
        boolean enabled = this.lyricPageVisible && this.resumed && this.lyricAutoScroll && this.playing;
        if (this.lyricView != null) this.lyricView.setAutoScroll(enabled);
    }

    /**
     * Keeps the boolean returned for the new lyric text so the lyric settings button can pass it
     * to LyricSettingDialog.show later.
     */
    private void onLyricTextChange(LyricText lyricText) {
        lyricHasTimestamps = LyricSettingDialog.refreshTimestampError(activity, lyricText);
    }

    private void openAlbum(final MusicSet set) {
        ActivityAlbumMusic.startWithBannerAd(activity, set, false);
    }

    /**
     * Called from a background task in onClick, so the set lookup runs off the UI thread and only
     * the activity start is posted back to it.
     */
    private void openMusicAlbum(final Music music) {
        final MusicSet set = EffectManager.getInstance().getMusicSet(-4, music.getArtist());
        activity.runOnUiThread(() -> openAlbum(set));
    }

    /**
     * Landscape gets a fully transparent toolbar; portrait gets a vertical gradient from the first
     * color at the top to transparent at the bottom. Called from initView and
     * onConfigurationChanged.
     */
    private void updateToolbarBackground(boolean fullScreen) {
        if (toolbarLayout != null) {
            Drawable drawable;
            if (fullScreen) {
                drawable = new ColorDrawable(Color.TRANSPARENT);
            } else {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                gradientDrawable.setColors(new int[]{0x80000000, Color.TRANSPARENT});
                drawable = gradientDrawable;
            }
            toolbarLayout.setBackground(drawable);
        }
    }

    @Override
    public void onPlayStateChanged() {
        // Refreshes both mode icons from the current play mode, then lets the pager rebuild its
        // list if the source switched between a set list and the queue.
        PlayMode<Music> playMode = PlayerManager.getInstance().getPlayMode();
        randomModeButton.setImageResource(PlayModeHelper.getRandomIcon(playMode));
        loopModeButton.setImageResource(PlayModeHelper.getLoopIcon(playMode));
        pagerController.checkPlaySourceChanged();
    }

    @Override
    public void onProgressChanged(int progress) {
        // Progress ticks that arrive before any track is bound are dropped.
        if (currentMusic == null) {
            return;
        }
        // While the user holds the bar the thumb is not moved, so a drag is not overwritten; the
        // time text and lyric position still follow playback.
        if (!progressBar.isPressed()) {
            progressBar.setProgress(progress);
        }
        currentTimeText.setText(MusicQuery.formatTime(progress));
        lyricView.setCurrentTime(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // After a drag ends, the bar, time text and lyrics are resynced to the player's real
        // position.
        onProgressChanged(PlayerManager.getInstance().getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; the setProgress calls made by onProgressChanged also land here and
        // must not be sent back to the player.
        if (fromUser) {
            PlayerManager.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // Compared before currentMusic is overwritten: the same track sent again keeps its shown
        // progress, while a different track resets the bar and time to 0.
        boolean musicNotChanged = EqualsUtil.isEqual(currentMusic, music);
        currentMusic = music;
        lyricView.setTimeOffset(music.getLyricOffset());
        titleText.setText(music.getTitle());
        artistText.setText(music.getArtist());
        totalTimeText.setText(MusicQuery.formatTime(music.getDuration()));
        if (!musicNotChanged) {
            progressBar.setProgress(0);
            currentTimeText.setText(MusicQuery.formatTime(0));
        }
        // The menu item exists only after onCreateOptionsMenu; until then that method sets the
        // icon from currentMusic itself.
        if (favoriteMenuItem != null) {
            favoriteMenuItem.setIcon(music.isFavorite() ? R.drawable.vector_favorite_select : R.drawable.vector_favorite);
        }
        pagerController.setMusic(music);
        LyricBinder.loadLyric(lyricView, music);
        // The bar range follows the track duration; a track with id -1 gets a disabled bar, the
        // same id the lyric search click treats as nothing enqueued.
        progressBar.setMax(music.getDuration());
        progressBar.setEnabled(music.getId() != -1);
    }

    @Override
    public void onPlaylistChanged() {
        super.onPlaylistChanged();
        pagerController.refreshMusicList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_content;
    }

    @Override
    protected void initView(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));
        setHasOptionsMenu(true);
        toolbarLayout = contentView.findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setTitleWithBack(activity, "");
        // Sets the first toolbar look from the current orientation; onConfigurationChanged keeps
        // it in step afterwards.
        updateToolbarBackground(ScreenUtils.isLandscape(activity));

        flipper = contentView.findViewById(R.id.music_play_flipper);
        ViewPager pager = contentView.findViewById(R.id.music_play_pager);
        pagerController = new PlayPagerController(activity, pager);

        //初始化歌词视图
        lyricView = contentView.findViewById(R.id.music_play_lrc);
        // Cover taps from the pager go to onClick, whose last branches flip between page 0 and
        // page 1.
        pagerController.setOnItemClickListener(this);
        // Double tap opens lyric mode only when lyrics are loaded, and the cast requires the host
        // activity to be a MusicPlayActivity; a single tap returns to page 0.
        lyricView.setOnClickListener(new DoubleClickListener() {
            @Override
            protected void onDoubleClick(View view) {
                if (lyricView.hasLyric()) {
                    ((MusicPlayActivity) activity).showLyricMode();
                }
            }

            @Override
            protected void onSingleClick(View v) {
                showPage(0);
            }
        });
        lyricView.setOnLyricTextChangeListener(this::onLyricTextChange);

        //初始化音乐标题相关视图
        titleText = contentView.findViewById(R.id.music_play_title);
        artistText = contentView.findViewById(R.id.music_play_artist);
        artistText.setOnClickListener(this);
        currentTimeText = contentView.findViewById(R.id.music_play_curr_time);
        totalTimeText = contentView.findViewById(R.id.music_play_total_time);

        //初始化进度条
        progressBar = contentView.findViewById(R.id.music_play_progress);
        progressBar.setOnSeekBarChangeListener(this);

        //初始化播放控制
        playPauseButton = contentView.findViewById(R.id.control_play_pause);
        randomModeButton = contentView.findViewById(R.id.control_mode_random);
        loopModeButton = contentView.findViewById(R.id.control_mode_loop);
        loopModeButton.setOnClickListener(this);
        randomModeButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        contentView.findViewById(R.id.music_play_more).setOnClickListener(this);
        contentView.findViewById(R.id.music_play_lrc_search).setOnClickListener(this);
        contentView.findViewById(R.id.control_previous).setOnClickListener(this);
        contentView.findViewById(R.id.control_next).setOnClickListener(this);
        contentView.findViewById(R.id.music_play_lyric_setting).setOnClickListener(this);
        // The seek-step buttons are shown and wired only when the show_forward_backward preference
        // is on; otherwise they are hidden, so their onClick branches cannot fire.
        if (PlayerPreferences.getInstance().getBoolean("show_forward_backward", false)) {
            ImageView forwardBtn = contentView.findViewById(R.id.control_forward);
            forwardBtn.setImageResource(MusicQuery.getForwardIcon());
            forwardBtn.setOnClickListener(this);
            ImageView backwardBtn = contentView.findViewById(R.id.control_backward);
            backwardBtn.setImageResource(MusicQuery.getBackwardIcon());
            backwardBtn.setOnClickListener(this);
        } else {
            contentView.findViewById(R.id.control_forward).setVisibility(View.GONE);
            contentView.findViewById(R.id.control_backward).setVisibility(View.GONE);
        }

        //初始化音效，可视化，播放速度
        soundEffectButton = contentView.findViewById(R.id.music_play_sound_effect);
        soundEffectButton.setOnClickListener(this);
        visualizerButton = contentView.findViewById(R.id.music_play_visualizer_icon);
        visualizerButton.setOnClickListener(this);
        tempoButton = contentView.findViewById(R.id.music_play_tempo);
        tempoButton.setOnClickListener(this);

        visualizerView = contentView.findViewById(R.id.music_play_visualizer);

        // Read before showPage so the first auto-scroll computation already uses the stored
        // preference.
        lyricAutoScroll = PlayerPreferences.getInstance().getBoolean("lyric_auto_scroll", false);

        // Without saved state page 0 is shown; the keys must match those written in
        // onSaveInstanceState.
        int pageIndex = 0;
        if (null != savedInstanceState) {
            lastPage = savedInstanceState.getInt("mLastPage", 0);
            pageIndex = savedInstanceState.getInt("mCurrentPage", 0);
        }
        showPage(pageIndex);

        // Seeds the views with the player's current playlist, modes and play state instead of
        // waiting for the next callback.
        onPlaylistChanged();
        onPlayStateChanged();
        onPlayingChanged(PlayerManager.getInstance().isPlaying());
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
        EffectPresets.addTempoListener(this);
        // Passes an options object through the same path as a settings event so stored lyric
        // preferences are applied on start; because this runs after applyTheme, a text color
        // applied here replaces the theme color on the lyric view.
        applySettings(new LyricDisplayOptions(true, true, false, true, true));
        // Reuses the EventBus handler with an ALL_CHANGED event to set the sound-effect button's
        // initial state.
        onEffectGroupChanged(new EffectGroupEvent(EffectGroupEvent.ALL_CHANGED));
        // Registered last, after every view exists, because the subscriber methods touch those
        // views.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Any id not matched falls through to page toggling: on page 1 a
        // tap shows page 0, on page 0 it shows page 1, and on page 2 nothing happens.
        PlayerManager media = PlayerManager.getInstance();
        int controlViewId = v.getId();
        if (controlViewId == R.id.control_backward) {
            media.seekBy(MusicQuery.getBackwardStep(), false);
        } else if (controlViewId == R.id.control_mode_random) {
            media.setPlayMode(PlayModeHelper.nextRandomMode());
        } else if (controlViewId == R.id.control_previous) {
            media.previous();
        } else if (controlViewId == R.id.control_play_pause) {
            media.playPause();
        } else if (controlViewId == R.id.control_next) {
            media.next();
        } else if (controlViewId == R.id.control_mode_loop) {
            media.setPlayMode(PlayModeHelper.nextLoopMode());
        } else if (controlViewId == R.id.control_forward) {
            media.seekBy(MusicQuery.getForwardStep(), false);
        } else if (controlViewId == R.id.music_play_artist) {
            Music music = currentMusic;
            if (music != null && music.hasArtist()) {
                // The artist lookup runs on a background task; openMusicAlbum posts the activity
                // start back to the UI thread.
                BackgroundTasks.execute(() -> openMusicAlbum(music));
            }
        } else if (controlViewId == R.id.music_play_more) {
            // With an empty queue a toast is shown instead of the track menu.
            if (PlayerManager.getInstance().getQueueSize() == 0) {
                ToastUtil.show(activity, R.string.list_is_empty);
            } else {
                MusicMenuDialog.createWithMusic(PlayerManager.getInstance().getCurrentMusic()).show(getHostFragmentManager(), null);
            }
        } else if (controlViewId == R.id.music_play_lrc_search) {
            if (currentMusic.getId() == -1) {
                ToastUtil.show(activity, R.string.no_music_enqueue);
            } else {
                LrcSearchDialog.newInstance(currentMusic).show(getHostFragmentManager(), null);
            }
        } else if (controlViewId == R.id.music_play_sound_effect) {
            AndroidUtil.start(activity, ActivityEffectGroup.class);
        } else if (controlViewId == R.id.music_play_visualizer_icon) {
            // Toggles the visualizer. Entering page 2 remembers the current page; leaving returns
            // to it. For example, from page 1 a tap stores lastPage 1 and shows page 2, and a
            // second tap shows page 1 again.
            if (currentPage == 2) {
                showPage(lastPage);
            } else {
                lastPage = currentPage;
                showPage(2);
            }
        } else if (controlViewId == R.id.music_play_tempo) {
            new TempoDialog().show(getHostFragmentManager(), null);
        } else if (controlViewId == R.id.music_play_lyric_setting) {
            LyricSettingDialog.show(activity, lyricHasTimestamps);
        } else if (currentPage == 1) {
            showPage(0);
        } else if (currentPage == 0) {
            showPage(1);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateToolbarBackground(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps repeated menu creation from stacking duplicate items.
        menu.clear();
        inflater.inflate(R.menu.menu_fragment_play_content, menu);
        // Stored so onMusicChanged can later swap the favorite icon.
        favoriteMenuItem = menu.findItem(R.id.menu_favorite);
        favoriteMenuItem.setIcon(currentMusic != null && currentMusic.isFavorite() ? R.drawable.vector_favorite_select : R.drawable.vector_favorite);
    }

    @Override
    public void onDestroyView() {
        // Undoes the listeners added by initView and the pager constructor before the view
        // hierarchy goes away.
        pagerController.release();
        EffectPresets.removeTempoListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEffectGroupChanged(EffectGroupEvent event) {
        // Only changes to the enabled state are reflected; other effect-group changes leave the
        // button as it is.
        if (event.isEnabledChanged()) {
            soundEffectButton.setSelected(EqualizerManager.getInstance().isEnabled());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_equalizer) {
            AndroidUtil.start(activity, ActivityEqualizer.class);
        } else if (item.getItemId() == R.id.menu_list_menu) {
            ActivityPlayQueue.start(activity, false);
        } else if (item.getItemId() == R.id.menu_favorite) {
            // Only tracks with a positive id can be toggled; others get the empty-list toast. The
            // animation plays only if the toolbar currently holds the menu item's view.
            if (currentMusic != null && currentMusic.getId() > 0) {
                View favoriteView = toolbarLayout.findViewById(R.id.menu_favorite);
                if (favoriteView != null) {
                    FavoriteAnimator.getInstance().start(favoriteView);
                }
                PlayerManager.getInstance().toggleFavorite(currentMusic);
            } else {
                ToastUtil.show(activity, R.string.list_is_empty);
            }
        }
        // Returns true for every item, so all selections count as handled here.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops lyric auto-scroll while the fragment is not in the foreground.
        setResumed(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resyncs bar, time and lyric position to the player before re-enabling auto-scroll.
        onProgressChanged(PlayerManager.getInstance().getProgress());
        setResumed(true);
    }

    /**
     * These keys must match the ones read in initView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != outState) {
            outState.putInt("mCurrentPage", currentPage);
            outState.putInt("mLastPage", lastPage);
        }
    }

    @Override
    public void applyTheme(ThemeConfig themeConfig) {
        // Sets the lyric highlight color, seek bar and play button background from the theme
        // color, and gives the tempo, visualizer and effect buttons selected-state tint lists
        // built from white and the theme color so their setSelected state shows.
        lyricView.setCurrentTextColor(themeConfig.getThemeColor());
        progressBar.setThumbColor(themeConfig.getThemeColor());
        progressBar.setProgressDrawable(DrawableUtil.createProgressDrawable(0x4dffffff, themeConfig.getThemeColor(), DensityUtils.dp2px(activity, 4)));
        ImageViewCompat.setImageTintList(tempoButton, ColorStates.createSelected(Color.WHITE, themeConfig.getThemeColor()));
        ImageViewCompat.setImageTintList(visualizerButton, ColorStates.createSelected(Color.WHITE, themeConfig.getThemeColor()));
        ViewUtils.setBackground(rootView.findViewById(R.id.control_play_pause_background), DrawableUtil.createRippleDrawable(themeConfig.getThemeColor(), 0x33ffffff));
        ImageViewCompat.setImageTintList(soundEffectButton, ColorStates.createSelected(Color.WHITE, themeConfig.getThemeColor()));
    }

    @Override
    public void onTempoChanged(boolean enable, float tempo, float pitch) {
        // Selected only when tempo is enabled and either value differs from 0.5; for example,
        // enabled with tempo 0.5 and pitch 0.5 leaves the button unselected.
        if (tempoButton != null)
            tempoButton.setSelected(enable && (tempo != 0.5f || pitch != 0.5f));
    }

    /**
     * Applies only the groups flagged as changed, reading each value from PlayerPreferences; when
     * unset, alignment defaults to 1, style to 0 and auto-scroll to off. Skipped entirely if the
     * lyric view does not exist yet.
     */
    public void applySettings(LyricDisplayOptions settings) {
        if (lyricView != null) {
            if (settings.isTextSizeChanged()) {
                lyricView.setTextSize(PlayerPreferences.getInstance().getLyricTextSize());
            }
            if (settings.isTextColorChanged()) {
                lyricView.setCurrentTextColor(PlayerPreferences.getInstance().getLyricColor());
            }
            if (settings.isAutoScrollChanged()) {
                setLyricAutoScroll(PlayerPreferences.getInstance().getBoolean("lyric_auto_scroll", false));
            }
            if (settings.isAlignChanged()) {
                int align = PlayerPreferences.getInstance().getInt("lyric_align", 1);
                lyricView.setTextAlign(align);
            }
            if (settings.isStyleChanged()) {
                int style = PlayerPreferences.getInstance().getInt("lyric_style", 0);
                lyricView.setTextTypeface(style);
            }
        }
    }

    /**
     * Each of these setters stores one flag and then recomputes auto-scroll from all four.
     */
    public void setLyricAutoScroll(boolean auto) {
        this.lyricAutoScroll = auto;
        updateLyricAutoScroll();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        updateLyricAutoScroll();
    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
        updateLyricAutoScroll();
    }

    public void setLyricPageVisible(boolean lyricPageVisible) {
        this.lyricPageVisible = lyricPageVisible;
        updateLyricAutoScroll();
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        // The play/pause button's selected state mirrors playback, and the visualizer is disabled
        // while paused.
        playPauseButton.setSelected(playing);
        visualizerView.setEnabled(playing);
        setPlaying(playing);
    }

    @Override
    public void onCustomEvent(Object event) {
        // Events about another track are ignored. A change to the current track refreshes only the
        // bar range and total time, and a PlayMusicEvent for it reapplies the lyric time offset.
        if (event instanceof MusicChangeEvent) {
            Music music = ((MusicChangeEvent) event).getMusic();
            if (EqualsUtil.isEqual(music, currentMusic)) {
                progressBar.setMax(music.getDuration());
                totalTimeText.setText(MusicQuery.formatTime(music.getDuration()));
            }
        } else if (event instanceof LyricDisplayOptions) {
            applySettings((LyricDisplayOptions) event);
        } else if (event instanceof PlayMusicEvent) {
            Music music = ((PlayMusicEvent) event).getMusic();
            if (EqualsUtil.isEqual(currentMusic, music)) {
                lyricView.setTimeOffset(music.getLyricOffset());
            }
        }
    }

    //显示指定页面
    public void showPage(int position) {
        // No-op before initView assigns flipper. Besides switching the child, it lets the
        // visualizer render only on page 2 and marks the lyric page visible only on page 1, which
        // feeds auto-scroll.
        if (flipper != null) {
            currentPage = position;
            flipper.setDisplayedChild(position);
            visualizerButton.setSelected(position == 2);
            visualizerView.setAllowRender(position == 2);
            setLyricPageVisible(position == 1);
        }
    }

}
