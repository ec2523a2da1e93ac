/*
 * Shows the activity's albums, artists, folders or genres with checkboxes, as list rows or grid
 * tiles. Ticking a row changes the activity's selected list directly and calls
 * updateSelectionTitle. Both lists are shared and not copied.
 */
package adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;

import app.config.MusicSetUtil;
import app.image.AlbumArtLoader;
import app.image.AlbumPlaceholder;
import app.util.MusicSetIdUtil;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Multi-select albums/artists/folders/genres, as a grid or a list.
 */
public class MusicSetAdapter extends BaseRecyclerAdapter {

    private static final int TYPE_LIST = 0;
    private static final int TYPE_GRID = 1;

    private final ActivityMusicSetEdit activity;
    private final ArrayList<MusicSet> all;
    private final ArrayList<MusicSet> selected;
    /**
     * False by default, so rows start in list layout.
     */
    private boolean gridMode;

    public MusicSetAdapter(ActivityMusicSetEdit activity, MusicRecyclerView recyclerView,
                           ArrayList<MusicSet> all, ArrayList<MusicSet> selected) {
        this.activity = activity;
        this.all = all;
        this.selected = selected;
    }

    @Override
    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
        notifyDataSetChanged();
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return all.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same type. Changing gridMode changes the type, and the RecyclerView
        // then inflates new holders with the other layout.
        return gridMode ? TYPE_GRID : TYPE_LIST;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts must contain the ids Holder looks up, since one Holder class serves both.
        int layout = viewType == TYPE_GRID ? R.layout.item_d_set_grid : R.layout.item_d_music_select;
        return new Holder(activity.getLayoutInflater().inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Holder holder = (Holder) viewHolder;
        MusicSet set = all.get(position);
        holder.set = set;
        // A set with id -6 gets a folder placeholder taken from its path. Other sets get a
        // placeholder from their id and the current grid mode.
        AlbumPlaceholder placeholder = set.getId() == -6
                ? AlbumPlaceholder.forFolder(MusicSetIdUtil.fromPath(set.getPath()))
                : AlbumPlaceholder.create(set.getId(), gridMode);
        AlbumArtLoader.load(holder.image, set, placeholder);
        holder.name.setText(MusicSetUtil.getSetName(set));
        holder.subtitle.setText(MusicSetUtil.getSetSubtitle(set));
        holder.checkBox.setChecked(selected.contains(set));
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final TextView name;
        final TextView subtitle;
        final CheckBox checkBox;
        MusicSet set;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.music_item_album);
            name = view.findViewById(R.id.music_item_title);
            subtitle = view.findViewById(R.id.music_item_artist);
            checkBox = view.findViewById(R.id.music_item_checkbox);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (set == null) {
                return;
            }
            // Toggles membership in the shared selected list: remove, or add when it was absent.
            if (!selected.remove(set)) {
                selected.add(set);
            }
            checkBox.setChecked(selected.contains(set));
            // The activity rebuilds its title from the shared selected list just changed.
            activity.updateSelectionTitle();
        }
    }
}
