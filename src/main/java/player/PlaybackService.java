/*
 * Runs as a foreground service that mirrors PlayerManager's state into a MediaSession and a
 * media-style notification, and turns session callbacks and notification buttons back into
 * PlayerManager calls. PlayerManager starts it when playback starts and calls refresh on every
 * track or play-state change; refresh reaches the instance through the static running field, set
 * in onCreate and cleared in onDestroy. Notification buttons come back as service-start intents
 * with an action, handled in onStartCommand. While playing the notification is foreground and
 * ongoing; when paused the service leaves the foreground but keeps the notification posted.
 */
package player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.IBinder;

import com.prisario.music.entity.Music;

import app.config.PlayerPreferences;

import bluetooth.BluetoothLyricController;

import com.prisario.music.activity.LockActivity;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import statusbar.StatusBarLyricsManager;

/**
 * Foreground service that keeps playback of {@link PlayerManager}'s MediaPlayer alive: it owns the
 * media session (headset/car buttons, metadata) and the media notification.
 */
public class PlaybackService extends Service {
    /**
     * Id of the low-importance channel created in onCreate on API 26 and up.
     */
    private static final String CHANNEL_ID = "playback";
    /**
     * One fixed id, so every startForeground and notify call replaces the same notification.
     */
    private static final int NOTIFICATION_ID = 1001;
    /**
     * Intent actions for the notification buttons and for the delete intent sent when the
     * notification is swiped away; all are read in onStartCommand.
     */
    private static final String ACTION_PLAY_PAUSE = "player.action.PLAY_PAUSE";
    private static final String ACTION_NEXT = "player.action.NEXT";
    private static final String ACTION_PREVIOUS = "player.action.PREVIOUS";
    private static final String ACTION_CLOSE = "player.action.CLOSE";

    /**
     * Null whenever the service is not running; lets the static refresh reach the live instance.
     */
    private static PlaybackService running;

    private MediaSession session;

