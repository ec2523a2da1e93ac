/*
 * Lists the play queue on the lock screen on top of SelectableAdapter, which binds items through
 * the holder's bindContent and updateState. setItems replaces the list. setCurrentMusic stores the
 * playing song and refreshes, so updateState can highlight its row. Each row's favourite and
 * remove buttons route clicks through the base holder's click handling.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import player.MusicQuery;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import ui.recycler.SelectableAdapter;

/**
 * Rows of the play queue on the lock screen: title, artist, favourite toggle and remove button.
 */
public class QueueAdapter extends SelectableAdapter<Music, QueueAdapter.Holder> {

    /**
     * Compared in updateState to mark the playing row. It may be null, and then the comparison
     * uses MusicQuery.isSameMusic.
     */
    private Music currentMusic;

    public QueueAdapter(Context context, LayoutInflater inflater) {
        super(inflater);
    }

    public void setItems(List<Music> musics) {
        // Stores a copy, so later changes to the caller's list do not change the rows until
        // setItems is called again.
        this.items = musics == null ? new ArrayList<Music>() : new ArrayList<>(musics);
        notifyDataSetChanged();
    }

    public void setCurrentMusic(Music music) {
        this.currentMusic = music;
        refresh();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(this, inflater.inflate(R.layout.item_d_queue, parent, false));
    }

    static class Holder extends SelectableAdapter.BaseViewHolder<Music> {
        final TextView title;
        final TextView artist;
        final ImageView favorite;
        final ImageView remove;

        Holder(QueueAdapter adapter, View view) {
            super(adapter, view);
            title = view.findViewById(R.id.music_item_title);
            artist = view.findViewById(R.id.music_item_artist);
            favorite = view.findViewById(R.id.music_item_favorite);
            remove = view.findViewById(R.id.music_item_remove);
            // Only the two buttons get this listener here. What a click does is decided by the
            // base holder.
            favorite.setOnClickListener(this);
            remove.setOnClickListener(this);
        }

        @Override
        public void updateState() {
            QueueAdapter adapter = getOwnerAdapter();
            // Marks the row selected when its song matches the current one.
            boolean current = MusicQuery.isSameMusic(item, adapter.currentMusic);
            itemView.setSelected(current);
            // Titles of other rows are dimmed to 0.8 alpha, so the playing song stands out.
            title.setAlpha(current ? 1f : 0.8f);
            // Favourite state comes from the Music item itself and is read on every update.
            favorite.setSelected(item.isFavorite());
        }

        @Override
        public void bindContent(Music music) {
            title.setText(music.getTitle());
            artist.setText(music.getArtist());
        }
    }
}
