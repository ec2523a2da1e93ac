/*
 * Keeps a swipeable pager of album covers in step with the player. refreshMusicList fills
 * musicList from the play mode's own list or from the queue, adding one empty track when the
 * source is empty so the pager always has a page; setMusic then moves to the current track and
 * reloads its cover. A user swipe goes the other way, with onPageSelected asking PlayerManager to
 * play the chosen track. The inner adapter binds holders from musicList, and cover taps are
 * forwarded to the listener given to setOnItemClickListener.
 */
package app.player.ui;

import android.view.LayoutInflater;
import android.widget.ImageView;

import com.prisario.base.activity.BActivity;
import com.prisario.music.activity.ActivityAlbumSave;
import com.prisario.music.entity.Music;
import com.prisario.music.view.viewpager.HolderPagerAdapter;
import com.prisario.music.view.viewpager.ViewPager;

import app.image.AlbumArtLoader;

import app.widget.ImageViewHelper;

import java.util.ArrayList;

import app.config.MusicShareUtil;
import app.config.PlayerPreferences;

import pager.PagerDecorator;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import player.MusicQuery;
import player.PlayerManager;

import util.ListUtil;

public class PlayPagerController implements ViewPager.OnPageChangeListener {
    private BActivity activity;
    private ViewPager viewPager;
    private PlayPagerAdapter adapter;
    private final ArrayList<Music> musicList = new ArrayList<>();
    private PagerDecorator pagerDecorator;
    private android.view.View.OnClickListener itemClickListener;
    private Music currentMusic;
    /**
     * True when the play mode supplies its own list; decides which source refreshMusicList reads.
     */
    private boolean playingFromSet;  //记录当前列表来源

    public PlayPagerController(BActivity activity, ViewPager viewPager) {
        this.activity = activity;
        this.viewPager = viewPager;
        this.pagerDecorator = MusicShareUtil.getPagerDecorator();
        // The decorator serves as the page transformer, and is reapplied to each holder
        // after every jump.
        this.viewPager.setPageTransformer(true, pagerDecorator);
        // Initial source, which checkPlaySourceChanged compares later values against.
        playingFromSet = PlayerManager.getInstance().getPlayMode().hasMusicList();
        this.adapter = new PlayPagerAdapter(activity.getLayoutInflater());
        this.viewPager.setAdapter(adapter);
        this.viewPager.addOnPageChangeListener(this);
        // The swipe_change_songs preference can turn off swiping between songs.
        this.viewPager.setEnabled(PlayerPreferences.getInstance().getBoolean("swipe_change_songs", true));
    }

    //找出歌曲列表中第一首匹配的歌曲，未找到时返回0
    private int indexOfMusic(Music music) {
        for (int i = 0; i < musicList.size(); i++) {
            if (MusicQuery.isSameMusic(musicList.get(i), music)) {
                return i;
            }
        }
        return 0;
    }

