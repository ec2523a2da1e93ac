/*
 * Keeps the home-screen widgets in step with the shared PlayerManager. Every redraw goes through
 * update, which builds one RemoteViews from the player's current song and playing state and
 * applies it to all placed widgets. The play/pause and next buttons send broadcasts back to this
 * provider, which acts on the player and redraws. The first update also registers a static
 * PlayerWatcher, so later song and playing changes redraw the widgets without a broadcast.
 */
package com.prisario.music.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;

import app.ui2.MusicEventListener;
import player.PlayerManager;
import theme.ThemeConfig;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Home-screen widget: the current song with play/pause and next. While the process lives it
 * follows the player through a MusicEventListener.
 */
public class MusicWidgetProvider extends AppWidgetProvider {

    /**
     * Both actions are matched only in onReceive, and the button intents name this class
     * explicitly.
     */
    private static final String ACTION_PLAY_PAUSE = "com.prisario.music.widget.PLAY_PAUSE";
    private static final String ACTION_NEXT = "com.prisario.music.widget.NEXT";

    /**
     * Created once per process and never removed; it holds the application context.
     */
    private static PlayerWatcher watcher;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        update(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super still dispatches the standard widget broadcasts such as onUpdate; the custom
        // actions are checked after it.
        super.onReceive(context, intent);
        if (ACTION_PLAY_PAUSE.equals(intent.getAction())) {
            PlayerManager.getInstance().playPause();
            // Redrawing after the player call shows the new state without waiting for a listener
            // event.
            update(context);
        } else if (ACTION_NEXT.equals(intent.getAction())) {
            PlayerManager.getInstance().next();
            update(context);
        }
    }

    /** Redraws every placed widget from the player's current state. */
    public static void update(Context context) {
        // The application context is used so the static watcher and the pending intents do not
        // keep a short-lived context alive.
        Context app = context.getApplicationContext();
        if (watcher == null) {
            watcher = new PlayerWatcher(app);
            PlayerManager.getInstance().addListener(watcher);
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int[] ids = manager.getAppWidgetIds(new ComponentName(app, MusicWidgetProvider.class));
        // With no widget placed nothing is drawn, but the watcher has already been registered by
        // this point.
        if (ids == null || ids.length == 0) {
            return;
        }
        PlayerManager player = PlayerManager.getInstance();
        Music music = player.getCurrentMusic();
        RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.widget_music_player);
        // A missing or invalid song shows the placeholder title and a blank artist.
        if (music != null && music.isValid()) {
            views.setTextViewText(R.id.widget_music_title, music.getTitle());
            views.setTextViewText(R.id.widget_music_artist, music.getArtist());
        } else {
            views.setTextViewText(R.id.widget_music_title, app.getString(R.string.widget_no_song));
            views.setTextViewText(R.id.widget_music_artist, "");
        }
        views.setImageViewResource(R.id.widget_music_play_pause,
                player.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // Each button has its own request code; FLAG_UPDATE_CURRENT refreshes an existing matching
        // pending intent instead of keeping its old extras.
        views.setOnClickPendingIntent(R.id.widget_music_play_pause, broadcast(app, ACTION_PLAY_PAUSE, 1));
        views.setOnClickPendingIntent(R.id.widget_music_next, broadcast(app, ACTION_NEXT, 2));
        Intent open = new Intent(app, MainActivity.class);
        views.setOnClickPendingIntent(R.id.widget_music_info,
                PendingIntent.getActivity(app, 3, open, pendingFlags()));
        // One RemoteViews is applied to every id, so all placed widgets show the same content.
        manager.updateAppWidget(ids, views);
    }

    private static PendingIntent broadcast(Context context, String action, int requestCode) {
        Intent intent = new Intent(context, MusicWidgetProvider.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, requestCode, intent, pendingFlags());
    }

    private static int pendingFlags() {
        // FLAG_IMMUTABLE exists only from API 23, so older versions get FLAG_UPDATE_CURRENT alone.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /**
     * Only song changes and playing-state changes trigger a redraw; progress, playlist, theme and
     * custom events are ignored, so they never touch the widget.
     */
    private static class PlayerWatcher implements MusicEventListener {
        private final Context context;

        PlayerWatcher(Context context) {
            this.context = context;
        }

        @Override
        public void onPlayStateChanged() {
        }

        @Override
        public void onProgressChanged(int progress) {
        }

        @Override
        public void onMusicChanged(Music music) {
            update(context);
        }

        @Override
        public void onPlaylistChanged() {
        }

        @Override
        public void applyTheme(ThemeConfig theme) {
        }

        @Override
        public void onPlayingChanged(boolean playing) {
            update(context);
        }

        @Override
        public void onCustomEvent(Object event) {
        }
    }
}
