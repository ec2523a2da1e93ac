/*
 * Drive-mode screen showing the current track with large playback controls. The player pushes its
 * state in through onMusicChanged, onPlayingChanged, onPlayStateChanged and onProgressChanged, and
 * initView calls all four once at the end to fill the screen. Taps go out through onClick to
 * PlayerManager. The seek bar both shows the progress and sends seeks, and the two are kept apart
 * by the fromUser flag and by skipping updates while the bar is pressed.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;

import app.config.FavoriteAnimator;
import app.config.MusicShareUtil;
import app.config.PlayerPreferences;

import fragment.BaseFragment;

import app.playmode.PlayMode;
import app.playmode.PlayModeHelper;

import player.MusicQuery;
import player.PlayerManager;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import skin.SkinListener;
import theme.ThemeConfig;
import app.theme.ThemeManager;

import util.ColorStates;
import util.DensityUtils;
import util.DrawableUtil;
import util.EqualsUtil;
import util.ViewUtils;
import util.WindowUtils;

public class ActivityDriveMode extends BaseActivity implements View.OnClickListener, SeekBar.OnProgressChangeListener {

    private TextView titleView;
    private TextView artistView;
    private ImageView playPauseButton;
    private ImageView loopButton;
    private ImageView randomButton;
    private ImageView favoriteButton;
    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private Music currentMusic;

    public static void start(Context context) {
        // When the drive-warning preference is on, the reminder screen opens first, and its
        // confirm button opens this activity.
        AndroidUtil.start(context, PlayerPreferences.getInstance().isDriveWarning() ? ActivityDriveRemind.class : ActivityDriveMode.class);
    }

    /**
     * Converts each dp value to pixels for this screen; for example 88 gives a square 88dp button
     * with 24dp padding. Size is set only when the view has layout params, but padding is always
     * set.
     */
    private void setButtonSizeAndPadding(View view, int buttonSizeDp, int paddingLeftDp, int paddingTopDp, int paddingRightDp, int paddingBottomDp) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = layoutParams.height = DensityUtils.dp2px(this, buttonSizeDp);
            view.setLayoutParams(layoutParams);
        }
        view.setPadding(DensityUtils.dp2px(this, paddingLeftDp), DensityUtils.dp2px(this, paddingTopDp), DensityUtils.dp2px(this, paddingRightDp), DensityUtils.dp2px(this, paddingBottomDp));
    }

    /**
     * Same as setButtonSizeAndPadding, but takes values already in pixels, as read from dimension
     * resources.
     */
    private void setLandscapeButtonSize(View view, int buttonSize, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = buttonSize;
            layoutParams.height = buttonSize;
            view.setLayoutParams(layoutParams);
        }
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        // The button's selected state follows isPlaying.
        playPauseButton.setSelected(isPlaying);
    }

    @Override
    public void onPlayStateChanged() {
        // Both icons are derived from the one current play mode, so they change together.
        PlayMode<Music> mode = PlayerManager.getInstance().getPlayMode();
        randomButton.setImageResource(PlayModeHelper.getRandomIcon(mode));
        loopButton.setImageResource(PlayModeHelper.getLoopIcon(mode));
    }

    @Override
    public void onProgressChanged(int progress) {
        currentTimeView.setText(MusicQuery.formatTime(progress));
        // The time text always updates, but the bar is not moved while the user holds it, so the
        // thumb does not jump under their finger.
        if (!progressBar.isPressed()) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void showFragment(BaseFragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.right_in, R.anim.fade_out, R.anim.fade_in, R.anim.right_out);
        transaction.add(android.R.id.content, fragment, fragment.getClass().getSimpleName());
        // The fragment goes on the back stack only when addToBackStack is true, so only then does Back
        // remove it.
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Resyncs the bar and time with the player's position as a drag begins.
        onProgressChanged(PlayerManager.getInstance().getProgress());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onMusicChanged(Music music) {
        boolean sameMusic = EqualsUtil.isEqual(currentMusic, music);
        currentMusic = music;
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());
        favoriteButton.setSelected(music.isFavorite());

        if (!sameMusic) {
            progressBar.setProgress(0);
            currentTimeView.setText(MusicQuery.formatTime(0));
        }
        totalTimeView.setText(MusicQuery.formatTime(music.getDuration()));
        progressBar.setMax(music.getDuration());
        // Seeking is turned off for music whose id is -1.
        progressBar.setEnabled(music.getId() != -1);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. setProgress calls from onProgressChanged(int) would otherwise seek
        // the player to its own position.
        if (fromUser) {
            PlayerManager.getInstance().seekTo(progress, false);
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        titleView = rootView.findViewById(R.id.drive_mode_title);
        artistView = rootView.findViewById(R.id.drive_mode_artist);
        playPauseButton = rootView.findViewById(R.id.drive_mode_play_pause);
        loopButton = rootView.findViewById(R.id.drive_mode_loop);
        randomButton = rootView.findViewById(R.id.drive_mode_random);
        favoriteButton = rootView.findViewById(R.id.drive_mode_favorite);
        progressBar = rootView.findViewById(R.id.drive_mode_progress);
        progressBar.setOnSeekBarChangeListener(this);
        currentTimeView = rootView.findViewById(R.id.drive_mode_curr_time);
        totalTimeView = rootView.findViewById(R.id.drive_mode_total_time);

        rootView.findViewById(R.id.drive_mode_close).setOnClickListener(this);
        rootView.findViewById(R.id.drive_mode_queue).setOnClickListener(this);
        View previousView = rootView.findViewById(R.id.drive_mode_previous);
        previousView.setOnClickListener(this);
        View nextView = rootView.findViewById(R.id.drive_mode_next);
        nextView.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        loopButton.setOnClickListener(this);
        randomButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);

        // The preference is off by default. When it is on, the forward and backward buttons get
        // their icons and listeners; when it is off they are hidden and the previous, play and
        // next buttons are enlarged instead.
        if (PlayerPreferences.getInstance().getBoolean("show_forward_backward", false)) {
            ImageView forwardButton = rootView.findViewById(R.id.drive_mode_forward);
            forwardButton.setImageResource(MusicQuery.getForwardIcon());
            forwardButton.setOnClickListener(this);
            ImageView backwardsButton = rootView.findViewById(R.id.drive_mode_backward);
            backwardsButton.setImageResource(MusicQuery.getBackwardIcon());
            backwardsButton.setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.drive_mode_forward).setVisibility(View.GONE);
            rootView.findViewById(R.id.drive_mode_backward).setVisibility(View.GONE);
            ImageView previous = rootView.findViewById(R.id.drive_mode_previous);
            ImageView next = rootView.findViewById(R.id.drive_mode_next);

            // Portrait uses fixed dp sizes, and landscape reads pixel sizes from dimension
            // resources.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setButtonSizeAndPadding(previous, 88, 24, 24, 24, 24);
                setButtonSizeAndPadding(playPauseButton, 88, 24, 24, 24, 24);
                setButtonSizeAndPadding(next, 88, 24, 24, 24, 24);
            } else {
                int buttonSize = getResources().getDimensionPixelSize(R.dimen.dirve_buttom_landspace_size);
                int padding = getResources().getDimensionPixelSize(R.dimen.drive_buttom_landspace_padding);

                setLandscapeButtonSize(previous, buttonSize, padding, padding, padding, padding);
                setLandscapeButtonSize(playPauseButton, buttonSize, padding, padding, padding, padding);
                setLandscapeButtonSize(next, buttonSize, padding, padding, padding, padding);
            }
            // These tags give the two buttons their themed background in applyTheme, and they are
            // set only when forward and backward are hidden.
            previousView.setTag("previousView");
            nextView.setTag("nextView");
        }
        // onMusicChanged runs first so the bar's maximum is set before onProgressChanged sets the
        // progress.
        onMusicChanged(PlayerManager.getInstance().getCurrentMusic());
        onPlayingChanged(PlayerManager.getInstance().isPlaying());
        onPlayStateChanged();
        onProgressChanged(PlayerManager.getInstance().getProgress());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_mode;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drive_mode_close:
                onBackPressed();
                break;
            case R.id.drive_mode_queue:
                ActivityPlayQueue.start(this, false);
                break;
            case R.id.drive_mode_play_pause:
                PlayerManager.getInstance().playPause();
                break;
            case R.id.drive_mode_previous:
                PlayerManager.getInstance().previous();
                break;
            case R.id.drive_mode_next:
                PlayerManager.getInstance().next();
                break;
            case R.id.drive_mode_loop:
                PlayerManager.getInstance().setPlayMode(PlayModeHelper.nextLoopMode());
                break;
            case R.id.drive_mode_random:
                PlayerManager.getInstance().setPlayMode(PlayModeHelper.nextRandomMode());
                break;
            case R.id.drive_mode_favorite:
                if (PlayerManager.getInstance().toggleFavorite(currentMusic)) {
                    FavoriteAnimator.getInstance().start(v);
                }
                break;
            case R.id.drive_mode_backward:
                // Seeks relative to the current position by the step sizes from MusicQuery.
                PlayerManager.getInstance().seekBy(MusicQuery.getBackwardStep(), false);
                break;
            case R.id.drive_mode_forward:
                PlayerManager.getInstance().seekBy(MusicQuery.getForwardStep(), false);
                break;
        }
    }

    @Override
    public void applyTheme(final ThemeConfig theme) {
        ThemeManager.getInstance().register(rootView, new SkinListener() {
            @Override
            public boolean applyThemeToView(ThemeConfig skinTheme, Object tag, View child) {
                if ("seekBar".equals(tag)) {
                    SeekBar seekBar = ((SeekBar) child);
                    seekBar.setThumbColor(theme.getPrimaryColor());
                    // The track color differs between light and dark themes, and the filled part
                    // uses the primary color.
                    seekBar.setProgressDrawable(DrawableUtil.createProgressDrawable(theme.isLightTheme() ? 0x26000000 : 0x80ffffff, theme.getPrimaryColor(), 20));
                    return true;
                } else if ("playPauseButton".equals(tag)) {
                    ViewUtils.setBackground(child, DrawableUtil.createRippleDrawable(theme.getPrimaryColor(), 0x26ffffff));
                    return true;
                } else if ("playFavorite".equals(tag)) {
                    ImageView imageView = (ImageView) child;
                    // The plain and selected drawables pair with a selected-state tint, so the
                    // button's selected state, set in onMusicChanged, switches both icon and
                    // color.
                    imageView.setImageDrawable(ColorStates.createStateDrawable(ActivityDriveMode.this, new int[]{R.drawable.vector_drive_favorite, R.drawable.vector_drive_favorite_select}));
                    ImageViewCompat.setImageTintList(imageView, ColorStates.createSelected(0xffffffff, 0xFFFF5A5A));
                    return true;
                } else if ("controlButton".equals(tag)) {
                    ImageViewCompat.setImageTintList(((ImageView) child), ColorStateList.valueOf(theme.getTextColor()));
                    ViewUtils.setBackground(child, DrawableUtil.createRippleDrawable(Color.TRANSPARENT, theme.getRippleColor()));
                    return true;
                } else if ("previousView".equals(tag) || "nextView".equals(tag)) {
                    ImageViewCompat.setImageTintList(((ImageView) child), ColorStateList.valueOf(theme.getTextColor()));
                    ViewUtils.setBackground(child, DrawableUtil.createRippleDrawable(theme.isLightTheme() ? 0x1a000000 : 0x1affffff, theme.getRippleColor()));
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // Sets up the window and turns drive mode on before the base setup runs.
        WindowUtils.setupWindow(this);
        MusicShareUtil.setDriveMode(this, true);
        return super.initData(savedInstanceState);
    }
}
