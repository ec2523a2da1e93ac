/*
 * Runs a sleep countdown on a main-thread handler and, when time runs out, runs the caller's
 * callback. It runs the callback either at once or, when the after-play preference is set and
 * music is playing, wraps it in a pending-sleep runnable handed to the player. A self-reposting
 * tick checks the remaining time each second while running. startTimer and cancelTimer both remove
 * the tick and clear the pending sleep before changing state. Listeners receive the state and
 * remaining milliseconds on every change, always on the main thread.
 */
package player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.config.PlayerPreferences;

/**
 * Sleep timer. State 0 = counting down, 1 = time is up and waiting for the current track to end,
 * 2 = idle. Listeners are called on the main thread each second and on every change.
 */
public class SleepTimerManager {
    public static final int STATE_RUNNING = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_IDLE = 2;

    private static volatile SleepTimerManager instance;

    /**
     * Ticks and forwarded notifications all run on this main-looper handler, so timer-driven state
     * changes happen on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lets a listener add or remove listeners during a notification without
     * disturbing the loop that is running.
     */
    private final CopyOnWriteArrayList<SleepStateListener> listeners = new CopyOnWriteArrayList<>();
    private int state = STATE_IDLE;
    /**
     * Deadline on the elapsedRealtime clock, so changes to the wall clock do not shorten or
     * stretch the countdown.
     */
    private long endTime;
    private int durationMinutes;
    private Runnable callback;

    public interface SleepStateListener {
        void onSleepStateChanged(int state, long remainingMillis);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick that is still queued after the state has left running stops here instead of
            // posting itself again.
            if (state != STATE_RUNNING) {
                return;
            }
            if (getRemainingTime() <= 0) {
                timeUp();
            } else {
                notifyListeners();
                handler.postDelayed(this, 1000);
            }
        }
    };

    public static SleepTimerManager getInstance() {
        if (instance == null) {
            synchronized (SleepTimerManager.class) {
                if (instance == null) {
                    instance = new SleepTimerManager();
                }
            }
        }
        return instance;
    }

    public void startTimer(Context context, int amount, TimeUnit unit, Runnable callback) {
        // A zero or negative amount means cancel, so callers can use one entry point for both.
        if (amount <= 0) {
            cancelTimer();
            return;
        }
        // Drops the tick chain and any pending sleep from an earlier timer, so that only one
        // countdown is ever active.
        handler.removeCallbacks(tick);
        PlayerManager.getInstance().setPendingSleep(null);
        this.callback = callback;
        long millis = unit.toMillis(amount);
        // Truncates, so 90 seconds shows as 1 minute and 30 seconds shows as 0.
        durationMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(millis);
        endTime = SystemClock.elapsedRealtime() + millis;
        state = STATE_RUNNING;
        notifyListeners();
        handler.postDelayed(tick, 1000);
    }

    public void cancelTimer() {
        handler.removeCallbacks(tick);
        PlayerManager.getInstance().setPendingSleep(null);
        callback = null;
        durationMinutes = 0;
        state = STATE_IDLE;
        notifyListeners();
    }

    public int getState() {
        return state;
    }

    public long getRemainingTime() {
        // Zero while waiting or idle; the max keeps an overdue deadline from giving a negative
        // value.
        return state == STATE_RUNNING ? Math.max(0, endTime - SystemClock.elapsedRealtime()) : 0;
    }

    public int getDurationMinutes() {
        // While waiting, this still reports the original duration; idle always reports 0.
        return state == STATE_IDLE ? 0 : durationMinutes;
    }

    public void addListener(SleepStateListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(SleepStateListener listener) {
        listeners.remove(listener);
    }

    public void notifyListeners() {
        // A call from another thread posts itself to the main looper and returns, so listeners
        // only ever run on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners();
                }
            });
            return;
        }
        long remaining = getRemainingTime();
        for (SleepStateListener listener : listeners) {
            listener.onSleepStateChanged(state, remaining);
        }
    }

    private void timeUp() {
        // Captured before any state change because finish clears the field, and a later startTimer
        // could replace it before the pending sleep runs.
        final Runnable action = callback;
        if (PlayerPreferences.getInstance().isTimerAfterPlay() && PlayerManager.getInstance().isPlaying()) {
            state = STATE_WAITING;
            PlayerManager.getInstance().setPendingSleep(new Runnable() {
                @Override
                public void run() {
                    finish(action);
                }
            });
            notifyListeners();
        } else {
            finish(action);
        }
    }

    private void finish(Runnable action) {
        callback = null;
        durationMinutes = 0;
        state = STATE_IDLE;
        // The action runs before listeners are told, so by the time they see the idle state its
        // effects have already happened.
        if (action != null) {
            action.run();
        }
        notifyListeners();
    }
}
