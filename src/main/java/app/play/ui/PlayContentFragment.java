/*
 * Drives the now-playing screen. initView binds the views, forwards control taps to the
 * PlayerManager singleton and seeds the UI by calling the player callbacks directly. After that,
 * onMusicChanged, onProgressChanged, onPlayStateChanged and onCustomEvent keep the title, times,
 * seek bar, lyrics and album-art pager current. A ViewFlipper switches between three pages, and
 * currentPage and lastPage record which one is shown; both survive recreation through the
 * saved-state bundle. Lyric auto-scroll is derived from four flags, and each of their setters
 * recomputes it. initView must run before any callback, because the callbacks use the views
 * without null checks. The EventBus and tempo-listener registrations made in initView are undone
 * in onDestroyView.
 */
package app.play.ui;

import event.EffectGroupEvent;
import event.LyricDisplayOptions;
import app.event.MusicChangeEvent;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityEffectGroup;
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

import theme.ThemeConfig;
import app.theme.ThemeManager;
import app.lyric.LyricBinder;
import app.lyric.PlayMusicEvent;

import app.ui2.BaseMusicFragment;

import app.config.PlayerPreferences;
import app.config.FavoriteAnimator;

import app.dialog.LrcSearchDialog;
import app.dialog.LyricSettingDialog;
import app.dialog.MusicMenuDialog;
import app.dialog.TempoDialog;

import org.greenrobot.eventbus.Subscribe;

import app.image.AlbumArtLoader;

import org.greenrobot.eventbus.EventBus;

import app.equalizer.EqualizerManager;

import app.listener.DoubleClickListener;

import app.lrc.LyricText;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import player.MusicQuery;
import player.PlayerManager;

import data.BackgroundTasks;
import data.EffectManager;

import app.playmode.PlayMode;
import app.playmode.PlayModeHelper;

import util.ColorStates;
import util.DensityUtils;
import util.DrawableUtil;
import util.EqualsUtil;
import util.ToastUtil;
import util.ViewUtils;

import audio.EffectPresets;

/// 通用的歌曲播放界面内容展示
public class PlayContentFragment extends BaseMusicFragment implements View.OnClickListener, SeekBar.OnProgressChangeListener, EffectPresets.TempoListener {
    /**
     * Index of the flipper child on screen, from 0 to 2. It also decides whether the visualizer
     * menu item is checked.
     */
    private int currentPage;
    /**
     * The page to return to when the visualizer page (2) is toggled off from the menu. It is
     * written only when entering page 2.
     */
    private int lastPage;
    private ViewFlipper flipper;
    private PlayPagerController pager;
    private LyricView lyricView;
    private TextView artistView;
    private TextView currentTimeView;
    private TextView titleView;
    private TextView totalTimeView;
    private SeekBar progressBar;
    private CustomToolbarLayout toolbarLayout;
    private ImageView playPauseButton;
    private ImageView loopButton;
    private ImageView randomButton;
    private ImageView favoriteButton;
    private ImageView tempoButton;
    private VisualizerView visualizerView;
    private ImageView albumImage;
    private MenuItem visualizerMenuItem;
    private MenuItem soundEffectMenuItem;
    private Music currentMusic;
    /**
     * The stored auto-scroll preference. It is only one of the four inputs that
     * updateLyricAutoScroll combines.
     */
    private boolean lyricAutoScroll;
    private boolean playing;
    private boolean resumed;
    private boolean lyricPageShown;
    /**
     * Result of LyricSettingDialog.refreshTimestampError for the latest lyric text. It is handed
     * to the lyric setting dialog when that dialog is opened from onClick.
     */
    private boolean lyricTextChanged;

    // 仅在歌词页可见、界面在前台、开启自动滚动且正在播放时才自动滚动
    private void updateLyricAutoScroll() {
        boolean autoScroll = lyricPageShown && resumed && lyricAutoScroll && playing;
        if (lyricView != null) {
            lyricView.setAutoScroll(autoScroll);
        }
    }

