/*
 * Keeps a swipeable pager of album art in step with the player. musicList holds the songs shown;
 * reload fills it from the play mode's own list or from the player queue, and adds a placeholder
 * song so it is never empty afterwards. The inner adapter creates one ItemHolder per page and
 * rebinds a page only when its song changes. setCurrentMusic moves the pager to the playing song,
 * while onPageSelected turns a swipe into a playMusic call. The owner calls release when its view
 * goes away.
 */
package app.play.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.prisario.base.activity.BActivity;
import com.prisario.music.activity.ActivityAlbumSave;
import com.prisario.music.entity.Music;
import com.prisario.music.view.viewpager.HolderPagerAdapter;
import com.prisario.music.view.viewpager.ViewPager;

import image.ImageUtil;

import java.util.ArrayList;

import pager.PagerDecorator;

import app.config.MusicShareUtil;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import player.MusicQuery;
import player.PlayerManager;
import util.ListUtil;

import app.image.AlbumArtLoader;
import app.config.PlayerPreferences;

public class PlayPagerController implements ViewPager.OnPageChangeListener {

    /**
     * getCount and binding read this list directly, so any change must be followed by
     * notifyDataSetChanged, as reload does.
     */
    private final ArrayList<Music> musicList = new ArrayList<>();
    private ViewPager pager;
    private BActivity activity;
    private PagerAdapter adapter;
    private Music currentMusic;
    private PagerDecorator pagerDecorator;
    private View.OnClickListener itemClickListener;
    /**
     * Whether the play mode carried its own music list at the last reload. It chooses the list
     * source in reload.
     */
    private boolean playingFromSet;


    public PlayPagerController(BActivity activity, ViewPager pager) {
        this.activity = activity;
        this.pager = pager;

        pagerDecorator = MusicShareUtil.getPagerDecorator();
        // The same decorator is reset on every page in syncPagerPosition, so pages left
        // transformed by a swipe are restored.
        this.pager.setPageTransformer(true, pagerDecorator);
        // Cached so checkPlaySourceChanged can tell when the source actually changes.
        playingFromSet = PlayerManager.getInstance().getPlayMode().hasMusicList();
        this.adapter = new PagerAdapter(activity.getLayoutInflater());
        this.pager.setAdapter(adapter);
        this.pager.addOnPageChangeListener(this);
        // When the swipe preference is off, the pager is disabled.
        this.pager.setEnabled(PlayerPreferences.getInstance().getBoolean("swipe_change_songs", true));
    }

    public void release() {
        pager.removeOnPageChangeListener(this);
    }

    // 查找歌曲在列表中的位置，找不到时返回 0
    private int indexOfMusic(Music music) {
        // A linear scan. If a song appears twice, the first match wins.
        for (int i = 0; i < musicList.size(); i++) {
            if (MusicQuery.isSameMusic(musicList.get(i), music)) {
                return i;
            }
        }
        return 0;
    }

    private void syncPagerPosition() {
        int index = PlayerManager.getInstance().getCurrentIndex();
        // The player's index is trusted only if it is in range and points at currentMusic.
        // Example: index 5 with a 3-song list fails the range check, so the page is found by
        // searching instead.
        if (index < 0 || index >= musicList.size() || !musicList.get(index).equals(currentMusic)) {
            index = indexOfMusic(currentMusic);
        }
        // Jumps without animation.
        pager.setCurrentItem(index, false);
        for (HolderPagerAdapter.Holder holder : adapter.getHolders()) {
            pagerDecorator.reset(holder.itemView);
        }
    }

    /**
     * Reloading on every play state change would rebuild all pages. It happens only when the play
     * source switches.
     */
    public void checkPlaySourceChanged() {
        boolean fromSet = PlayerManager.getInstance().getPlayMode().hasMusicList();
        if (playingFromSet != fromSet) {
            playingFromSet = fromSet;
            reload();
        }
    }

    public void setCurrentMusic(Music music) {
        currentMusic = music;
        syncPagerPosition();
        for (HolderPagerAdapter.Holder holder : adapter.getHolders()) {
            ItemHolder itemHolder = (ItemHolder) holder;
            // Only the page bound to the new song reloads its art.
            if (currentMusic.equals(itemHolder.music)) {
                AlbumArtLoader.loadAlbumArt(itemHolder.image, music, R.drawable.vector_default_music);
            }
        }
    }

    public void reload() {
        playingFromSet = PlayerManager.getInstance().getPlayMode().hasMusicList();
        musicList.clear();

        // When playing from a set, pages come from the set's own list. Otherwise they come from the
        // player queue.
        if (playingFromSet) {
            musicList.addAll(PlayerManager.getInstance().getPlayMode().getMusicList());
        } else {
            musicList.addAll(PlayerManager.getInstance().getQueue(true));
        }

        // The placeholder guarantees at least one page even when the source list is empty.
        if (musicList.isEmpty()) {
            musicList.add(Music.createEmpty());
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // Position sync must come after the adapter learns the new count.
            syncPagerPosition();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position, boolean fromScroll) {
        // Only selections flagged as coming from a scroll start playback, and only for an index
        // inside musicList.
        if (fromScroll && !ListUtil.isInvalidIndex(musicList, position)) {
            PlayerManager.getInstance().playMusic(null, musicList.get(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    private class ItemHolder extends HolderPagerAdapter.Holder implements View.OnClickListener, View.OnLongClickListener {
        public Music music;
        private ImageView image;

        ItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.music_play_pager_item_image);
            image.setOnClickListener(this);
            image.setOnLongClickListener(this);
        }

        void bindMusic(Music music) {
            this.music = music;
            AlbumArtLoader.loadAlbumArt(image, music, R.drawable.vector_default_music);
        }

        @Override
        public void onClick(View v) {
            // Forwards the tap to the listener set by the owner, which is the fragment's onClick
            // in PlayContentFragment.
            if (itemClickListener != null) {
                itemClickListener.onClick(v);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press opens the save screen only when an image is loaded. Otherwise it
            // returns false, so the long press is not consumed.
            if (ImageUtil.hasDrawable(image)) {
                ActivityAlbumSave.start(activity, image, music);
                return true;
            }
            return false;
        }
    }

    private class PagerAdapter extends HolderPagerAdapter {

        private LayoutInflater inflater;

        PagerAdapter(LayoutInflater inflater) {
            super();
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return musicList.size();
        }

        @Override
        public boolean needsUpdate(Holder holder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            // A page is rebound only when the song at its position differs from the one it shows,
            // for example after reload reorders the list.
            return !musicList.get(holder.getPosition()).equals(itemHolder.music);
        }

        @Override
        public void onBindHolder(Holder holder) {
            Music music = musicList.get(holder.getPosition());
            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.bindMusic(music);
        }

        @Override
        public Holder onCreateHolder(int position) {
            // Inflated with no parent. The pager base class is left to attach the view.
            return new ItemHolder(inflater.inflate(R.layout.music_play_pager_item2, null));
        }
    }
}