    // Shows the lock-screen player when the screen goes off during playback.
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PlayerPreferences.getInstance().isLockScreen() && PlayerManager.getInstance().isPlaying()) {
                Intent lock = new Intent(context, LockActivity.class);
                // A receiver context has no activity task, so NEW_TASK is needed; excluding it
                // from recents keeps the lock-screen player out of the task list.
                lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                try {
                    context.startActivity(lock);
                } catch (RuntimeException e) {
                    util.LogUtils.error("PlaybackService", e);
                }
            }
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, PlaybackService.class);
        try {
            // From API 26 a service must be started as a foreground service and call
            // startForeground soon after; onStartCommand does that first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (RuntimeException e) {
            util.LogUtils.error("PlaybackService", e);
        }
    }

    public static void stop(Context context) {
        // After this the system calls onDestroy, which removes the notification and releases the
        // session.
        context.stopService(new Intent(context, PlaybackService.class));
    }

    /**
     * Re-reads the player state into the session and notification, if the service runs.
     */
    public static void refresh(Context context) {
        // Does nothing when the service is not running, so PlayerManager can call it at any time.
        if (running != null) {
            running.update();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
        session = new MediaSession(this, "PlaybackService");
        // Media buttons, the lock screen and other session clients call these; each one forwards
        // to PlayerManager, which moves the call to the main thread itself.
        session.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                PlayerManager.getInstance().play();
            }

            @Override
            public void onPause() {
                PlayerManager.getInstance().pause();
            }

            @Override
            public void onSkipToNext() {
                PlayerManager.getInstance().next();
            }

            @Override
            public void onSkipToPrevious() {
                PlayerManager.getInstance().previous();
            }

            @Override
            public void onSeekTo(long pos) {
                // The position arrives as a long and is cut to int milliseconds; seeking does not
                // start playback.
                PlayerManager.getInstance().seekTo((int) pos, false);
            }

            @Override
            public void onStop() {
                PlayerManager.getInstance().stop();
            }
        });
        // An inactive session receives no media button events.
        session.setActive(true);
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        // Notification channels exist from API 26; low importance keeps the notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.playback_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can receive a null intent, which is treated as no action.
        String action = intent != null ? intent.getAction() : null;
        // Called before acting on the intent, so the foreground-start deadline is met even for
        // button intents.
        startForeground(NOTIFICATION_ID, buildNotification());
        if (ACTION_PLAY_PAUSE.equals(action)) {
            PlayerManager.getInstance().playPause();
        } else if (ACTION_NEXT.equals(action)) {
            PlayerManager.getInstance().next();
        } else if (ACTION_PREVIOUS.equals(action)) {
            PlayerManager.getInstance().previous();
        } else if (ACTION_CLOSE.equals(action)) {
            // PlayerManager.stop stops this service, so no update follows.
            PlayerManager.getInstance().stop();
            return START_NOT_STICKY;
        }
        update();
        // Not sticky: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        running = null;
        unregisterReceiver(screenOffReceiver);
        // true also removes the notification.
        stopForeground(true);
        session.setActive(false);
        session.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    MediaSession getSession() {
        return session;
    }

    static PlaybackService getRunning() {
        return running;
    }

    void update() {
        PlayerManager manager = PlayerManager.getInstance();
        Music music = manager.getCurrentMusic();
        // getCurrentMusic returns an empty Music rather than null when nothing is current, so the
        // fields below are read from that placeholder.
        String title = music.getTitle();
        String line = BluetoothLyricController.getInstance().getCurrentLine();
        // A current lyric line, when there is one, replaces the title so session clients show the
        // lyric.
        if (line != null) {
            title = line;
        }
        session.setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, music.getArtist())
                .putString(MediaMetadata.METADATA_KEY_ALBUM, music.getAlbum())
                .putLong(MediaMetadata.METADATA_KEY_DURATION, music.getDuration())
                .build());
        // Declares every transport action the session callback handles; the position comes from
        // the player, and the speed is 1 while playing and 0 when paused so clients can run the
        // clock forward themselves.
        session.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE
                        | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackState.ACTION_SEEK_TO | PlaybackState.ACTION_STOP)
                .setState(manager.isPlaying() ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED,
                        manager.getProgress(), manager.isPlaying() ? 1f : 0f)
                .build());
        // Playing keeps the service in the foreground; when paused it leaves the foreground but
        // the notification is posted again, so the user can resume or swipe it away, which sends
        // ACTION_CLOSE.
        if (manager.isPlaying()) {
            startForeground(NOTIFICATION_ID, buildNotification());
        } else {
            stopForeground(false);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, buildNotification());
        }
    }

    private PendingIntent serviceIntent(String action, int requestCode) {
        // Intent aimed back at this service, carrying the button's action.
        Intent intent = new Intent(this, PlaybackService.class).setAction(action);
        // UPDATE_CURRENT updates an existing matching pending intent; FLAG_IMMUTABLE exists only
        // from API 23.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        return PendingIntent.getService(this, requestCode, intent, flags);
    }

    @SuppressWarnings("deprecation")
    private Notification buildNotification() {
        PlayerManager manager = PlayerManager.getInstance();
        Music music = manager.getCurrentMusic();
        // The channel constructor exists from API 26; older systems use the deprecated one.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        // Tapping the notification opens the app's launch activity, if the package has one.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, flags));
        }
        // The ticker shows the status-bar lyric; the compact view shows all three actions, in the
        // order added: previous, play/pause, next.
        builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(music.getTitle())
                .setContentText(music.getArtist())
                .setTicker(StatusBarLyricsManager.getInstance().getTicker())
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setOngoing(manager.isPlaying())
                .setDeleteIntent(serviceIntent(ACTION_CLOSE, 4))
                .addAction(android.R.drawable.ic_media_previous, getString(R.string.notification_previous), serviceIntent(ACTION_PREVIOUS, 1))
                .addAction(manager.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        getString(manager.isPlaying() ? R.string.notification_pause : R.string.notification_play), serviceIntent(ACTION_PLAY_PAUSE, 2))
                .addAction(android.R.drawable.ic_media_next, getString(R.string.notification_next), serviceIntent(ACTION_NEXT, 3))
                .setStyle(new Notification.MediaStyle()
                        .setMediaSession(session.getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2));
        return builder.build();
    }
}