    /**
     * Runs each time the lyric view reports new text. The result is kept only for the settings
     * dialog opened later.
     */
    private void handleLyricTextChange(LyricText lyricText) {
        lyricTextChanged = LyricSettingDialog.refreshTimestampError(activity, lyricText);
    }


    private void openAlbum(MusicSet set) {
        ActivityAlbumMusic.startWithBannerAd(activity, set, false);
    }

    /**
     * Runs on a background task started from onClick, so the music-set lookup stays off the UI
     * thread. Only the navigation is posted back to the UI thread.
     */
    private void openArtist(Music music) {
        MusicSet artistSet = EffectManager.getInstance().getMusicSet(-4, music.getArtist());
        activity.runOnUiThread(() -> openAlbum(artistSet));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_content2;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {

        // Without this, onCreateOptionsMenu is not called, and the visualizer and sound effect
        // items never exist.
        setHasOptionsMenu(true);

        toolbarLayout = rootView.findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setTitleWithBack(activity, "");
        toolbarLayout.setBackground(new ColorDrawable(Color.TRANSPARENT));

        // The background image is looked up in the host activity's layout, not in this fragment's
        // root view.
        albumImage = activity.findViewById(R.id.bg_image);
        albumImage.setVisibility(View.VISIBLE);
        flipper = rootView.findViewById(R.id.music_play_flipper);

        ViewPager playPager = rootView.findViewById(R.id.music_play_pager);
        pager = new PlayPagerController(activity, playPager);

        lyricView = rootView.findViewById(R.id.music_play_lrc);

        // Taps on pager images arrive at onClick with an id that no case matches. They fall into
        // the default branch, which toggles between pages 0 and 1.
        pager.setItemClickListener(this);

        // A single tap switches the activity to lyric mode, but only when lyrics are loaded. A
        // double tap goes back to page 0.
        lyricView.setOnClickListener(new DoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (lyricView.hasLyric()) {
                    ((MusicPlayActivity) activity).showLyricMode();
                }
            }

            @Override
            protected void onDoubleClick(View v) {
                showPage(0);
            }
        });
        lyricView.setOnLyricTextChangeListener(this::handleLyricTextChange);

        titleView = rootView.findViewById(R.id.music_play_title);


        artistView = rootView.findViewById(R.id.music_play_artist);
        artistView.setOnClickListener(this);

        currentTimeView = rootView.findViewById(R.id.music_play_curr_time);
        totalTimeView = rootView.findViewById(R.id.music_play_total_time);