    private void updatePagerPosition() {
        // Prefers the player's index when it is in range and points at the same track; otherwise
        // the track is searched for. For example, with a 5-track list and player index 7, the
        // index is out of range and indexOfMusic is used, giving 0 if nothing matches.
        int index = PlayerManager.getInstance().getCurrentIndex();
        if (index < 0 || index >= musicList.size() || !musicList.get(index).equals(currentMusic)) {
            index = indexOfMusic(currentMusic);
        }
        this.viewPager.setCurrentItem(index, false);
        for (HolderPagerAdapter.Holder itemHolder : adapter.getHolders()) {
            pagerDecorator.reset(itemHolder.itemView);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position, boolean byUser) {
        // Only selections flagged byUser start playback, and only for an index inside musicList.
        if (byUser && !ListUtil.isInvalidIndex(musicList, position)) {
            PlayerManager.getInstance().playMusic(null, musicList.get(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Removes the page listener; the fragment calls this from onDestroyView.
     */
    public void release() {
        viewPager.removeOnPageChangeListener(this);
    }

    /**
     * Rebuilds the list only when the source flips between the mode's list and the queue, so other
     * play-state changes leave the pager alone.
     */
    public void checkPlaySourceChanged() {
        boolean newValue = PlayerManager.getInstance().getPlayMode().hasMusicList();
        if (playingFromSet != newValue) {
            playingFromSet = newValue;
            refreshMusicList();
        }
    }

    /**
     * The track must be non-null, since equals is called on it. Only holders already bound to this
     * track reload their cover; others are handled by the adapter on rebind.
     */
    public void setMusic(Music music) {
        currentMusic = music;
        updatePagerPosition();
        for (HolderPagerAdapter.Holder itemHolder : adapter.getHolders()) {
            PagerItemHolder pagerItemHolder = (PagerItemHolder) itemHolder;
            if (currentMusic.equals(pagerItemHolder.music)) {
                AlbumArtLoader.loadAlbumArt(pagerItemHolder.cover, music, R.drawable.th_music_large);
            }
        }
    }

    public void refreshMusicList() {
        // Recomputed here too, so checkPlaySourceChanged compares against the source actually
        // loaded.
        playingFromSet = PlayerManager.getInstance().getPlayMode().hasMusicList();
        musicList.clear();
        if (playingFromSet) {
            musicList.addAll(PlayerManager.getInstance().getPlayMode().getMusicList());
        } else {
            musicList.addAll(PlayerManager.getInstance().getQueue(true));
        }

        // One empty track keeps at least one page, so getCount never returns 0 and indexOfMusic's
        // fallback of 0 stays a valid position.
        if (musicList.isEmpty()) {
            musicList.add(Music.createEmpty());
        }
        if (adapter != null) {
            // Notify before moving, so the pager knows the new page count when setCurrentItem
            // runs.
            adapter.notifyDataSetChanged();
            updatePagerPosition();
        }
    }

    public void setOnItemClickListener(android.view.View.OnClickListener clickListener) {
        itemClickListener = clickListener;
    }

    /**
     * Shows one track's cover; taps go to the shared listener, and a long press opens the save
     * screen only when an image has been loaded.
     */
    private class PagerItemHolder extends HolderPagerAdapter.Holder implements android.view.View.OnClickListener, android.view.View.OnLongClickListener {
        private ImageView cover;
        public Music music;

        PagerItemHolder(android.view.View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.music_play_pager_item_image);
            cover.setOnClickListener(this);
            cover.setOnLongClickListener(this);
        }

        void bind(Music music) {
            this.music = music;
            AlbumArtLoader.loadAlbumArt(cover, music, R.drawable.th_music_large);
        }

        @Override
        public void onClick(android.view.View v) {
            if (itemClickListener != null) {
                itemClickListener.onClick(v);
            }
        }

        @Override
        public boolean onLongClick(android.view.View v) {
            if (ImageViewHelper.hasDrawable(cover)) {
                ActivityAlbumSave.start(activity, cover, music);
                return true;
            }
            return false;
        }
    }

    private class PlayPagerAdapter extends HolderPagerAdapter {
        private LayoutInflater inflater;

        PlayPagerAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return musicList.size();
        }

        /**
         * Rebinds only holders whose position now maps to a different track, so unchanged covers
         * are not reloaded after notifyDataSetChanged.
         */
        @Override
        public boolean needsUpdate(Holder itemHolder) {
            PagerItemHolder pagerItemHolder = (PagerItemHolder) itemHolder;
            return !musicList.get(itemHolder.getPosition()).equals(pagerItemHolder.music);
        }

        @Override
        public void onBindHolder(Holder itemHolder) {
            Music music = musicList.get(itemHolder.getPosition());
            PagerItemHolder pagerItemHolder = (PagerItemHolder) itemHolder;
            pagerItemHolder.bind(music);
        }

        @Override
        public Holder onCreateHolder(int position) {
            return new PagerItemHolder(inflater.inflate(R.layout.music_play_pager_item, null));
        }
    }

}
