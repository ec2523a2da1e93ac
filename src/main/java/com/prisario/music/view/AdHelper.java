/*
 * Builds a horizontal RecyclerView of album sets and hands it to the page through getView. setData
 * replaces the albums and hides the row when there are none. Tapping an album opens its album
 * screen through ActivityAlbumMusic.
 */
package com.prisario.music.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;

import app.config.MusicSetUtil;
import app.image.AlbumArtLoader;
import app.image.AlbumPlaceholder;
import app.theme.ThemeManager;
import theme.ThemeConfig;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Not an ad: the header row of an artist page, a horizontal list of that artist's albums.
 */
public class AdHelper {

    private final BaseActivity activity;
    private final RecyclerView recyclerView;
    private final ArrayList<MusicSet> albums = new ArrayList<>();
    private final AlbumAdapter adapter;

    public AdHelper(BaseActivity activity) {
        this.activity = activity;
        recyclerView = new RecyclerView(activity);
        // The height comes from a dimension resource. The row starts hidden until setData supplies
        // albums.
        recyclerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                activity.getResources().getDimensionPixelSize(R.dimen.album_recycler_height)));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter = new AlbumAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.GONE);
    }

    public void setData(ArrayList<MusicSet> sets) {
        // Copies into the helper's own list, so later changes to the caller's list do not reach
        // the adapter; null or empty input hides the row.
        albums.clear();
        if (sets != null) {
            albums.addAll(sets);
        }
        // A full refresh, since the whole list may have changed.
        adapter.notifyDataSetChanged();
        recyclerView.setVisibility(albums.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public View getView() {
        return recyclerView;
    }

    private class AlbumAdapter extends RecyclerView.Adapter<AlbumHolder> {

        @NonNull
        @Override
        public AlbumHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AlbumHolder(LayoutInflater.from(activity).inflate(R.layout.item_g2_album, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull AlbumHolder holder, int position) {
            final MusicSet set = albums.get(position);
            // Theme colours are read on every bind, so rows bound after a theme change take the
            // new colours.
            ThemeConfig theme = ThemeManager.getInstance().getCurrentTheme();
            holder.name.setText(set.getName());
            holder.count.setText(MusicSetUtil.getSongCountText(set.getMusicCount()));
            holder.name.setTextColor(theme.getItemTextColor());
            holder.count.setTextColor(theme.getItemTextExtraColor());
            // -5 is the album set id, so the placeholder is created for the album kind.
            AlbumArtLoader.load(holder.cover, set, AlbumPlaceholder.create(-5, true));
            // Set again on every bind, so a recycled row opens the album it now shows.
            holder.itemView.setOnClickListener(v -> ActivityAlbumMusic.start(activity, set));
        }

        @Override
        public int getItemCount() {
            return albums.size();
        }
    }

    private static class AlbumHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView count;

        AlbumHolder(View itemView) {
            super(itemView);
            // Looked up once per holder and reused for every later bind.
            cover = itemView.findViewById(R.id.g2_album_cover);
            name = itemView.findViewById(R.id.g2_album_name);
            count = itemView.findViewById(R.id.g2_album_count);
        }
    }
}
