/*
 * Shows the clock, the date and the current song over the keyguard, with play, skip, favourite,
 * queue and menu buttons that call PlayerManager directly. The song, play state and progress
 * arrive through the onMusicChanged, onPlayingChanged and onProgressChanged callbacks inherited
 * from BaseActivity, and initView calls the first two once to fill the screen. The clock follows a
 * TIME_TICK receiver that is registered only between onStart and onStop. Back is swallowed, so
 * this class can only be left through the unlock slider.
 */
package com.prisario.music.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import java.util.Date;

import app.config.PlayerPreferences;
import app.dialog.LockScreenQueueDialog;
import app.image.AlbumArtLoader;
import app.music.menu.LockMenu;
import player.PlayerManager;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Lock-screen player, shown over the keyguard while music plays (started by the player's
 * SCREEN_OFF receiver when PlayerPreferences.isLockScreen()). Sliding the bar to the end unlocks.
 */
public class LockActivity extends BaseActivity implements View.OnClickListener {

    private TextView timeView;
    private TextView dateView;
    private ImageView coverView;
    private TextView titleView;
    private TextView artistView;
    private ProgressBar progressBar;
    private ImageView playPauseView;
    private ImageView favoriteView;

    /**
     * Refreshes the clock on every system minute tick while it is registered.
     */
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // setShowWhenLocked and setTurnScreenOn exist from API 27. Older systems get the
        // equivalent window flags instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        timeView = view.findViewById(R.id.lock_time);
        dateView = view.findViewById(R.id.lock_date);
        coverView = view.findViewById(R.id.lock_cover);
        titleView = view.findViewById(R.id.lock_title);
        artistView = view.findViewById(R.id.lock_artist);
        progressBar = view.findViewById(R.id.lock_progress);
        playPauseView = view.findViewById(R.id.lock_play_pause);
        favoriteView = view.findViewById(R.id.lock_favorite);
        playPauseView.setOnClickListener(this);
        favoriteView.setOnClickListener(this);
        view.findViewById(R.id.lock_previous).setOnClickListener(this);
        view.findViewById(R.id.lock_next).setOnClickListener(this);
        view.findViewById(R.id.lock_queue).setOnClickListener(this);
        view.findViewById(R.id.lock_more).setOnClickListener(this);
        SeekBar unlock = view.findViewById(R.id.lock_unlock);
        unlock.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The unlock threshold is 90% of max, computed in integers. For a max of 100 the
                // thumb must reach 90, and a shorter slide snaps back to 0.
                if (seekBar.getProgress() >= seekBar.getMax() * 9 / 10) {
                    finish();
                } else {
                    seekBar.setProgress(0);
                }
            }
        });
        updateTime();
        // The callbacks can fire before the views exist, and their null checks then skip the work.
        // So the current state is pulled here once.
        onMusicChanged(PlayerManager.getInstance().getCurrentMusic());
        onPlayingChanged(PlayerManager.getInstance().isPlaying());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // ACTION_TIME_TICK can only be received by a receiver registered at runtime. The extra
        // updateTime call covers minutes missed while the activity was stopped.
        registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        updateTime();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This must pair with the registration in onStart, because unregistering a receiver that
        // is not registered throws.
        unregisterReceiver(timeReceiver);
    }

    private void updateTime() {
        Date now = new Date();
        int format = PlayerPreferences.getInstance().getLockTimeFormat();
        // Lock time format 2 follows the system 12/24-hour setting, 1 forces 24-hour, and any
        // other value gives 12-hour "hh:mm", which has no AM/PM marker.
        boolean is24 = format == 2 ? DateFormat.is24HourFormat(this) : format == 1;
        timeView.setText(DateFormat.format(is24 ? "HH:mm" : "hh:mm", now));
        dateView.setText(DateFormat.getLongDateFormat(this).format(now));
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // A null song changes nothing, so the previous title and cover stay.
        if (titleView == null || music == null) {
            return;
        }
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());
        // A max of at least 1 keeps the bar valid when the duration is zero or negative.
        progressBar.setMax(Math.max(1, music.getDuration()));
        progressBar.setProgress(PlayerManager.getInstance().getProgress());
        // Here the star follows the song's own flag. The favourite click sets it from
        // toggleFavorite's return value instead.
        favoriteView.setImageResource(music.isFavorite()
                ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        AlbumArtLoader.loadAlbumArt(coverView, music, android.R.drawable.ic_media_play);
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        super.onPlayingChanged(playing);
        if (playPauseView != null) {
            playPauseView.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        super.onProgressChanged(progress);
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void onClick(View v) {
        PlayerManager player = PlayerManager.getInstance();
        int id = v.getId();
        if (id == R.id.lock_play_pause) {
            player.playPause();
        } else if (id == R.id.lock_previous) {
            player.previous();
        } else if (id == R.id.lock_next) {
            player.next();
        } else if (id == R.id.lock_favorite) {
            Music music = player.getCurrentMusic();
            // Only a valid song can be toggled. The returned state picks the star, so the icon
            // shows the result rather than a guess.
            if (music.isValid()) {
                boolean favorite = player.toggleFavorite(music);
                favoriteView.setImageResource(favorite
                        ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
            }
        } else if (id == R.id.lock_queue) {
            LockScreenQueueDialog.newInstance().show(getSupportFragmentManager(), null);
        } else if (id == R.id.lock_more) {
            new LockMenu(this).show(v);
        }
    }

    @Override
    public void onBackPressed() {
        // the lock screen is left by sliding, not by back
    }
}
