/*
 * Builds a flat row list of headers and rows from the sections, filtered by a lowercase search
 * query. setSections, filter and header clicks all call applyFilter and then notifyDataSetChanged.
 * applyFilter rewrites each section's songs list to the current matches and keeps the full list in
 * its alternate list. Row clicks, and clicks on a row's menu button, are passed to the
 * OnItemClickListener with the clicked view and item.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.config.MusicSetUtil;
import app.image.AlbumArtLoader;
import app.image.AlbumPlaceholder;
import player.MusicQuery;
import player.PlayerManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Sectioned search results: a header per section, then its (filtered) song or set rows.
 */
public class MusicSetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, ListItem item);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_SONG = 1;
    private static final int TYPE_SET = 2;

    private final BaseActivity activity;
    /**
     * Section objects are kept as given, not copied, and applyFilter changes their songs and
     * alternateSongs lists in place.
     */
    private List<ListSection> sections = new ArrayList<>();
    /**
     * One match list per section, in the same order as sections, rebuilt on every applyFilter.
     */
    private final List<List<ListItem>> filtered = new ArrayList<>();
    /**
     * Mixed list of what the RecyclerView shows: ListSection objects for headers and ListItem
     * objects for rows.
     */
    private final List<Object> rows = new ArrayList<>();
    /**
     * Always lowercase and never null. The empty string means no filtering.
     */
    private String query = "";
    private OnItemClickListener listener;

    public MusicSetAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public int getSectionCount() {
        return sections.size();
    }

    public List<ListSection> getSections() {
        return sections;
    }

    public void setSections(List<ListSection> sections) {
        // A null argument becomes an empty list, so applyFilter can loop without a null check.
        this.sections = sections == null ? new ArrayList<ListSection>() : sections;
        applyFilter();
        notifyDataSetChanged();
    }

    public void filter(String query) {
        // The query is lowercased once here, and matches lowercases each title, so the search
        // ignores case.
        this.query = query == null ? "" : query.toLowerCase();
        applyFilter();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds filtered and rows from scratch. Callers must follow it with a notify call, which
     * every caller here does.
     */
    private void applyFilter() {
        filtered.clear();
        rows.clear();
        for (ListSection section : sections) {
            List<ListItem> matches = new ArrayList<>();
            // the whole list stays the alternate list; the songs list becomes the search result
            // (SearchFragment queues one or the other, as the "queue for searching" setting says)
            if (section.getAlternateSongs() == null) {
                // Runs only on a section's first pass. Later passes filter from the saved full
                // list, not from the already filtered songs. Example: 5 songs and query "lo"
                // matching 2 leaves songs at 2 and alternate at 5, and clearing the query brings
                // back all 5.
                section.setAlternateSongs(section.getSongs());
            }
            List<ListItem> items = section.getAlternateSongs();
            if (items != null) {
                for (ListItem item : items) {
                    if (matches(item)) {
                        matches.add(item);
                    }
                }
            }
            filtered.add(matches);
            section.setSongs(matches);
            // A section with no matches drops out entirely, header included.
            if (matches.isEmpty()) {
                continue;
            }
            rows.add(section);
            // A closed section shows its header but not its rows.
            if (section.isExpanded()) {
                rows.addAll(matches);
            }
        }
    }

    private boolean matches(ListItem item) {
        // An empty query matches every item, which restores the full list.
        if (query.isEmpty()) {
            return true;
        }
        // A song matches when the query is a substring of its title or its artist, both
        // lowercased.
        if (item instanceof SongItem) {
            Music music = ((SongItem) item).getMusic();
            return music.getTitle().toLowerCase().contains(query)
                    || music.getArtist().toLowerCase().contains(query);
        }
        // Any item that is not a SongItem is treated as a SetItem and matched on its display name.
        MusicSet set = ((SetItem) item).getMusicSet();
        return MusicSetUtil.getSetName(set).toLowerCase().contains(query);
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        if (row instanceof ListSection) {
            return TYPE_HEADER;
        }
        // A ListItem row picks the song or set type through isSong, so both share RowHolder but
        // are bound differently.
        return ((ListItem) row).isSong() ? TYPE_SONG : TYPE_SET;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(activity.getLayoutInflater()
                    .inflate(R.layout.item_d_search_header, parent, false));
        }
        return new RowHolder(activity.getLayoutInflater()
                .inflate(R.layout.item_d_search_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (holder instanceof HeaderHolder) {
            ListSection section = (ListSection) row;
            ((HeaderHolder) holder).section = section;
            ((HeaderHolder) holder).title.setText(activity.getString(section.getTitleRes()));
            return;
        }
        RowHolder rowHolder = (RowHolder) holder;
        ListItem item = (ListItem) row;
        rowHolder.item = item;
        if (item instanceof SongItem) {
            Music music = ((SongItem) item).getMusic();
            rowHolder.title.setText(music.getTitle());
            rowHolder.subtitle.setText(music.getArtist());
            // Highlights the row of the song the player is on now, compared through
            // MusicQuery.isSameMusic.
            rowHolder.itemView.setSelected(MusicQuery.isSameMusic(music,
                    PlayerManager.getInstance().getCurrentMusic()));
            AlbumArtLoader.loadThumbnail(rowHolder.image, music);
        } else {
            MusicSet set = ((SetItem) item).getMusicSet();
            rowHolder.title.setText(MusicSetUtil.getSetName(set));
            rowHolder.subtitle.setText(MusicSetUtil.getSetSubtitle(set));
            // Set rows are always cleared, because a recycled holder may still carry a song row's
            // highlight.
            rowHolder.itemView.setSelected(false);
            AlbumArtLoader.load(rowHolder.image, set, AlbumPlaceholder.create(set.getId(), false));
        }
    }

    class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        ListSection section;

        HeaderHolder(View view) {
            super(view);
            // The header layout's root view is itself the TextView.
            title = (TextView) view;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (section != null) {
                // Flips the open state and rebuilds the rows. Matches do not change, only whether
                // they are listed.
                section.setExpanded(!section.isExpanded());
                applyFilter();
                notifyDataSetChanged();
            }
        }
    }

    class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final TextView title;
        final TextView subtitle;
        final View menu;
        ListItem item;

        RowHolder(View view) {
            super(view);
            image = view.findViewById(R.id.music_item_album);
            title = view.findViewById(R.id.music_item_title);
            subtitle = view.findViewById(R.id.music_item_artist);
            menu = view.findViewById(R.id.music_item_menu);
            view.setOnClickListener(this);
            // The row and its menu share one handler. The clicked view goes to the listener, so it
            // can tell a menu tap from a row tap.
            menu.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null && item != null) {
                listener.onItemClick(v, item);
            }
        }
    }
}