        progressBar = rootView.findViewById(R.id.music_play_progress);
        progressBar.setOnSeekBarChangeListener(this);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) progressBar.getLayoutParams();
        // Sets the left margin to 8 dp and zeroes the top, right and bottom margins.
        layoutParams.setMargins(DensityUtils.dp2px(activity, 8), 0, 0, 0);
        progressBar.setLayoutParams(layoutParams);


        playPauseButton = rootView.findViewById(R.id.control_play_pause);
        randomButton = rootView.findViewById(R.id.control_mode_random);
        loopButton = rootView.findViewById(R.id.control_mode_loop);

        loopButton.setOnClickListener(this);
        randomButton.setOnClickListener(this);

        playPauseButton.setOnClickListener(this);
        rootView.findViewById(R.id.music_play_lrc_search).setOnClickListener(this);
        rootView.findViewById(R.id.control_previous).setOnClickListener(this);
        rootView.findViewById(R.id.control_next).setOnClickListener(this);
        rootView.findViewById(R.id.music_play_lyric_setting).setOnClickListener(this);
        // The seek-step buttons appear only when the preference is on. Their icons here and their
        // step sizes in onClick both come from MusicQuery.
        if (PlayerPreferences.getInstance().getBoolean("show_forward_backward", false)) {
            ImageView forward = rootView.findViewById(R.id.control_forward);
            forward.setImageResource(MusicQuery.getForwardIcon());
            forward.setOnClickListener(this);
            ImageView backward = rootView.findViewById(R.id.control_backward);
            backward.setImageResource(MusicQuery.getBackwardIcon());
            backward.setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.control_forward).setVisibility(View.GONE);
            rootView.findViewById(R.id.control_backward).setVisibility(View.GONE);
        }

        // This button is always hidden. The effect screen is reached through the sound effect menu
        // item instead.
        rootView.findViewById(R.id.music_play_sound_effect).setVisibility(View.GONE);

        favoriteButton = rootView.findViewById(R.id.music_play_favorite_icon);
        favoriteButton.setOnClickListener(this);
        rootView.findViewById(R.id.music_play_queue).setOnClickListener(this);
        tempoButton = rootView.findViewById(R.id.music_play_tempo);
        tempoButton.setOnClickListener(this);

        visualizerView = rootView.findViewById(R.id.music_play_visualizer);
        lyricAutoScroll = PlayerPreferences.getInstance().getBoolean("lyric_auto_scroll", false);

        // Page 0 on first creation. After recreation, both the page and lastPage are restored, so
        // the visualizer toggle can still return to the right page.
        int page = 0;
        if (savedInstanceState != null) {
            lastPage = savedInstanceState.getInt("mLastPage", 0);
            page = savedInstanceState.getInt("mCurrentPage", 0);
        }

        // This must come after the visualizerView lookup, because showPage calls into it once the
        // flipper is set.
        showPage(page);

        // These three calls fill the pager, the mode icons and the play/pause state from the
        // player's current state.
        onPlaylistChanged();

        onPlayStateChanged();

        onPlayingChanged(PlayerManager.getInstance().isPlaying());

        // Runs before applyLyricSetting. The lyric highlight color set here can be replaced by the
        // preference color when that options object asks for a color update.
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
        EffectPresets.addTempoListener(this);
        applyLyricSetting(new LyricDisplayOptions(true, true, false, true, true));
        onEffectGroupChanged(new EffectGroupEvent(EffectGroupEvent.GLOBAL_ENABLED));
        // Registered last, after every view is assigned, so the @Subscribe handlers run only
        // against initialized fields.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.control_backward:
                // Relative seeks. The step amounts come from MusicQuery, matching the icons chosen
                // in initView.
                PlayerManager.getInstance().seekBy(MusicQuery.getBackwardStep(), false);
                break;
            case R.id.control_forward:
                PlayerManager.getInstance().seekBy(MusicQuery.getForwardStep(), false);
                break;
            case R.id.control_mode_loop:
                // Each tap moves to the next mode from PlayModeHelper. The button icons are
                // redrawn when onPlayStateChanged runs.
                PlayerManager.getInstance().setPlayMode(PlayModeHelper.nextLoopMode());
                break;
            case R.id.control_mode_random:
                PlayerManager.getInstance().setPlayMode(PlayModeHelper.nextRandomMode());
                break;
            case R.id.control_next:
                PlayerManager.getInstance().next();
                break;
            case R.id.control_play_pause:
                PlayerManager.getInstance().playPause();
                break;
            case R.id.control_previous:
                PlayerManager.getInstance().previous();
                break;
            case R.id.music_play_artist:
                // Copied to a final local, so the background task opens the artist of the song
                // that was tapped even if currentMusic changes before the task runs.
                final Music music = currentMusic;
                if (music == null || !music.hasArtist()) {
                    return;
                }

                BackgroundTasks.execute(() -> openArtist(music));

                break;
            case R.id.music_play_favorite_icon:
                // Only songs with a positive id can be toggled as favorites. Anything else,
                // including a missing song, shows the list-empty toast.
                if (currentMusic != null && currentMusic.getId() > 0) {

                    FavoriteAnimator.getInstance().start(view);
                    PlayerManager.getInstance().toggleFavorite(currentMusic);
                } else {
                    ToastUtil.show(activity, R.string.list_is_empty);
                }
                break;
            case R.id.music_play_lrc_search:
                // -1 is the same id for which onMusicChanged disables the seek bar. Here it shows
                // a toast instead of opening the search dialog.
                if (currentMusic.getId() == -1) {
                    ToastUtil.show(activity, R.string.no_music_enqueue);
                } else {
                    LrcSearchDialog.newInstance(currentMusic).show(getHostFragmentManager(), null);
                }
                break;
            case R.id.music_play_lyric_setting:
                LyricSettingDialog.show(activity, lyricTextChanged);
                break;
            case R.id.music_play_queue:
                ActivityPlayQueue.start(activity, false);
                break;
            case R.id.music_play_tempo:
                new TempoDialog().show(getHostFragmentManager(), null);
                break;
            default:
                // Page 2, the visualizer, ignores these taps. Pages 0 and 1 swap with each other.
                if (currentPage == 1) {
                    showPage(0);
                } else if (currentPage == 0) {
                    showPage(1);
                }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape gets a transparent toolbar, and any other orientation gets the top gradient.
        // initView always starts with a transparent toolbar, so the gradient appears only after a
        // configuration change.
        boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        updateToolbarBackground(isLandscape);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items from any earlier inflation out, so the two items below are
        // looked up in a fresh menu.
        menu.clear();
        inflater.inflate(R.menu.menu_fragment_play_content2, menu);
        soundEffectMenuItem = menu.findItem(R.id.menu_sound_effect);
        // The checked state follows the equalizer and is redrawn by updateMenuItemTint.
        // onEffectGroupChanged keeps it current afterwards.
        soundEffectMenuItem.setChecked(EqualizerManager.getInstance().isEnabled());
        updateMenuItemTint(soundEffectMenuItem);

        visualizerMenuItem = menu.findItem(R.id.menu_visualizer);
        // Checked only while the visualizer page is showing.
        visualizerMenuItem.setChecked(currentPage == 2);
        updateMenuItemTint(visualizerMenuItem);
    }

    @Override
    public void onDestroyView() {
        // Undoes each registration made in initView: the page listener, the tempo listener and
        // EventBus.
        pager.release();
        EffectPresets.removeTempoListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEffectGroupChanged(EffectGroupEvent event) {
        if (event.isEnabledChanged()) {
            // Null until onCreateOptionsMenu has run, for example when initView calls this
            // directly.
            if (soundEffectMenuItem != null) {
                soundEffectMenuItem.setChecked(EqualizerManager.getInstance().isEnabled());
                updateMenuItemTint(soundEffectMenuItem);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_visualizer) {

            // Example: on page 1, the first tap stores lastPage = 1 and shows page 2, and a second
            // tap shows page 1 again.
            if (currentPage == 2) {
                showPage(lastPage);
            } else {
                lastPage = currentPage;
                showPage(2);
            }
            // The checked flag is flipped by hand to match the page toggle, and the icon is then
            // retinted.
            item.setChecked(!item.isChecked());

            updateMenuItemTint(item);

        } else if (item.getItemId() == R.id.menu_sound_effect) {

            AndroidUtil.start(activity, ActivityEffectGroup.class);

        } else if (item.getItemId() == R.id.menu_more) {
            // Acts only when the toolbar holds the item's action view. Every branch of this method
            // consumes the event by returning true.
            View toolbarActionView = toolbarLayout.getToolbar().findViewById(item.getItemId());
            if (toolbarActionView == null) {
                return true;
            }
            // With an empty queue there is no song to act on, so a toast replaces the song menu
            // dialog.
            if (PlayerManager.getInstance().getQueueSize() == 0) {
                ToastUtil.show(activity, R.string.list_is_empty);
                return true;
            } else {
                MusicMenuDialog.createWithMusic(currentMusic).show(activity.getSupportFragmentManager(), null);
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the foreground flag stops lyric auto-scroll while the screen is paused.
        setForeground(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the seek bar, time and lyric position up to date before auto-scroll is allowed
        // again.
        onProgressChanged(PlayerManager.getInstance().getProgress());
        setForeground(true);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // These keys are the ones initView reads back.
            outState.putInt("mCurrentPage", currentPage);
            outState.putInt("mLastPage", lastPage);
        }
    }

    @Override
    public void applyTheme(ThemeConfig theme) {
        lyricView.setCurrentTextColor(theme.getThemeColor());
        progressBar.setThumbColor(theme.getThemeColor());
        // The progress drawable uses the theme color for the played part, at a height of 4 dp.
        progressBar.setProgressDrawable(DrawableUtil.createProgressDrawable(0x4dffffff, theme.getThemeColor(), DensityUtils.dp2px(activity, 4f)));
        // A selected-state tint, paired with the setSelected call in onTempoChanged.
        ImageViewCompat.setImageTintList(tempoButton, ColorStates.createSelected(Color.WHITE, theme.getThemeColor()));
        ViewUtils.setBackground(
                rootView.findViewById(R.id.control_play_pause_background),
                DrawableUtil.createRippleDrawable(theme.getThemeColor(), 0x33ffffff));
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        // The selected state mirrors playback. The visualizer is enabled only while playing, and
        // the playing flag also feeds lyric auto-scroll.
        playPauseButton.setSelected(playing);
        visualizerView.setEnabled(playing);
        setPlaybackActive(playing);
    }

    public void setLyricPageShown(boolean lyricPageShown) {
        this.lyricPageShown = lyricPageShown;
        updateLyricAutoScroll();
    }

    @Override
    public void onCustomEvent(Object event) {
        if (event instanceof MusicChangeEvent) {
            Music music = ((MusicChangeEvent) event).getMusic();
            // Applied only when the event's song equals currentMusic, so the bar maximum and total
            // time always describe the song on screen.
            if (EqualsUtil.isEqual(music, currentMusic)) {
                progressBar.setMax(music.getDuration());
                totalTimeView.setText(MusicQuery.formatTime(music.getDuration()));
            }
        } else if (event instanceof LyricDisplayOptions) {
            applyLyricSetting((LyricDisplayOptions) event);
        } else if (event instanceof PlayMusicEvent) {
            Music music = ((PlayMusicEvent) event).getMusic();
            // The lyric offset is updated only for the song being shown. Events about other songs
            // are ignored.
            if (EqualsUtil.isEqual(currentMusic, music)) {
                lyricView.setTimeOffset(music.getLyricOffset());
            }
        }
    }

    /**
     * Does nothing before initView has assigned the flipper. page must be a valid child index (0
     * to 2). Only page 2 lets the visualizer render, and only page 1 counts as the lyric page for
     * auto-scroll.
     */
    public void showPage(int page) {
        if (flipper != null) {
            currentPage = page;
            flipper.setDisplayedChild(page);
            visualizerView.setAllowRender(page == 2);
            setLyricPageShown(page == 1);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // While pressed, the bar ignored playback progress (see onProgressChanged). After release,
        // it snaps to the player's real position.
        onProgressChanged(PlayerManager.getInstance().getProgress());
    }

    @Override
    public void onTempoChanged(boolean enabled, float tempo, float pitch) {
        if (tempoButton != null) {
            // Example: enabled with tempo 0.5 and pitch 0.6 is selected, while enabled with both
            // at 0.5, or disabled with any values, is not.
            tempoButton.setSelected(enabled && (tempo != 0.5f || pitch != 0.5f));
        }
    }

    @Override
    public void onPlayStateChanged() {

        // Both icons are derived from the same play mode object, so the loop and random buttons
        // stay consistent with each other.
        PlayMode<Music> playMode = PlayerManager.getInstance().getPlayMode();
        randomButton.setImageResource(PlayModeHelper.getRandomIcon(playMode));
        loopButton.setImageResource(PlayModeHelper.getLoopIcon(playMode));

        // The pager rebuilds its pages only if the play source actually switched.
        pager.checkPlaySourceChanged();
    }

    public void applyLyricSetting(LyricDisplayOptions option) {
        // Each flag reads only its own preference, so one event can change a single aspect of the
        // lyrics and leave the rest alone. When a value is unset, the defaults are 1 for align and
        // 0 for style.
        if (lyricView != null) {
            if (option.isTextSizeChanged()) {
                lyricView.setTextSize(PlayerPreferences.getInstance().getLyricTextSize());
            }
            if (option.isTextColorChanged()) {
                lyricView.setCurrentTextColor(PlayerPreferences.getInstance().getLyricColor());
            }
            if (option.isAutoScrollChanged()) {
                setLyricAutoScroll(PlayerPreferences.getInstance().getBoolean("lyric_auto_scroll", false));
            }
            if (option.isAlignChanged()) {
                int align = PlayerPreferences.getInstance().getInt("lyric_align", 1);
                lyricView.setTextAlign(align);
            }
            if (option.isStyleChanged()) {
                int textStyle = PlayerPreferences.getInstance().getInt("lyric_style", 0);
                lyricView.setTextTypeface(textStyle);
            }
        }
    }

    public void setLyricAutoScroll(boolean lyricAutoScroll) {
        this.lyricAutoScroll = lyricAutoScroll;
        updateLyricAutoScroll();
    }


    /**
     * 更新播放状态
     */
    public void setPlaybackActive(boolean playing) {
        // Each of these setters stores its flag and then recomputes auto-scroll, so the order in
        // which the four flags change does not matter.
        this.playing = playing;
        updateLyricAutoScroll();
    }

    public void setForeground(boolean resumed) {
        this.resumed = resumed;
        updateLyricAutoScroll();

    }

    @Override
    public void onProgressChanged(int progress) {
        // While the bar is pressed, its position is left alone so a drag is not overwritten. The
        // time text and lyric line still follow playback.
        if (!progressBar.isPressed()) {
            progressBar.setProgress(progress);
        }
        currentTimeView.setText(MusicQuery.formatTime(progress));
        lyricView.setCurrentTime(progress);
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        currentMusic = music;

        // The offset is set before loadLyric at the end, so the new lyrics use this song's timing.
        lyricView.setTimeOffset(music.getLyricOffset());
        titleView.setText(music.getTitle());

        artistView.setText(music.getArtist());

        totalTimeView.setText(MusicQuery.formatTime(music.getDuration()));

        progressBar.setMax(music.getDuration());
        // Disabled for the -1 id, so the placeholder song cannot be seeked.
        progressBar.setEnabled(music.getId() != -1);
        if (favoriteButton != null) {
            // Guarded with a null check, unlike the other views used in this method.
            favoriteButton.setImageResource(music.isFavorite() ? R.drawable.vector_favorite_select : R.drawable.vector_favorite);
        }
        // Moves the pager to this song and reloads its page's art. A playlist change is handled
        // separately in onPlaylistChanged.
        pager.setCurrentMusic(music);
        AlbumArtLoader.loadBackground(albumImage, music, R.drawable.music_play_default_bg);
        LyricBinder.loadLyric(lyricView, music);
    }

    @Override
    public void onPlaylistChanged() {
        super.onPlaylistChanged();
        // Rebuilds every pager page from the current song list.
        pager.reload();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes flagged as coming from the user seek the player; any other change to the
        // bar is ignored here.
        if (fromUser) {
            PlayerManager.getInstance().seekTo(progress, false);
        }
    }


    private void updateMenuItemTint(MenuItem item) {
        // When checked, the icon's colors are multiplied by the theme color through a
        // LightingColorFilter. When unchecked, the filter is removed. The icon drawable itself is
        // modified in place.
        boolean checked = item.isChecked();
        Drawable drawable = item.getIcon();
        if (checked) {
            drawable.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getCurrentTheme().getThemeColor(), 1));

            Log.d("TAG", "setMenuItemColorState: ");
        } else {
            drawable.setColorFilter(null);
        }
    }

    //更新工具栏背景
    private void updateToolbarBackground(boolean landscape) {
        if (toolbarLayout != null) {
            Drawable background;
            // Transparent in landscape. Otherwise a vertical gradient runs from the first color at
            // the top to transparent at the bottom.
            if (landscape) {

                background = new ColorDrawable(Color.TRANSPARENT);
            } else {

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                gradientDrawable.setColors(new int[]{0x80000000, Color.TRANSPARENT});
                background = gradientDrawable;
            }
            toolbarLayout.setBackground(background);
        }
    }

}
