/*
 * Lists the device's videos from MediaStore and plays a chosen one in a VideoView shown over the
 * list. initView wires up the toolbar, the list and the player, then secures the read permission
 * before calling loadData. The BaseActivity hooks run loadDataInBackground for the query and pass
 * its list to onDataLoaded, which refills the shared videos list behind VideoAdapter. A row tap
 * calls play, which first pauses the app's music. closePlayer hides the player again when a video
 * ends or back is pressed, and onPause pauses a running video.
 */
package com.prisario.video.activity;

import android.Manifest;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lb.library.AndroidUtil;
import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.config.ActivityUtil;
import app.config.ToolbarUtil;
import app.theme.ThemeManager;
import player.PlayerManager;
import theme.ThemeConfig;
import utils.StatusBarUtil;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * The device's videos (MediaStore.Video); a tap plays the video in a VideoView over the list.
 */
public class VideoMainActivity extends BaseActivity {

    /**
     * Backing list of VideoAdapter. Only onDataLoaded changes it: it clears and refills the list,
     * then notifies the adapter.
     */
    private final List<VideoItem> videos = new ArrayList<>();
    private VideoAdapter adapter;
    private TextView emptyView;
    private View progressView;
    /**
     * Container of the VideoView. Its visibility also tells onBackPressed whether a video is open.
     */
    private View playerLayout;
    private VideoView videoView;

    public static void start(Context context) {
        AndroidUtil.start(context, VideoMainActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_main;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.video_list_title);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ToolbarUtil.setupToolbar(toolbar);
        emptyView = view.findViewById(R.id.g2_empty);
        emptyView.setText(R.string.video_list_empty);
        progressView = view.findViewById(R.id.g2_progress);
        RecyclerView list = view.findViewById(R.id.g2_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VideoAdapter();
        list.setAdapter(adapter);
        playerLayout = view.findViewById(R.id.video_player_layout);
        videoView = view.findViewById(R.id.video_view);
        // The controller is anchored to the video view and supplies the play, pause and seek
        // controls for the video.
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // When a video ends, the player is stopped and hidden, so the list shows again.
        videoView.setOnCompletionListener(mp -> closePlayer());
        // The spinner stays up until onDataLoaded hides it, which happens on every branch below,
        // including a denied permission.
        progressView.setVisibility(View.VISIBLE);
        // There are three paths. On Android 13 and later without READ_MEDIA_VIDEO, the permission
        // is requested and onRequestPermissionsResult loads the list. Below 13, ActivityUtil
        // checks its own permission before running loadData. On 13 and later with the grant
        // already held, loading starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_VIDEO}, 31);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            ActivityUtil.checkPermissionAndRun(this, true, this::loadData);
        } else {
            loadData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Loads whatever the grant result. Without access the query returns only what the system
        // allows, and a RuntimeException leaves the list empty.
        loadData();
    }

    @Override
    protected Object loadDataInBackground(Object param) {
        List<VideoItem> found = new ArrayList<>();
        // The column order here fixes the cursor indexes 0, 1 and 2 that are read below.
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION};
        // Newest additions come first. The try-with-resources closes the cursor, and a null cursor
        // skips the loop and returns an empty list.
        try (Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                VideoItem item = new VideoItem();
                // Both VideoView and Glide open this content URI built from _ID.
                item.uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                item.name = cursor.getString(1);
                item.duration = cursor.getLong(2);
                found.add(item);
            }
        } catch (RuntimeException e) {
            // no permission or no media store: the list stays empty
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(Object param, Object result) {
        progressView.setVisibility(View.GONE);
        videos.clear();
        // The unchecked cast relies on result being the list built by loadDataInBackground.
        videos.addAll((List<VideoItem>) result);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void play(VideoItem item) {
        // PlayerManager.playPause toggles, so it is called only while music is playing, which
        // pauses it instead of starting it when the video begins.
        if (PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().playPause();
        }
        playerLayout.setVisibility(View.VISIBLE);
        // Setting a new URI replaces any video loaded earlier.
        videoView.setVideoURI(item.uri);
        videoView.start();
    }

    private void closePlayer() {
        // stopPlayback releases the playing media, so the next play starts the chosen video from
        // the beginning.
        videoView.stopPlayback();
        playerLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This only pauses: the player stays visible, so the user can resume with the controller.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public void onBackPressed() {
        // With a video open, back closes it and stays on the list. A second back leaves the
        // activity.
        if (playerLayout.getVisibility() == View.VISIBLE) {
            closePlayer();
            return;
        }
        super.onBackPressed();
    }

    /**
     * One row of the list: the content URI, the display name and the MediaStore duration in
     * milliseconds.
     */
    private static class VideoItem {
        Uri uri;
        String name;
        long duration;
    }

    private class VideoAdapter extends RecyclerView.Adapter<VideoHolder> {

        @NonNull
        @Override
        public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_g2_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
            VideoItem item = videos.get(position);
            ThemeConfig theme = ThemeManager.getInstance().getCurrentTheme();
            holder.title.setText(item.name);
            // The duration is in milliseconds and formatElapsedTime takes seconds. For example,
            // 125000 ms becomes 125 s and shows as 2:05.
            holder.subtitle.setText(DateUtils.formatElapsedTime(item.duration / 1000));
            holder.title.setTextColor(theme.getItemTextColor());
            holder.subtitle.setTextColor(theme.getItemTextExtraColor());
            // Glide.with(holder.icon) ties the request to the view, and loading the video URI
            // gives a frame to use as the thumbnail. centerCrop fills the icon.
            Glide.with(holder.icon).load(item.uri).centerCrop().into(holder.icon);
            // The listener captures the item bound at this moment, so a recycled holder plays
            // whatever it was last bound to.
            holder.itemView.setOnClickListener(v -> play(item));
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }
    }

    private static class VideoHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView subtitle;

        VideoHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.g2_row_icon);
            title = itemView.findViewById(R.id.g2_row_title);
            subtitle = itemView.findViewById(R.id.g2_row_subtitle);
        }
    }
}
