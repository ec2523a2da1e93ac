/*
 * Drives the now-playing control panel: it binds the panel's views, forwards button taps and
 * seek-bar drags to PlayerManager, and redraws the title, artist, favorite state, seek bar and
 * times when the player reports a new track, a new position or a play-state change. initView must
 * run before any callback, because it fills every view field those callbacks use. onMusicChanged
 * stores currentMusic, and both onProgressChanged overloads read it to decide whether seeking is
 * allowed. Subclasses supply initViews, which runs during initView, and bindMusic, which runs
 * after each non-null track is shown.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.panel.SlidingBannerLayout;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.lb.library.AndroidUtil;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import player.MusicQuery;
import player.PlayerManager;
import theme.ThemeConfig;
import app.theme.ThemeManager;
import app.ui2.BaseMusicFragment;
import util.ColorStates;
import util.DrawableUtil;

/**
 * Subclasses must implement initViews and bindMusic; everything else in the panel is handled here.
 */
public abstract class MainControlFragment
        extends BaseMusicFragment
        implements View.OnClickListener,
        SeekBar.OnProgressChangeListener {
    protected ImageView albumView, leftButton, rightButton, playPauseButton, previousButton, nextButton;
    protected TextView artistView, titleView, currentTimeView, totalTimeView;
    protected SeekBar progressBar;
    protected Music currentMusic;

    /**
     * Returns true for every event, so the view it is installed on reports every touch as handled.
     */
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onProgressChanged(int progress) {
        // Reads the field once, so the null check and canSeek apply to the same track.
        Music music = currentMusic;
        if (music != null && music.canSeek()) {
            // While the user holds the bar, the player's position does not move the thumb, so a
            // drag is not overwritten. The time text still follows the player.
            if (!progressBar.isPressed()) {
                progressBar.setProgress(progress);
            }
            currentTimeView.setText(MusicQuery.formatTime(progress));
        } else {
            // A missing or unseekable track always shows 0 on a bar with max 100, whatever
            // progress was passed in.
            progressBar.setProgress(0);
            progressBar.setMax(100);
            currentTimeView.setText(MusicQuery.formatTime(0));
        }
    }

    @Override
    public void onStartTrackingTouch(
            SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(
            SeekBar seekBar) {
    }

    @Override
    public void onMusicChanged(
            Music music) {
        // A null track is ignored, so the previous track's views and currentMusic stay as they
        // were.
        if (music != null) {
            // The maximum is the track duration, so progress is in the same unit as the positions
            // passed to onProgressChanged and seekTo.
            progressBar.setMax(music.getDuration());
            totalTimeView.setText(MusicQuery.formatTime(music.getDuration()));
            // An unseekable track gets a disabled bar at 0. onProgressChanged(int) then keeps it
            // there.
            if (!music.canSeek()) {
                progressBar.setEnabled(false);
                progressBar.setProgress(0);
            } else {
                progressBar.setEnabled(true);
            }
            leftButton.setSelected(music.isFavorite());
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
            // Set only after the views are updated and before bindMusic, so the subclass sees the
            // new track in currentMusic.
            currentMusic = music;
            bindMusic(music);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar,
                  int progress, boolean fromUser) {
        // Only user-flagged changes seek, and only for a loaded track whose id is not -1.
        if (fromUser && currentMusic != null) {
            if (currentMusic.getId() != -1) {
                PlayerManager.getInstance().seekTo(progress, false);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control_2;
    }

    /**
     * 应用主题
     */
    @Override
    public boolean applyThemeToView(ThemeConfig theme,
                                    Object key, View view) {
        // Returns true even when the view is not a SeekBar, so the super class never handles the
        // "seekBar" key.
        if ("seekBar".equals(key)) {
            if (view instanceof SeekBar) {
                ((SeekBar) view)
                        .setProgressDrawable(DrawableUtil.createProgressDrawable(
                                0x33FFFFFF, theme.getThemeColor(), 4));
            }
            return true;
        } else if ("favoriteIcon".equals(key)) {
            // The tint depends on the view's selected state, so selected and unselected icons get
            // different colors.
            ImageViewCompat.setImageTintList(
                    (ImageView) view,
                    ColorStates.createSelected(0xFFFFFFFF,
                            0xFFFF5A5A));
            return true;
        }
        return super.applyThemeToView(theme, key,
                view);
    }

    /**
     * 组件创建完毕
     */
    @Override
    public void initView(View view,
                               LayoutInflater inflater,
                               Bundle savedInstanceState) {
        progressBar = view
                .findViewById(R.id.main_control_progress);
        // Only the progress bar uses the seek listener; the buttons and text views below use
        // onClick.
        progressBar.setOnSeekBarChangeListener(this);
        albumView = view
                .findViewById(R.id.main_control_album);
        leftButton = view
                .findViewById(R.id.main_control_left);
        rightButton = view
                .findViewById(R.id.main_control_right);
        playPauseButton = view
                .findViewById(R.id.main_control_play_pause);
        titleView = view
                .findViewById(R.id.main_control_title);
        artistView = view
                .findViewById(R.id.main_control_artist);
        currentTimeView = view
                .findViewById(R.id.main_control_curr_time);
        totalTimeView = view
                .findViewById(R.id.main_control_total_time);
        previousButton = view
                .findViewById(R.id.main_control_previous);
        nextButton = view
                .findViewById(R.id.main_control_next);
        playPauseButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // The back view is not kept in a field; its only role is to reach collapsePanel through
        // onClick.
        view.findViewById(R.id.main_control_back)
                .setOnClickListener(this);
        albumView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        artistView.setOnClickListener(this);
        // 阻断触摸事件
        view.setOnTouchListener((v, e) -> consumeTouch(v, e));
        // Runs after every field is set, then syncs the play/pause state and playlist with the
        // player's current state.
        initViews();
        onPlayingChanged(PlayerManager.getInstance().isPlaying());
        onPlaylistChanged();
    }

    protected abstract void bindMusic(Music music);

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_control_play_pause) {
            PlayerManager.getInstance().playPause();
        } else if (id == R.id.main_control_previous) {
            PlayerManager.getInstance().previous();
        } else if (id == R.id.main_control_next) {
            PlayerManager.getInstance().next();
        } else if (id == R.id.main_control_back) {
            collapsePanel();
        } else {
            AndroidUtil.start(activity, MusicPlayActivity.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the bar and current time from the player's current position each time the
        // fragment resumes.
        onProgressChanged(PlayerManager.getInstance().getProgress());
    }

    @Override
    public void applyTheme(ThemeConfig theme) {
        // Passes this fragment so its applyThemeToView can handle the "seekBar" and "favoriteIcon"
        // keys before the super class does.
        ThemeManager.getInstance().applyTheme(rootView, theme, this);
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        // The button's selected state shows playing; its drawable decides what that looks like.
        playPauseButton.setSelected(playing);
    }

    /**
     * Starts at rootView itself and walks up the parents, collapsing the first
     * SlidingUpPanelLayout or SlidingBannerLayout found. If a parent that is not a View comes
     * first, nothing is collapsed.
     */
    protected void collapsePanel() {
        View p = rootView;
        while (p != null) {
            if (p instanceof SlidingUpPanelLayout) {
                ((SlidingUpPanelLayout) p).collapseIfExpanded();
                return;
            } else if (p instanceof SlidingBannerLayout) {
                ((SlidingBannerLayout) p).collapse();
                return;
            } else {
                ViewParent parent = p.getParent();
                if (!(parent instanceof View)) {
                    return;
                }
                p = (View) parent;
            }
        }
    }

    protected abstract void initViews();
}
