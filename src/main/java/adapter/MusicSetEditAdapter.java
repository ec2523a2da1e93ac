/*
 * Shows every playlist in the activity's list with a checkbox and a drag handle. Ticking a row
 * changes the activity's selected list directly and asks the activity to update its title.
 * Touching the drag handle starts an ItemTouchHelper drag. The adapter copies neither list, so
 * changes made by the activity or by dragging appear on the next bind.
 */
package adapter;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;

import app.config.MusicSetUtil;
import app.image.AlbumArtLoader;
import app.image.AlbumPlaceholder;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Multi-select list of playlists; both lists belong to the activity and are edited in place.
 */
public class MusicSetEditAdapter extends RecyclerView.Adapter<MusicSetEditAdapter.Holder> {

    private final ActivityPlaylistEdit activity;
    private final ItemTouchHelper itemTouchHelper;
    /**
     * Owned by the activity. Row order and count come straight from this list.
     */
    private final ArrayList<MusicSet> all;
    /**
     * Shared with the activity, which reads it after ticks. Membership checks use MusicSet equals.
     */
    private final ArrayList<MusicSet> selected;

    public MusicSetEditAdapter(ActivityPlaylistEdit activity, MusicRecyclerView recyclerView,
                               ItemTouchHelper itemTouchHelper, ArrayList<MusicSet> all,
                               ArrayList<MusicSet> selected) {
        this.activity = activity;
        this.itemTouchHelper = itemTouchHelper;
        this.all = all;
        this.selected = selected;
    }

    @Override
    public int getItemCount() {
        return all.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(activity.getLayoutInflater()
                .inflate(R.layout.item_d_music_select, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MusicSet set = all.get(position);
        holder.set = set;
        AlbumArtLoader.load(holder.image, set, AlbumPlaceholder.create(2, false));
        holder.name.setText(set.getName());
        holder.count.setText(MusicSetUtil.getSongCountText(set.getMusicCount()));
        // Checkbox state is taken again on every bind, so recycled rows never keep an old tick.
        holder.checkBox.setChecked(selected.contains(set));
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnTouchListener {
        final ImageView image;
        final TextView name;
        final TextView count;
        final CheckBox checkBox;
        final View drag;
        MusicSet set;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.music_item_album);
            name = view.findViewById(R.id.music_item_title);
            count = view.findViewById(R.id.music_item_artist);
            checkBox = view.findViewById(R.id.music_item_checkbox);
            drag = view.findViewById(R.id.music_item_drag);
            view.setOnClickListener(this);
            drag.setOnTouchListener(this);
        }

        @Override
        public void onClick(View v) {
            if (set == null) {
                return;
            }
            // remove returns false when absent, so one call toggles the tick either way.
            if (!selected.remove(set)) {
                selected.add(set);
            }
            checkBox.setChecked(selected.contains(set));
            // The selected list has already changed, so the activity's title sees the new state.
            activity.updateTitle();
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A drag starts as soon as the handle is pressed, without waiting for a long press. It
            // only does so when a touch helper was supplied.
            if (event.getAction() == MotionEvent.ACTION_DOWN && itemTouchHelper != null) {
                itemTouchHelper.startDrag(this);
            }
            // Returning false lets the touch event carry on to the views below.
            return false;
        }
    }
}
