/*
 * Mini player bar: a looping pager of song pages (title, artist, album art), a progress seek bar,
 * and play/pause and next buttons, all driven by PlayerManager callbacks. The pager reads from
 * playlist, which is filled from either the play mode's own music list or the player queue. That
 * list is rebuilt on playlist changes, play-mode switches and PlayPositionEvent, and is padded so
 * it is never empty. A page change made by the user plays that page's song through its index in
 * the queue, and the first such swipe permanently turns off the sliding_to_swtich hint. Swiping
 * follows the "swipe_change_songs" preference and SwipeChangeSongsEvent.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.MarqueeTextView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import app.event.PlayPositionEvent;
import events.SwipeChangeSongsEvent;

import app.config.PlayerPreferences;
import app.ui2.BaseMusicFragment;

import app.image.AlbumArtLoader;

import theme.ThemeConfig;
import app.theme.ThemeManager;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import player.MusicQuery;
import player.PlayerManager;

import util.DensityUtils;
import util.DrawableUtil;

public class MainControlFragment2 extends BaseMusicFragment implements View.OnClickListener, LoopViewPager.OnPageChangeListener {
    private ControlPagerAdapter pagerAdapter;
    /**
     * Backing list for the pager. It can hold a placeholder or repeated songs, so positions need
     * not match queue indices.
     */
    private final List<Music> playlist = new ArrayList<>();
    private LoopViewPager controlPager;
    private ImageView playPauseButton;
    private SeekBar seekBar;
    /**
     * Last seen value of hasMusicList; onPlayStateChanged compares against it to detect a source
     * switch.
     */
    private boolean queueMode;
    /**
     * Set in initView and onMusicChanged. Used to pick the pager page and to match holders.
     */
    private Music currentMusic;
    private boolean swipeEnabled;

    /**
     * One pager page. It keeps the Music it last showed so needsUpdate can compare against it;
     * clicking the page opens MusicPlayActivity.
     */
    private class ControlItemHolder extends com.prisario.music.view.viewpager.HolderPagerAdapter.Holder implements View.OnClickListener {
        ImageView albumView;
        Music music;
        MarqueeTextView artistView;
        MarqueeTextView titleView;

        ControlItemHolder(View view) {
            super(view);
            this.titleView = (MarqueeTextView) view.findViewById(R.id.item_main_control_title);
            this.artistView = (MarqueeTextView) view.findViewById(R.id.item_main_control_artist);
            this.albumView = (ImageView) view.findViewById(R.id.item_main_control_album);
            this.titleView.setHorizontalScrollable(false);
            this.artistView.setHorizontalScrollable(false);
            view.setOnClickListener(this);
        }

        void bind(Music music, boolean shouldSlide) {
            this.music = music;
            AlbumArtLoader.loadAlbumArt(albumView, music, R.drawable.th_music_small);
            titleView.setText(music.getTitle());
            // While shouldSlide is true, the artist line shows the hint text instead of the
            // artist.
            if (shouldSlide) {
                artistView.setText(R.string.sliding_to_swtich);
            } else {
                artistView.setText(music.getArtist());
            }
            setPlaying(PlayerManager.getInstance().isPlaying());
        }

        void updateArtist(boolean shouldSlide) {
            if (shouldSlide) {
                artistView.setText(R.string.sliding_to_swtich);
            } else {
                // A holder that has not been bound yet shows the literal "Artist".
                artistView.setText(music != null ? music.getArtist() : "Artist");
            }
        }

        @Override
        public void onClick(View v) {
            AndroidUtil.start(MainControlFragment2.this.activity, MusicPlayActivity.class);
        }

        void setPlaying(boolean playing) {

        }
    }

    private class ControlPagerAdapter extends com.prisario.music.view.viewpager.HolderPagerAdapter {
        private LayoutInflater inflater;
        private boolean loopEnabled;

        ControlPagerAdapter(LayoutInflater layoutInflater) {
            this.inflater = layoutInflater;
            // Starts from the saved sliding-switch preference. shouldLoop only decides whether
            // pages show the hint instead of the artist.
            this.loopEnabled = PlayerPreferences.getInstance().isSlidingSwitch();
        }

        private boolean shouldLoop() {
            // True only when the preference and swiping are both on and there are at least two
            // pages. The single placeholder page therefore never shows the hint.
            return this.loopEnabled && MainControlFragment2.this.swipeEnabled && getCount() > 1;
        }

        public void setLoopEnabled(boolean enabled) {
            this.loopEnabled = enabled;
            refreshItems();
        }

        /**
         * Changes only the artist line of existing holders and does not rebind art or titles.
         */
        public void refreshItems() {
            for (com.prisario.music.view.viewpager.HolderPagerAdapter.Holder holder : getHolders()) {
                ((ControlItemHolder) holder).updateArtist(shouldLoop());
            }
        }

        @Override
        public int getCount() {
            return MainControlFragment2.this.playlist.size();
        }

        @Override
        public boolean needsUpdate(com.prisario.music.view.viewpager.HolderPagerAdapter.Holder holder) {
            // A holder is rebound when the song at its position no longer equals the one it shows,
            // which relies on Music.equals.
            return !MainControlFragment2.this.playlist.get(holder.getPosition()).equals(((ControlItemHolder) holder).music);
        }

        @Override
        public void onBindHolder(com.prisario.music.view.viewpager.HolderPagerAdapter.Holder holder) {
            ((ControlItemHolder) holder).bind(MainControlFragment2.this.playlist.get(holder.getPosition()), shouldLoop());
        }

        @Override
        public com.prisario.music.view.viewpager.HolderPagerAdapter.Holder onCreateHolder(int position) {
            return new ControlItemHolder(this.inflater.inflate(R.layout.item_main_control_pager, null));
        }
    }




    public static MainControlFragment2 newInstance() {
        MainControlFragment2 mainControlFragment = new MainControlFragment2();
        mainControlFragment.setArguments(new Bundle());
        return mainControlFragment;
    }

    /**
     * Uses the player's index only when it is in range and points to the current song.
     * Otherwise it searches for currentMusic. In a doubled list such as [A, B, A, B], indexOf
     * finds the first copy.
     */
    private void syncPagerPosition() {
        int index = PlayerManager.getInstance().getCurrentIndex();
        if (index < 0 || index >= this.playlist.size() || !this.playlist.get(index).equals(this.currentMusic)) {
            index = this.playlist.indexOf(this.currentMusic);
        }
        this.controlPager.setCurrentItem(index, false);
    }

    @Override
    public void onPlayStateChanged() {
        // A switch between the two sources reloads the list, because the pager would otherwise
        // keep showing the old source.
        boolean queueMode = PlayerManager.getInstance().getPlayMode().hasMusicList();
        if (this.queueMode != queueMode) {
            this.queueMode = queueMode;
            onPlaylistChanged();
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        this.seekBar.setProgress(progress);
    }

    @Override
    public void onMusicChanged(Music music) {
        // A null song is ignored and the previous one stays shown.
        if (music != null) {
            this.currentMusic = music;
            this.seekBar.setMax(music.getDuration());
            // Progress is reset only for a song whose id is 0. Others keep their value until the
            // next onProgressChanged.
            if (music.getId() == 0) {
                this.seekBar.setProgress(0);
            }
            syncPagerPosition();
            // Every existing holder is rebound so its art, title and hint state match after the
            // pager moves.
            for (com.prisario.music.view.viewpager.HolderPagerAdapter.Holder holder : this.pagerAdapter.getHolders()) {
                ((ControlItemHolder) holder).bind(this.playlist.get(holder.getPosition()), this.pagerAdapter.shouldLoop());
            }
        }
    }

    @Override
    public void onPlaylistChanged() {
        this.playlist.clear();
        if (this.queueMode) {
            // In queue mode the play mode supplies its own list; otherwise the player queue is
            // used.
            this.playlist.addAll(PlayerManager.getInstance().getPlayMode().getMusicList());
        } else {
            this.playlist.addAll(PlayerManager.getInstance().getQueue(true));
        }
        if (this.playlist.isEmpty()) {
            // The placeholder guarantees at least one page, so the pager and shouldLoop's count
            // check always see a non-empty list.
            this.playlist.add(Music.createEmpty());
        } else if (this.playlist.size() == 2) {
            // duplicate a two-item list so the loop pager has enough pages
            for (int i = 0; i < 2; i++) {
                // [A, B] becomes [A, B, A, B]. A single item, or three or more, is left unchanged.
                this.playlist.add(this.playlist.get(i));
            }
        }
        // Before initView creates the adapter, only the list is filled and no view updates happen.
        if (this.pagerAdapter != null) {
            this.pagerAdapter.notifyDataSetChanged();
            syncPagerPosition();
            onProgressChanged(PlayerManager.getInstance().getProgress());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control;
    }

    @Override
    public boolean applyThemeToView(ThemeConfig theme, Object tag, View view) {
        // The view tagged "mainBottomControl" gets a fixed background color instead of a
        // theme-derived one. Returning true keeps the superclass from styling it as well.
        if ("mainBottomControl".equals(tag)) {
            view.setBackgroundColor(637534208);
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    public void onPageSelected(int position, boolean fromUser) {
        if (fromUser) {
            // The first user swipe clears the saved sliding-switch flag and removes the hint from
            // all pages.
            if (this.pagerAdapter.loopEnabled) {
                PlayerPreferences.getInstance().setSlidingSwitch(false);
                this.pagerAdapter.setLoopEnabled(false);
            }
            // The page's song is mapped back to its queue index, because pager positions may not
            // match the queue. For example, position 3 in [A, B, A, B] is B, and B's queue index
            // is 1.
            PlayerManager.getInstance().playAt(null, MusicQuery.indexOf(PlayerManager.getInstance().getQueue(true), this.playlist.get(position)));
        }
    }

    @Override
    public void initView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        // Defaults to true when the preference is unset.
        this.swipeEnabled = PlayerPreferences.getInstance().getBoolean("swipe_change_songs", true);
        this.currentMusic = PlayerManager.getInstance().getCurrentMusic();
        this.queueMode = PlayerManager.getInstance().getPlayMode().hasMusicList();
        this.seekBar = (SeekBar) view.findViewById(R.id.main_music_progress);
        this.playPauseButton = (ImageView) view.findViewById(R.id.main_control_play_pause);
        this.controlPager = (LoopViewPager) view.findViewById(R.id.main_control_pager);
        // The adapter must exist before onPlayingChanged, which walks its holders, and before
        // onPlaylistChanged, which skips view updates without it. queueMode is read first so
        // onPlaylistChanged picks the right source.
        this.pagerAdapter = new ControlPagerAdapter(layoutInflater);
        this.controlPager.setAdapter(this.pagerAdapter);
        this.controlPager.addOnPageChangeListener(this);
        this.controlPager.setEnabled(this.swipeEnabled);
        this.playPauseButton.setOnClickListener(this);
        view.findViewById(R.id.main_control_next).setOnClickListener(this);
        onPlayingChanged(PlayerManager.getInstance().isPlaying());
        onPlaylistChanged();
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Next and play/pause go to PlayerManager; clicks from any other id do nothing.
        if (id != R.id.main_control_next) {
            if (id == R.id.main_control_play_pause) {
                PlayerManager.getInstance().playPause();
            }
        } else {
            PlayerManager.getInstance().next();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPx) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The progress is read again on resume so the bar shows the player's current position.
        onProgressChanged(PlayerManager.getInstance().getProgress());
    }

    @Override
    public void applyTheme(ThemeConfig themeConfig) {
        super.applyTheme(themeConfig);
        // The progress drawable combines a fixed color with the theme color and a 4 dp size, so it
        // is rebuilt on every theme change.
        this.seekBar.setProgressDrawable(DrawableUtil.createProgressDrawable(872415231, themeConfig.getThemeColor(), DensityUtils.dp2px(this.activity, 4.0f)));
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        this.playPauseButton.setSelected(playing);
        for (com.prisario.music.view.viewpager.HolderPagerAdapter.Holder holder : this.pagerAdapter.getHolders()) {
            ControlItemHolder controlItemHolder = (ControlItemHolder) holder;
            // Only holders showing currentMusic are updated. In a doubled list both copies of the
            // song match.
            if (this.currentMusic.equals(controlItemHolder.music)) {
                controlItemHolder.setPlaying(playing);
            }
        }
    }

    @Override
    public void onCustomEvent(Object event) {
        super.onCustomEvent(event);
        if (event instanceof PlayPositionEvent) {
            onPlaylistChanged();
        } else if (event instanceof SwipeChangeSongsEvent) {
            // The enabled flag and the hint text follow the event.
            this.swipeEnabled = ((SwipeChangeSongsEvent) event).isEnabled();
            // Before the view exists, only the field is updated.
            if (this.controlPager != null) {
                this.controlPager.setEnabled(this.swipeEnabled);
                this.pagerAdapter.refreshItems();
            }
        }
    }
}
