/*
 * Shows the songs of one set as checkable rows and keeps track of which songs are ticked. setData,
 * selectAll, clearSelection and row clicks all change the selected set. Each change reports the
 * new count to the SelectionListener. getSelectedMusics returns the ticked songs in list order.
 * Ticked state lives only in the adapter, and every bind copies it into the row checkbox.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.image.AlbumArtLoader;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Multi-select song list of one set.
 */
public class MusicSelectAdapter extends RecyclerView.Adapter<MusicSelectAdapter.Holder> {

    private final LayoutInflater inflater;
    private final MusicSet set;
    private final boolean dragEnabled;
    private final List<Music> musics = new ArrayList<>();
    /**
     * Membership uses Music equals and hashCode, so a new Music object equal to an old one stays
     * selected.
     */
    private final Set<Music> selected = new HashSet<>();
    private SelectionListener selectionListener;

    public MusicSelectAdapter(MusicRecyclerView recyclerView, LayoutInflater inflater, MusicSet set,
                              boolean dragEnabled) {
        this.inflater = inflater;
        this.set = set;
        this.dragEnabled = dragEnabled;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setData(List<Music> data) {
        musics.clear();
        if (data != null) {
            musics.addAll(data);
        }
        // Drops selections for songs no longer in the list. Songs still present stay ticked across
        // a reload.
        selected.retainAll(new HashSet<>(musics));
        notifyDataSetChanged();
        // Reports even when the count is unchanged, so the listener sees the count after every
        // reload.
        report();
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }

    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
        report();
    }

    /**
     * Walks musics rather than the HashSet, so the result follows display order and not hash
     * order.
     */
    public List<Music> getSelectedMusics() {
        List<Music> list = new ArrayList<>();
        for (Music music : musics) {
            if (selected.contains(music)) {
                list.add(music);
            }
        }
        return list;
    }

    public void selectAll(boolean select) {
        // Clearing first means selectAll(false) empties the selection and selectAll(true) holds
        // exactly the current songs.
        selected.clear();
        if (select) {
            selected.addAll(musics);
        }
        notifyDataSetChanged();
        report();
    }

    private void report() {
        if (selectionListener != null) {
            selectionListener.onSelectionCountChanged(selected.size());
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_d_music_select, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Music music = musics.get(position);
        // Stored so the click handler knows which song this recycled row now shows.
        holder.music = music;
        holder.title.setText(music.getTitle());
        holder.artist.setText(music.getArtist());
        holder.checkBox.setChecked(selected.contains(music));
        // The drag handle only appears when the adapter was built with drag enabled. It is hidden
        // otherwise.
        holder.drag.setVisibility(dragEnabled ? View.VISIBLE : View.GONE);
        AlbumArtLoader.loadThumbnail(holder.album, music);
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView album;
        final TextView title;
        final TextView artist;
        final CheckBox checkBox;
        final View drag;
        Music music;

        Holder(View view) {
            super(view);
            album = view.findViewById(R.id.music_item_album);
            title = view.findViewById(R.id.music_item_title);
            artist = view.findViewById(R.id.music_item_artist);
            checkBox = view.findViewById(R.id.music_item_checkbox);
            drag = view.findViewById(R.id.music_item_drag);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (music == null) {
                return;
            }
            // remove returns false when the song was not ticked, so one branch toggles in both
            // directions.
            if (!selected.remove(music)) {
                selected.add(music);
            }
            // Only this row's checkbox is updated. No notify is issued, so other rows keep their
            // views.
            checkBox.setChecked(selected.contains(music));
            report();
        }
    }
}
