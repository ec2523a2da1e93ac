/*
 * Holds the play queue, current index, play mode and a single MediaPlayer, and exposes transport
 * and queue editing to the screens. Public methods re-post themselves to the main thread through
 * onMain, so player fields are touched only there, while queue fields are also read elsewhere
 * under lock. Each change updates state, saves the queue on the io thread and the position to
 * preferences, then notifies listeners and refreshes PlaybackService. Playback runs prepare,
 * onPrepared, then startPlayer, which takes focus and starts the progress tick and the service.
 * applyVolume multiplies gain, duck, fade and channel factors.
 */
package player;

import android.content.ContentUris;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import app.audio.GainRange;
import app.config.PlayerPreferences;
import app.equalizer.EqualizerManager;
import app.event.MusicChangeEvent;
import app.playmode.PlayMode;
import app.ui2.MusicEventListener;

import bluetooth.BluetoothLyricController;

import com.prisario.music.model.player.module.HeadsetPlugController;

import data.EffectManager;

import lyric.DeskLrcManager;

import util.AppContext;
import util.LogUtils;

/**
 * The playback facade every screen talks to: queue, play mode, current track and position, and a
 * MediaPlayer whose playback is kept alive by {@link PlaybackService}. The queue list is always
 * kept in play order (shuffling reorders it; the unshuffled order is kept to restore it), so queue
 * indexes and play-order indexes are the same. Listener callbacks run on the main thread; public
 * methods may be called from any thread.
 */
public class PlayerManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = "PlayerManager";
    /**
     * Set id under which the queue is stored and read back through EffectManager.
     */
    private static final int QUEUE_SET_ID = -9;
    /**
     * Progress tick period; the tick also saves the position every tenth run, about every 5
     * seconds.
     */
    private static final int TICK_MS = 500;

    private static volatile PlayerManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread, so database writes run in the order submitted and a later queue save
     * cannot overtake an earlier one.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    /**
     * Copy-on-write, so a listener may remove itself while being notified and iteration needs no
     * lock.
     */
    private final CopyOnWriteArrayList<MusicEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Object lock = new Object();

    // Guarded by lock; changed on the main thread only.
    private final List<Music> queue = new ArrayList<>();
    /**
     * Order before shuffling, kept only until the queue is edited; null means turning shuffle off
     * keeps the current order.
     */
    private List<Music> unshuffled;
    /**
     * -1 when nothing is current. Readers still range-check it against the queue size.
     */
    private int currentIndex = -1;
    /**
     * This class only replaces it, through its with... methods, always under lock.
     */
    private PlayMode<Music> playMode;

    // Main thread only.
    private MediaPlayer player;
    /**
     * True from onPrepared until the next releasePlayer; most player calls are made only then.
     */
    private boolean prepared;
    /**
     * volatile because isPlaying is read from any thread.
     */
    private volatile boolean playing;
    /**
     * Position in ms to reach once the player is prepared, and the progress reported while there
     * is no prepared player.
     */
    private int pendingSeek;
    /**
     * Comes from AudioEngine at construction and is set on every new MediaPlayer, so the session
     * id stays the same across tracks.
     */
    private int audioSessionId;
    /**
     * Two ranges are created with the same values; updateGainRanges tests each, and applyVolume
     * reads the first.
     */
    private final List<GainRange> gainRanges = new ArrayList<>();
    /**
     * 0.2 during a transient focus loss that allows ducking, 1 otherwise.
     */
    private float duckFactor = 1f;
    /**
     * Ramp set by fade for the fade-in on start and the fade-out on pause.
     */
    private float playFade = 1f;
    /**
     * Per-track fade-in and fade-out when gapless playback is off, recomputed on each tick.
     */
    private float trackFade = 1f;
    private float leftScale = 1f;
    private float rightScale = 1f;
    private float speed = 1f;
    private float pitch = 1f;
    /**
     * 0 means no auxiliary effect is attached.
     */
    private int auxEffectId;
    private float auxSendLevel;
    /**
     * Set once the saved queue was loaded or a new queue replaced it; a restore result arriving
     * after that is dropped.
     */
    private boolean restored;
    /**
     * play() was called before the saved queue arrived; the restore starts playback when it lands.
     */
    private boolean playWhenRestored;
    /**
     * Set when a transient focus loss paused playback, so regaining focus resumes it.
     */
    private boolean resumeOnFocusGain;
    /**
     * Action from SleepTimerManager to run at the end of the current track; cleared when it fires.
     */
    private Runnable pendingSleep;
    /**
     * Counts ticks so the position is saved on every tenth.
     */
    private int tickCount;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The chain stops rescheduling itself once paused or unprepared; startPlayer posts it
            // again.
            if (!playing || !prepared) {
                return;
            }
            int progress = getProgress();
            updateTrackFade(progress);
            for (MusicEventListener listener : listeners) {
                listener.onProgressChanged(progress);
            }
            BluetoothLyricController.getInstance().onProgress(getCurrentMusic(), progress);
            // Every tenth 500 ms tick, about every 5 seconds, the position is written to
            // preferences.
            if (++tickCount % 10 == 0) {
                saveProgress();
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    private PlayerManager() {
        context = AppContext.getInstance().getApplication();
        PlayerPreferences prefs = PlayerPreferences.getInstance();
        // Loop and random modes come back from preferences; there is no source list until a set is
        // played.
        playMode = new PlayMode<>(prefs.getLoopMode(), prefs.getRandomMode(), null);
        float withTag = prefs.getFloat("preamp_with_tag", 0f);
        float withoutTag = prefs.getFloat("preamp_without_tag", 0f);
        gainRanges.add(new GainRange(withTag, withoutTag));
        gainRanges.add(new GainRange(withTag, withoutTag));
        audioSessionId = AudioEngine.getInstance().generateAudioSessionId();
        // Asynchronous: the queue stays empty until the io thread posts the loaded list back.
        restoreQueue();
        // Posted to the main thread because getInstance, and so this constructor, may run on any
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ShakeManager.getInstance();
                HeadsetPlugController.getInstance().refresh();
                // Desktop lyrics left on come back with the app.
                if (prefs.isShowDesktopLyrics()) {
                    DeskLrcManager.getInstance().setShowDeskLrc(true);
                }
            }
        });
    }

    public static PlayerManager getInstance() {
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    instance = new PlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false on the main thread, so the caller carries on inline; otherwise posts r and
     * returns true, so the caller returns and runs again on the main thread. Every public mutator
     * starts with this check.
     */
    private boolean onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        handler.post(r);
        return true;
    }

    // ---- listeners -------------------------------------------------------------------------

    public void addListener(MusicEventListener listener) {
        // addIfAbsent keeps one entry per listener.
        listeners.addIfAbsent(listener);
    }

    public void removeListener(MusicEventListener listener) {
        listeners.remove(listener);
    }

    public List<MusicEventListener> getListeners() {
        // A copy, so callers cannot change the listener list.
        return new ArrayList<>(listeners);
    }

    public void postEvent(final Object event) {
        if (onMain(new Runnable() {
            @Override
            public void run() {
                postEvent(event);
            }
        })) {
            return;
        }
        for (MusicEventListener listener : listeners) {
            listener.onCustomEvent(event);
        }
    }

    private void notifyMusicChanged() {
        Music music = getCurrentMusic();
        for (MusicEventListener listener : listeners) {
            listener.onMusicChanged(music);
        }
        // The service shows the current track, so it is refreshed with every change.
        PlaybackService.refresh(context);
    }

    private void notifyPlaylistChanged() {
        for (MusicEventListener listener : listeners) {
            listener.onPlaylistChanged();
        }
    }

    private void notifyPlayStateChanged() {
        for (MusicEventListener listener : listeners) {
            listener.onPlayStateChanged();
        }
    }

    private void notifyPlaying() {
        for (MusicEventListener listener : listeners) {
            listener.onPlayingChanged(playing);
        }
        PlaybackService.refresh(context);
    }

    private void notifyProgress() {
        int progress = getProgress();
        for (MusicEventListener listener : listeners) {
            listener.onProgressChanged(progress);
        }
    }

    /**
     * Library data changed: queued tracks are re-read from the database (deleted or hidden ones
     * dropped, metadata and favourite flag refreshed).
     */
    public void notifyDataChanged() {
        // The library is read on the io thread and applied on the main thread.
        io.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Music> all;
                try {
                    all = EffectManager.getInstance().getMusics(-1);
                } catch (RuntimeException e) {
                    LogUtils.error(TAG, e);
                    // On failure the queue is left as it was.
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyLibrary(all);
                    }
                });
            }
        });
    }

    private void applyLibrary(List<Music> all) {
        // An empty library result leaves the queue untouched; only the playlist listeners are
        // notified.
        if (!all.isEmpty()) {
            Map<Integer, Music> byId = new HashMap<>();
            for (Music music : all) {
                // With repeated ids, the later entry wins.
                byId.put(music.getId(), music);
            }
            Music current = getCurrentMusic();
            List<Music> fresh = new ArrayList<>();
            synchronized (lock) {
                // Keeps the queue order but swaps in the reloaded objects; tracks missing from the
                // library are dropped.
                for (Music music : queue) {
                    Music reloaded = byId.get(music.getId());
                    if (reloaded != null) {
                        fresh.add(reloaded);
                    }
                }
            }
            // current was read before the rebuild, so a track whose path changed no longer matches
            // and counts as gone.
            int index = indexOf(fresh, current);
            // The empty placeholder is not valid, so an empty queue never counts as losing its
            // current track.
            boolean currentGone = current.isValid() && index < 0;
            synchronized (lock) {
                queue.clear();
                queue.addAll(fresh);
                unshuffled = null;
                // A found track keeps its new index; otherwise the old index is clamped into the
                // new size: old index 5 with 3 tracks left gives 2, and no tracks left gives -1.
                currentIndex = index >= 0 ? index : Math.min(Math.max(currentIndex, 0), queue.size() - 1);
                // The source list is filtered the same way; if nothing is left it becomes null, so
                // the queue becomes the source again.
                if (playMode.hasMusicList()) {
                    List<Music> source = new ArrayList<>();
                    for (Music music : playMode.getMusicList()) {
                        Music reloaded = byId.get(music.getId());
                        if (reloaded != null) {
                            source.add(reloaded);
                        }
                    }
                    playMode = playMode.withMusicList(source.isEmpty() ? null : source);
                }
            }
            saveQueue();
            // Only a current track that disappeared forces a new player, for the track now at that
            // index, playing only if playback was on.
            if (currentGone) {
                boolean wasPlaying = playing;
                releasePlayer();
                pendingSeek = 0;
                if (currentIndex >= 0) {
                    prepare(wasPlaying);
                } else {
                    setPlaying(false);
                }
            }
            notifyMusicChanged();
        }
        notifyPlaylistChanged();
    }

    public void notifyThemeChanged() {
        PlaybackService.refresh(context);
    }

    // ---- state -----------------------------------------------------------------------------

    public Music getCurrentMusic() {
        synchronized (lock) {
            if (currentIndex >= 0 && currentIndex < queue.size()) {
                return queue.get(currentIndex);
            }
        }
        return Music.createEmpty();
    }

    public int getCurrentIndex() {
        synchronized (lock) {
            // An index past the end also reads as -1.
            return currentIndex < queue.size() ? currentIndex : -1;
        }
    }

    public int getQueueSize() {
        synchronized (lock) {
            return queue.size();
        }
    }

    /**
     * The queue is kept in play order, so both orders are the same list.
     */
    public List<Music> getQueue(boolean playOrder) {
        synchronized (lock) {
            return new ArrayList<>(queue);
        }
    }

    public PlayMode<Music> getPlayMode() {
        synchronized (lock) {
            return playMode;
        }
    }

    public void setPlayMode(final PlayMode<Music> mode) {
        if (onMain(new Runnable() {
            @Override
            public void run() {
                setPlayMode(mode);
            }
        })) {
            return;
        }
        PlayerPreferences.getInstance().setLoopMode(mode.getLoopMode());
        PlayerPreferences.getInstance().setRandomMode(mode.getRandomMode());
        boolean reorder;
        synchronized (lock) {
            // Only a change of shuffle reorders the queue; loop-mode changes leave it as it is.
            reorder = mode.isRandom() != playMode.isRandom();
            playMode = mode;
            if (reorder) {
                if (mode.isRandom()) {
                    shuffleQueue();
                } else {
                    unshuffleQueue();
                }
            }
        }
        notifyPlayStateChanged();
        if (reorder) {
            saveQueue();
            notifyPlaylistChanged();
        }
    }

    // Caller holds lock. The current track moves to the front.
    private void shuffleQueue() {
        // Empty queue: nothing to shuffle and no order to keep.
        if (queue.isEmpty()) {
            return;
        }
        // Order saved before shuffling so unshuffleQueue can put it back.
        unshuffled = new ArrayList<>(queue);
        // E.g. [A,B,C,D] with C current becomes C followed by A, B and D in random order, and the
        // index becomes 0.
        Music current = currentIndex >= 0 && currentIndex < queue.size() ? queue.remove(currentIndex) : null;
        Collections.shuffle(queue);
        if (current != null) {
            queue.add(0, current);
            currentIndex = 0;
        }
    }

    // Caller holds lock.
    private void unshuffleQueue() {
        // Restores only when the saved order still holds the same tracks; otherwise the shuffled
        // order stays and the saved one is dropped.
        if (unshuffled == null || unshuffled.size() != queue.size() || !unshuffled.containsAll(queue)) {
            unshuffled = null;
            return;
        }
        Music current = currentIndex >= 0 && currentIndex < queue.size() ? queue.get(currentIndex) : null;
        queue.clear();
        queue.addAll(unshuffled);
        unshuffled = null;
        if (current != null) {
            // The current track is found again in the restored order by Music equals.
            currentIndex = queue.indexOf(current);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /** True once the saved queue is back, or a new one was set before it. */
    public boolean isRestored() {
        return restored;
    }

    public int getProgress() {
        if (player != null && prepared) {
            try {
                // getCurrentPosition can throw in an invalid player state; the pending position is
                // reported instead.
                return player.getCurrentPosition();
            } catch (IllegalStateException e) {
                return pendingSeek;
            }
        }
        // No prepared player: the stored or restored position.
        return pendingSeek;
    }

    public int getAudioSessionId() {
        return audioSessionId;
    }

    // ---- transport -------------------------------------------------------------------------

    public void playPause() {
        if (onMain(new Runnable() {
            @Override
            public void run() {
                playPause();
            }
        })) {
            return;
        }
        if (playing) {
            pause();
        } else {
            play();
        }
    }

    public void play() {
        if (onMain(new Runnable() {
            @Override
            public void run() {
                play();
            }
        })) {
            return;
        }
        if (playing) {
            return;
        }
        if (getQueueSize() == 0) {
            // The saved queue has not arrived yet: the request is remembered and carried out by
            // restoreQueue. Once restored, an empty queue just ignores play.
            if (!restored) {
                playWhenRestored = true;
            }
            return;
        }
        // A prepared player resumes where it stopped; otherwise a new player is made and starts
        // once prepared.
        if (player != null && prepared) {
            startPlayer();
        } else {
            prepare(true);
        }
    }

    public void pause() {
        if (onMain(new Runnable() {
            @Override
            public void run() {
                pause();
            }
        })) {
            return;
        }
        if (!playing) {
            return;
        }
        // The flag flips first, so the UI updates at once and the fade callback can tell whether
        // play was pressed meanwhile.
        setPlaying(false);
        handler.removeCallbacks(tick);
        saveProgress();
        if (player != null && prepared) {
            if (PlayerPreferences.getInstance().isVolumeFade()) {
                // The player is paused only after the fade-out (8 steps of 40 ms), and not at all
                // if playback was resumed during the fade.
                fade(1f, 0f, new Runnable() {
                    @Override
                    public void run() {
                        if (!playing && player != null && prepared && player.isPlaying()) {
                            player.pause();
                        }
                    }
                });
            } else {
                player.pause();
            }
        }
    }

    /**
     * Pauses, saves the position and stops the playback service and its notification.
     */
    public void stop() {
        if (onMain(new Runnable() {
            @Override
            public void run() {
                stop();
            }
        })) {
            return;
        }
        pause();
        // pause keeps focus; stop also gives it up and ends the service.
        AudioEngine.getInstance().abandonFocus();
        PlaybackService.stop(context);
    }

    public void next() {
        // user true makes next and previous start playback even when paused.
        step(1, true);
    }

    public void previous() {
        step(-1, true);
    }

    private void step(final int delta, final boolean user) {
        if (onMain(new Runnable() {
            @Override
            public void run() {
                step(delta, user);
            }
        })) {
            return;
        }
        int size = getQueueSize();
        if (size == 0) {
            return;
        }
        int loop = getPlayMode().getLoopMode();
        int index = getCurrentIndex() + delta;
        // An automatic step after completion keeps playing only if already playing; a user step
        // always plays.
        boolean keepPlaying = playing || user;
        // Stepping past the end wraps to the first track; without looping that wrap also stops
        // playback, leaving the queue at its start.
        if (index >= size) {
            index = 0;
            if (loop == PlayMode.LOOP_NONE) {
                keepPlaying = false;
            }
        } else if (index < 0) {
            // Before the first track without looping: the current track restarts from 0 instead.
            if (loop == PlayMode.LOOP_NONE) {
                seekTo(0, false);
                return;
            }
            // With looping, wraps to the last track.
            index = size - 1;
        }
        synchronized (lock) {
            currentIndex = index;
        }
        pendingSeek = 0;
        prepare(keepPlaying);
    }

    public void seekTo(final int ms, final boolean play) {
        if (onMain(new Runnable() {
            @Override
            public void run() {
                seekTo(ms, play);
            }
        })) {
            return;
        }
        // A negative target becomes 0; the value is kept so a player still preparing seeks to it
        // in onPrepared.
        pendingSeek = Math.max(0, ms);
        if (player != null && prepared) {
            player.seekTo(pendingSeek);
        }
        if (play) {
            play();
        }
        // Listeners get the target at once instead of waiting for the next tick.
        for (MusicEventListener listener : listeners) {
            listener.onProgressChanged(pendingSeek);
        }
    }

    public void seekBy(int deltaMs, boolean play) {
        // Duration from the player when prepared, otherwise the stored one. E.g. at 50 s with a
        // +15 s step and a 60 s track, the target is 60 s.
        int duration = player != null && prepared ? player.getDuration() : getCurrentMusic().getDuration();
        int target = Math.max(0, Math.min(duration, getProgress() + deltaMs));
        seekTo(target, play);
    }

    // ---- queue -----------------------------------------------------------------------------

    /**
     * Plays start inside the set's list, which becomes the play source. With "click adds to queue"
     * on, a tapped song (origin 1/2) is put after the current track instead.
     */
    public void playList(final MusicSet set, final List<Music> list, final Music start, final int origin) {
        if (onMain(new Runnable() {
            @Override
            public void run() {
                playList(set, list, start, origin);
            }
        })) {
            return;
        }
        if ((origin == 1 || origin == 2) && PlayerPreferences.getInstance().isClickAddQueue() && getQueueSize() > 0) {
            playMusic(null, start);
            return;
        }
        // The list becomes both the queue and the play source.
        setQueue(list, indexOf(list, start), list);
        startNew();
    }

    public void playList(final List<Music> list, final Music start, final int origin) {
        if (onMain(new Runnable() {
            @Override
            public void run() {
                playList(list, start, origin);
            }
        })) {
            return;
        }
        // A null list restarts the current queue at the given track.
        List<Music> source = list != null ? list : getQueue(false);
        setQueue(source, indexOf(source, start), null);
        startNew();
    }

    public void playList(final List<Music> list, final int startIndex, final int origin) {
        if (onMain(new Runnable() {
            @Override
            public void run() {
                playList(list, startIndex, origin);
            }
        })) {
            return;
        }
        setQueue(list, startIndex, null);
        startNew();
    }

    /**
     * Shuffle on, then the set plays from a random track.
     */
    public void shufflePlay(final MusicSet set, final List<Music> musics) {
        // Without a list, the set is loaded on the io thread and this method is called again on
        // the main thread with the result.
        if (musics == null) {
            io.execute(new Runnable() {
                @Override
                public void run() {
                    final List<Music> loaded = EffectManager.getInstance().getMusics(set);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            shufflePlay(set, loaded);
                        }
                    });
                }
            });
            return;
        }
        if (onMain(new Runnable() {
            @Override
            public void run() {
                shufflePlay(set, musics);
            }
        })) {
            return;
        }
        if (musics.isEmpty()) {
            return;
        }
        // Random mode is set before setQueue, so setQueue shuffles the queue with the chosen track
        // at the front.
        PlayerPreferences.getInstance().setRandomMode(PlayMode.RANDOM_ON);
        synchronized (lock) {
            playMode = playMode.withRandomMode(PlayMode.RANDOM_ON);
        }
        // Random start track within the set.
        setQueue(musics, new java.util.Random().nextInt(musics.size()), null);
        notifyPlayStateChanged();
        startNew();
    }

    public void playAt(final List<Music> list, final int index) {
        if (onMain(new Runnable() {
            @Override
            public void run() {
                playAt(list, index);
            }
        })) {
            return;
        }
        if (list != null) {
            setQueue(list, index, null);
        } else {
            // With no list, an index outside the queue is ignored.
            if (index < 0 || index >= getQueueSize()) {
                return;
            }
            synchronized (lock) {
                currentIndex = index;
            }
            notifyPlaylistChanged();
        }
        startNew();
    }

    /**
     * Plays that track of the current source; a track not queued yet goes after the current one.
     */
    public void playMusic(final List<Music> list, final Music music) {
        if (onMain(new Runnable() {
            @Override
            public void run() {
                playMusic(list, music);
            }
        })) {
            return;
        }
        if (list != null) {
            setQueue(list, indexOf(list, music), null);
            startNew();
            return;
        }
        int index = indexOf(getQueue(false), music);
        if (index < 0) {
            synchronized (lock) {
                // Inserted right after the current track, or at position 0 when nothing is
                // current; any edit drops the saved order and the source list.
                index = Math.min(currentIndex + 1, queue.size());
                queue.add(index, music);
                unshuffled = null;
                playMode = playMode.withMusicList(null);
            }
            saveQueue();
        }
        // playAt runs inline here because this is already the main thread, and starts the track
        // from 0.
        playAt(null, index);
    }

    public void playNext(Music music) {
        playNext(Collections.singletonList(music));
    }

    public void playNext(final List<Music> musics) {
        if (onMain(new Runnable() {
            @Override
            public void run() {
                playNext(musics);
            }
        })) {
            return;
        }
        if (musics == null || musics.isEmpty()) {
            return;
        }
        boolean wasEmpty;
        synchronized (lock) {
            wasEmpty = queue.isEmpty();
            Music current = currentIndex >= 0 && currentIndex < queue.size() ? queue.get(currentIndex) : null;
            for (Music music : musics) {
                // Tracks are first taken out of their old places (the current one is never moved),
                // then the current index is recomputed, since removals before it shift it.
                if (!music.equals(current)) {
                    queue.remove(music);
                }
            }
            currentIndex = current != null ? queue.indexOf(current) : -1;
            // E.g. [A,B,C,D] with B current and [D,A] given: removing gives [B,C] with B at 0,
            // inserting gives [B,D,A,C].
            int at = currentIndex + 1;
            for (Music music : musics) {
                if (!music.equals(current)) {
                    queue.add(at++, music);
                }
            }
            // With nothing current before, the first track of the queue becomes current.
            if (currentIndex < 0 && !queue.isEmpty()) {
                currentIndex = 0;
            }
            unshuffled = null;
            playMode = playMode.withMusicList(null);
        }
        queueEdited(wasEmpty);
    }

    public void addToQueue(Music music) {
        addToQueue(Collections.singletonList(music));
    }

    public void addToQueue(final List<Music> musics) {
        if (onMain(new Runnable() {
            @Override
            public void run() {
                addToQueue(musics);
            }
        })) {
            return;
        }
        if (musics == null || musics.isEmpty()) {
            return;
        }
        boolean wasEmpty;
        synchronized (lock) {
            wasEmpty = queue.isEmpty();
            for (Music music : musics) {
                // Tracks already queued, by Music equals, are skipped.
                if (!queue.contains(music)) {
                    queue.add(music);
                }
            }
            if (currentIndex < 0 && !queue.isEmpty()) {
                currentIndex = 0;
            }
            unshuffled = null;
            playMode = playMode.withMusicList(null);
        }
        queueEdited(wasEmpty);
    }

    private void queueEdited(boolean wasEmpty) {
        saveQueue();
        notifyPlayStateChanged();
        notifyPlaylistChanged();
        // A queue that was empty now has a current track to show, starting at 0.
        if (wasEmpty) {
            pendingSeek = 0;
            notifyMusicChanged();
        }
    }

    public void removeAt(final int index) {
        if (onMain(new Runnable() {
            @Override
            public void run() {
                removeAt(index);
            }
        })) {
            return;
        }
        boolean currentRemoved;
        synchronized (lock) {
            if (index < 0 || index >= queue.size()) {
                return;
            }
            queue.remove(index);
            unshuffled = null;
            playMode = playMode.withMusicList(null);
            // Removing an earlier track shifts the index down; removing the current one keeps the
            // index, so the following track moves into place, or the last track is taken when the
            // end was removed.
            currentRemoved = index == currentIndex;
            if (index < currentIndex) {
                currentIndex--;
            } else if (currentRemoved) {
                currentIndex = queue.isEmpty() ? -1 : Math.min(index, queue.size() - 1);
            }
        }
        saveQueue();
        // With the current track removed, a new player is prepared for its successor, playing only
        // if playback was on.
        if (currentRemoved) {
            boolean wasPlaying = playing;
            releasePlayer();
            pendingSeek = 0;
            if (getQueueSize() == 0) {
                setPlaying(false);
            } else {
                prepare(wasPlaying);
            }
            notifyMusicChanged();
        }
        notifyPlayStateChanged();
        notifyPlaylistChanged();
    }

    public void removeFromQueue(Music music) {
        int index = indexOf(getQueue(false), music);
        if (index >= 0) {
            removeAt(index);
        }
    }

    public void swapQueueItems(final int from, final int to) {
        if (onMain(new Runnable() {
            @Override
            public void run() {
                swapQueueItems(from, to);
            }
        })) {
            return;
        }
        synchronized (lock) {
            if (from < 0 || to < 0 || from >= queue.size() || to >= queue.size()) {
                return;
            }
            Collections.swap(queue, from, to);
            if (currentIndex == from) {
                currentIndex = to;
            } else if (currentIndex == to) {
                currentIndex = from;
            }
            unshuffled = null;
        }
        saveQueue();
    }

    public void removeMusicsInFolder(final String path) {
        if (onMain(new Runnable() {
            @Override
            public void run() {
                removeMusicsInFolder(path);
            }
        })) {
            return;
        }
        if (path == null) {
            return;
        }
        // The separator is appended so "/music/a" does not match files under "/music/ab".
        String prefix = path.endsWith(File.separator) ? path : path + File.separator;
        List<Music> queued = getQueue(false);
        // Walks backwards, so removals do not shift the positions still to be visited; removeAt
        // runs inline on the main thread, so this copy and the queue stay in step.
        for (int i = queued.size() - 1; i >= 0; i--) {
            String musicPath = queued.get(i).getPath();
            if (musicPath != null && musicPath.startsWith(prefix)) {
                removeAt(i);
            }
        }
    }

    /**
     * The favourites set was emptied: the queue becomes the play source again.
     */
    public void clearPlaying(final boolean stop) {
        if (onMain(new Runnable() {
            @Override
            public void run() {
                clearPlaying(stop);
            }
        })) {
            return;
        }
        synchronized (lock) {
            playMode = playMode.withMusicList(null);
        }
        if (stop) {
            pause();
        }
        notifyPlayStateChanged();
        notifyPlaylistChanged();
    }

    public void updateMusics(final List<Music> musics) {
        if (onMain(new Runnable() {
            @Override
            public void run() {
                updateMusics(musics);
            }
        })) {
            return;
        }
        synchronized (lock) {
            for (Music music : musics) {
                for (int i = 0; i < queue.size(); i++) {
                    // Every queued entry with the same id is replaced by the new object.
                    if (queue.get(i).getId() == music.getId()) {
                        queue.set(i, music);
                    }
                }
            }
        }
        notifyMusicChanged();
        notifyPlaylistChanged();
    }

    /**
     * Flips the favourite state of the song (set 1) and returns the new state.
     */
    public boolean toggleFavorite(final Music music) {
        // The given object and every queued object with the same id are updated before the
        // database write is queued.
        final boolean favorite = !music.isFavorite();
        music.setFavorite(favorite);
        synchronized (lock) {
            for (Music queued : queue) {
                if (queued.getId() == music.getId()) {
                    queued.setFavorite(favorite);
                }
            }
        }
        io.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    EffectManager.getInstance().setFavorite(music, favorite);
                } catch (RuntimeException e) {
                    LogUtils.error(TAG, e);
                }
            }
        });
        // Posted so listeners are notified on the main thread whichever thread called.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyMusicChanged();
            }
        });
        return favorite;
    }

    /**
     * After a backup restore the restored songs become the queue; the current song stays if it
     * is among them.
     */
    public void applyRestored(final List<Music> musics) {
        if (onMain(new Runnable() {
            @Override
            public void run() {
                applyRestored(musics);
            }
        })) {
            return;
        }
        if (musics == null) {
            return;
        }
        Music current = getCurrentMusic();
        int index = indexOf(musics, current);
        // If the current track is not among the restored songs, its player is dropped and the
        // position reset; nothing is prepared until play is pressed.
        if (index < 0) {
            releasePlayer();
            setPlaying(false);
            pendingSeek = 0;
        }
        synchronized (lock) {
            queue.clear();
            queue.addAll(musics);
            unshuffled = null;
            // The current track keeps its place in the new list, or the first track becomes
            // current.
            currentIndex = index >= 0 ? index : (queue.isEmpty() ? -1 : 0);
            playMode = playMode.withMusicList(null);
        }
        saveQueue();
        notifyMusicChanged();
        notifyPlayStateChanged();
        notifyPlaylistChanged();
    }

    // ---- settings --------------------------------------------------------------------------

    public void setVolumeFadeEnabled(boolean enabled) {
        PlayerPreferences.getInstance().putBoolean("preference_volume_fade", enabled);
    }

    /**
     * Gapless: tracks follow each other at full volume. Otherwise each track fades in and out
     * over "fade_duration" ms.
     */
    public void setGaplessEnabled(boolean enabled) {
        PlayerPreferences.getInstance().putBoolean("gapless_playback", enabled);
        if (enabled) {
            // Turning gapless on restores full track volume at once; turning it off takes effect
            // from the next tick.
            trackFade = 1f;
            applyVolume();
        }
    }

    public void updateGainRanges(Predicate<GainRange> updater) {
        boolean changed = false;
        for (GainRange range : gainRanges) {
            // Every range is tested, since |= does not short-circuit, and the volume is applied
            // once if any changed.
            changed |= updater.test(range);
        }
        if (changed) {
            applyVolume();
        }
    }

    public void cancelPendingSleep() {
        // Cancels through SleepTimerManager only when an end-of-track action is pending.
        if (pendingSleep != null) {
            SleepTimerManager.getInstance().cancelTimer();
        }
    }

    // ---- used by SleepTimerManager / EqualizerManager ---------------------------------------

    void setPendingSleep(Runnable action) {
        pendingSleep = action;
    }

    /**
     * Left/right volume scales from the balance and 3D-rotate effects.
     */
    public void setChannelScale(float left, float right) {
        leftScale = left;
        rightScale = right;
        applyVolume();
    }

    /**
     * Playback speed and pitch (1 = normal), applied on API 23+ while playing.
     */
    public void setSpeedPitch(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
        // When not playing, startPlayer applies them on the next start.
        if (playing && prepared) {
            applyPlaybackParams();
        }
    }

    /**
     * Attaches an auxiliary effect (reverb) to the player; id 0 detaches.
     */
    public void setAuxEffect(int effectId, float sendLevel) {
        auxEffectId = effectId;
        auxSendLevel = sendLevel;
        applyAuxEffect();
    }

    // ---- player internals --------------------------------------------------------------------

    // Caller is on the main thread.
    private void setQueue(List<Music> list, int index, List<Music> source) {
        synchronized (lock) {
            queue.clear();
            if (list != null) {
                queue.addAll(list);
            }
            unshuffled = null;
            // The index is clamped into the list: 7 with 5 tracks gives 4, -1 gives 0.
            currentIndex = queue.isEmpty() ? -1 : Math.max(0, Math.min(index, queue.size() - 1));
            playMode = playMode.withMusicList(source);
            // With shuffle on, the chosen track moves to the front.
            if (playMode.isRandom()) {
                shuffleQueue();
            }
        }
        // Marking restored here makes a late restore leave this queue alone.
        restored = true;
        saveQueue();
        notifyPlayStateChanged();
        notifyPlaylistChanged();
    }

    private void startNew() {
        pendingSeek = 0;
        prepare(true);
    }

    private void prepare(boolean play) {
        // The old player goes first; its late callbacks are ignored by the mp != player checks.
        releasePlayer();
        Music music = getCurrentMusic();
        // The flag is set before preparing so onPrepared knows whether to start; listeners see the
        // new track at once.
        setPlaying(play && music.isValid());
        notifyMusicChanged();
        if (!music.isValid()) {
            return;
        }
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        try {
            // Every player gets the shared session id; if there was none, the first player's own
            // id is kept for later players.
            if (audioSessionId > 0) {
                mp.setAudioSessionId(audioSessionId);
            } else {
                audioSessionId = mp.getAudioSessionId();
            }
            mp.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            // A partial wake lock keeps the CPU running while playing with the screen off.
            mp.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            mp.setOnPreparedListener(this);
            mp.setOnCompletionListener(this);
            mp.setOnErrorListener(this);
            // Tracks with a library id play through their content URI, others from their file
            // path.
            mp.setDataSource(context, uriOf(music));
            mp.prepareAsync();
        } catch (Exception e) {
            LogUtils.error(TAG, e);
            releasePlayer();
            setPlaying(false);
        }
        if (play) {
            // The play count is recorded on the io thread, only when playback was asked for.
            io.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        EffectManager.getInstance().recordPlay(music);
                    } catch (RuntimeException e) {
                        LogUtils.error(TAG, e);
                    }
                }
            });
        }
        saveProgress();
    }

    private static Uri uriOf(Music music) {
        // A positive id selects the MediaStore row; otherwise the path is used.
        if (music.getId() > 0) {
            return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId());
        }
        return Uri.fromFile(new File(music.getPath()));
    }

    private void releasePlayer() {
        // The tick is removed before release so no tick touches a released player.
        handler.removeCallbacks(tick);
        if (player != null) {
            try {
                player.release();
            } catch (RuntimeException e) {
                LogUtils.error(TAG, e);
            }
            player = null;
        }
        prepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Callback from a player that has already been replaced.
        if (mp != player) {
            return;
        }
        prepared = true;
        // The pending position is applied only when it lies inside the track; otherwise the track
        // starts at 0.
        if (pendingSeek > 0 && pendingSeek < mp.getDuration()) {
            mp.seekTo(pendingSeek);
        }
        Music music = getCurrentMusic();
        // The stored duration is corrected from the real one and announced as a custom event.
        if (music.getDuration() != mp.getDuration() && mp.getDuration() > 0) {
            music.setDuration(mp.getDuration());
            postEvent(new MusicChangeEvent(music));
        }
        // Full track volume until the next tick recomputes it.
        trackFade = 1f;
        applyAuxEffect();
        EqualizerManager.getInstance().onPlayerPrepared();
        applyVolume();
        if (playing) {
            startPlayer();
        }
    }

    private void startPlayer() {
        // Without focus, playback does not start and the flag is cleared.
        if (!AudioEngine.getInstance().requestFocus(this)) {
            setPlaying(false);
            return;
        }
        resumeOnFocusGain = false;
        setPlaying(true);
        boolean fadeIn = PlayerPreferences.getInstance().isVolumeFade();
        if (fadeIn) {
            // Starts silent, then fade brings it to full volume in 8 steps over about 320 ms.
            playFade = 0f;
            applyVolume();
        }
        player.start();
        applyPlaybackParams();
        if (fadeIn) {
            fade(0f, 1f, null);
        }
        PlaybackService.start(context);
        // Removing before posting keeps a single tick chain running.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    private void setPlaying(boolean value) {
        // Listeners and the service hear only about real changes.
        if (playing != value) {
            playing = value;
            notifyPlaying();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != player) {
            return;
        }
        pendingSeek = 0;
        // A pending sleep action takes the place of moving on: the track is rewound and the action
        // runs once.
        Runnable sleep = pendingSleep;
        if (sleep != null) {
            pendingSleep = null;
            mp.seekTo(0);
            sleep.run();
            return;
        }
        // Repeat-one restarts the same player without preparing it again.
        if (getPlayMode().getLoopMode() == PlayMode.LOOP_ONE) {
            mp.seekTo(0);
            mp.start();
            return;
        }
        // Otherwise like next, but playback continues only if it was on.
        step(1, false);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtils.error(TAG, new IllegalStateException("MediaPlayer error " + what + "/" + extra));
        if (mp == player) {
            releasePlayer();
            setPlaying(false);
        }
        // true marks the error as handled, so the player does not go on to call onCompletion.
        return true;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                resumeOnFocusGain = false;
                // Permanent loss: pause and do not resume when focus comes back.
                pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (playing) {
                    pause();
                    // Resumed when AUDIOFOCUS_GAIN arrives.
                    resumeOnFocusGain = true;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducks to 20% of the volume instead of pausing.
                duckFactor = 0.2f;
                applyVolume();
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                duckFactor = 1f;
                applyVolume();
                if (resumeOnFocusGain) {
                    resumeOnFocusGain = false;
                    play();
                }
                break;
        }
    }

    private void applyVolume() {
        if (player == null || !prepared) {
            return;
        }
        // E.g. gain 1, ducked 0.2 and fade 0.5 give 0.1, then scaled per channel by the balance
        // factors.
        float gain = gainRanges.get(0).getVolume(null) * duckFactor * playFade * trackFade;
        player.setVolume(gain * leftScale, gain * rightScale);
    }

    private void applyPlaybackParams() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || player == null || !prepared) {
            return;
        }
        try {
            PlaybackParams params = new PlaybackParams();
            params.setSpeed(speed);
            params.setPitch(pitch);
            player.setPlaybackParams(params);
        } catch (RuntimeException e) {
            LogUtils.error(TAG, e);
        }
    }

    private void applyAuxEffect() {
        if (player == null) {
            return;
        }
        try {
            player.attachAuxEffect(auxEffectId);
            // The send level is forced to 0 when the effect id is 0.
            player.setAuxEffectSendLevel(auxEffectId == 0 ? 0f : auxSendLevel);
        } catch (RuntimeException e) {
            LogUtils.error(TAG, e);
        }
    }

    /**
     * Without gapless, each track fades in over its first and out over its last "fade_duration" ms.
     */
    private void updateTrackFade(int progress) {
        PlayerPreferences prefs = PlayerPreferences.getInstance();
        // Gapless counts as on when the preference is unset.
        if (prefs.getBoolean("gapless_playback", true)) {
            return;
        }
        int fade = prefs.getInt("fade_duration", 3000);
        int duration = player.getDuration();
        // No fade length, or a track not longer than two fades: full volume throughout; a 3000 ms
        // fade needs a track over 6000 ms.
        if (fade <= 0 || duration <= 2 * fade) {
            trackFade = 1f;
        } else {
            // Scales with the distance to the nearer end: 1.5 s into a 3 s fade gives 0.5; the
            // floor is 0.05.
            trackFade = Math.max(0.05f, Math.min(1f, Math.min(progress, duration - progress) / (float) fade));
        }
        applyVolume();
    }

    private void fade(final float from, final float to, final Runnable end) {
        // 8 steps 40 ms apart, about 320 ms in all.
        final int steps = 8;
        for (int i = 1; i <= steps; i++) {
            final int step = i;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // E.g. fading from 1 to 0, step 2 sets 0.75.
                    playFade = from + (to - from) * step / steps;
                    applyVolume();
                    if (step == steps) {
                        // Reset to 1 after the last step, even after a fade-out; the end action
                        // has paused the player by then, and full volume is applied again only if
                        // still playing.
                        playFade = 1f;
                        if (end != null) {
                            end.run();
                        }
                        if (playing) {
                            applyVolume();
                        }
                    }
                }
            }, i * 40L);
        }
    }

    // ---- persistence -------------------------------------------------------------------------

    private void saveProgress() {
        Music music = getCurrentMusic();
        if (music.isValid()) {
            // Stored under the track id so restoreQueue can find the track again.
            PlayerPreferences.getInstance().setMusicProgress(music.getId(), getProgress());
        }
    }

    private void saveQueue() {
        // The snapshot is taken on the calling thread, so the io thread writes exactly this order.
        final List<Music> snapshot = getQueue(false);
        io.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    EffectManager.getInstance().saveMusicOrder(snapshot, QUEUE_SET_ID);
                } catch (RuntimeException e) {
                    LogUtils.error(TAG, e);
                }
            }
        });
        saveProgress();
    }

    private void restoreQueue() {
        io.execute(new Runnable() {
            @Override
            public void run() {
                final List<Music> list;
                int[] progress;
                try {
                    list = EffectManager.getInstance().getMusics(QUEUE_SET_ID);
                } catch (RuntimeException e) {
                    LogUtils.error(TAG, e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Marked done even on failure, so no queue is restored and a new queue
                            // is not waited for.
                            restored = true;
                        }
                    });
                    return;
                }
                try {
                    progress = PlayerPreferences.getInstance().getMusicProgress();
                } catch (NumberFormatException e) {
                    // Fallback pair in the same layout: index 0 is the track id, index 1 the
                    // position.
                    progress = new int[]{-1, 0};
                }
                final int[] saved = progress;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A queue set while loading wins; the loaded one is dropped.
                        if (restored) {
                            return;
                        }
                        restored = true;
                        synchronized (lock) {
                            queue.clear();
                            queue.addAll(list);
                            // The saved track becomes current at its saved position; if it is not
                            // found, the first track starts at 0.
                            currentIndex = queue.isEmpty() ? -1 : 0;
                            for (int i = 0; i < queue.size(); i++) {
                                if (queue.get(i).getId() == saved[0]) {
                                    currentIndex = i;
                                    pendingSeek = saved[1];
                                    break;
                                }
                            }
                        }
                        notifyPlaylistChanged();
                        notifyMusicChanged();
                        notifyProgress();
                        if (playWhenRestored) {
                            playWhenRestored = false;
                            play();
                        }
                    }
                });
            }
        });
    }

    private static int indexOf(List<Music> list, Music music) {
        if (list == null || music == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            Music item = list.get(i);
            // Matches by id and path, treating two null paths as equal.
            if (item.getId() == music.getId() && (item.getPath() == null ? music.getPath() == null : item.getPath().equals(music.getPath()))) {
                return i;
            }
        }
        return -1;
    }
}
