/*
 * Singleton that draws a lyric strip in a system overlay window above other apps. setShowDeskLrc
 * saves the choice and adds or removes the window. While shown, it is registered with
 * PlayerManager, so onMusicChanged and onProgressChanged feed showLines. onMusicChanged clears the
 * lyric and starts an LrcSearchManager search, and the result is kept only if the song is still
 * current. Until a timed lyric arrives, the two lines show the title and artist. Lock state, text
 * size, alpha, colour and vertical position come from PlayerPreferences. DeskLrcListener observers
 * are told about show and lock changes.
 */
package lyric;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import app.config.PlayerPreferences;
import app.lrc.LyricText;
import app.lyric.LrcSearchListener;
import app.lyric.LrcSearchRequest;
import app.lyricsearch.LrcSearchManager;
import app.ui2.MusicEventListener;
import player.MusicQuery;
import player.PlayerManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import theme.ThemeConfig;
import util.AppContext;

/**
 * The floating desktop lyric: the current and the next line over other apps, with lock and close
 * buttons. Main thread only.
 */
public class DeskLrcManager implements MusicEventListener {

    /**
     * Observers are called synchronously, right after each change is saved.
     */
    public interface DeskLrcListener {
        void onLrcShowChanged(boolean shown);

        void onLockStateChanged(boolean locked);
    }

    /**
     * Colours for the current line, picked by the saved preset colour position.
     */
    private static final int[] COLORS = {0xFF4FC3F7, 0xFFFFD54F, 0xFF81C784, 0xFFE57373,
            0xFFBA68C8, 0xFFFFFFFF};

    /**
     * Created lazily with no locking, so it relies on being used from the main thread only.
     */
    private static DeskLrcManager instance;

    private final Context context;
    private final WindowManager windowManager;
    /**
     * contains() in addListener keeps an observer from being notified twice.
     */
    private final List<DeskLrcListener> listeners = new ArrayList<>();
    private LinearLayout rootView;
    private TextView currentLine;
    private TextView nextLine;
    /**
     * Held so that lock toggling and dragging can change flags and y, then apply them with
     * updateViewLayout.
     */
    private WindowManager.LayoutParams params;
    private LyricText lyric;
    /**
     * The last song seen. It supplies the title fallback and the lyric offset, and lets a late
     * search result be recognised as stale.
     */
    private Music music;

    private DeskLrcManager(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static DeskLrcManager getInstance() {
        if (instance == null) {
            // The application context is used, so the singleton holds no activity.
            instance = new DeskLrcManager(AppContext.getInstance().getApplication());
        }
        return instance;
    }

    public void addListener(DeskLrcListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DeskLrcListener listener) {
        listeners.remove(listener);
    }

    public void setShowDeskLrc(boolean show) {
        PlayerPreferences.getInstance().setShowDesktopLyrics(show);
        if (show) {
            // The rootView check prevents adding a second window. Example: with overlay permission
            // denied on Android M or later, the preference is still saved as true and listeners
            // still hear true, but no window appears.
            if (rootView == null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context))) {
                addWindow();
                PlayerManager.getInstance().addListener(this);
                // Fills the lines for the current song at once instead of waiting for the next
                // player event.
                onMusicChanged(PlayerManager.getInstance().getCurrentMusic());
            }
        } else if (rootView != null) {
            // Unregisters from the player before removing the window. A null rootView then marks
            // the strip hidden for showLines and toggleLock.
            PlayerManager.getInstance().removeListener(this);
            windowManager.removeView(rootView);
            rootView = null;
        }
        // Iterates over a copy, so a listener can remove itself during its callback.
        for (DeskLrcListener listener : new ArrayList<>(listeners)) {
            listener.onLrcShowChanged(show);
        }
    }

    public void toggleLock() {
        // The lock state is read and flipped in preferences, so toggling works even while no
        // window exists; it is applied the next time the window is built.
        boolean locked = !PlayerPreferences.getInstance().isDeskLrcLock();
        PlayerPreferences.getInstance().setDeskLrcLock(locked);
        if (rootView != null) {
            applyLock(locked);
            // Changed flags take effect only once they are pushed with updateViewLayout.
            windowManager.updateViewLayout(rootView, params);
        }
        for (DeskLrcListener listener : new ArrayList<>(listeners)) {
            listener.onLockStateChanged(locked);
        }
    }

    private void applyLock(boolean locked) {
        // Selecting the window selects its lock button too, whose selector shows the state.
        rootView.setSelected(locked);
        if (locked) {
            // With FLAG_NOT_TOUCHABLE, touches go to the apps below and the window's own lock
            // button cannot be pressed either, so unlocking needs a toggleLock call from
            // elsewhere.
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addWindow() {
        PlayerPreferences prefs = PlayerPreferences.getInstance();
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setGravity(Gravity.CENTER_HORIZONTAL);
        rootView.setBackgroundColor(0x33000000);
        rootView.setAlpha(prefs.getDeskLrcAlpha());
        // The 8dp padding, converted to pixels, also sets the button size below.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        rootView.setPadding(pad, pad, pad, pad);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        ImageView lock = new ImageView(context);
        lock.setImageResource(R.drawable.desk_lrc_lock_selector);
        lock.setContentDescription(context.getString(R.string.d_desk_lrc_lock));
        lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLock();
            }
        });
        ImageView close = new ImageView(context);
        close.setImageResource(R.drawable.desk_lrc_close);
        close.setContentDescription(context.getString(R.string.d_desk_lrc_close));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShowDeskLrc(false);
            }
        });
        // Buttons are three times the padding, i.e. 24dp square.
        int size = pad * 3;
        buttons.addView(lock, new LinearLayout.LayoutParams(size, size));
        buttons.addView(close, new LinearLayout.LayoutParams(size, size));
        rootView.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        currentLine = new TextView(context);
        nextLine = new TextView(context);
        for (TextView tv : new TextView[]{currentLine, nextLine}) {
            tv.setSingleLine(true);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, prefs.getDeskLrcSize());
            tv.setShadowLayer(2f, 1f, 1f, Color.BLACK);
            rootView.addView(tv, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        int position = prefs.getDeskLrcPresetColorPosition();
        // Example: position 7 gives 7 % 6 = 1, the second colour. A negative position is clamped
        // to 0 first.
        currentLine.setTextColor(COLORS[Math.max(0, position) % COLORS.length]);
        nextLine.setTextColor(Color.WHITE);

        params = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is used on Android O and later, TYPE_PHONE before that.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable, so key events and the keyboard stay with the app underneath.
        // FLAG_LAYOUT_NO_LIMITS lets the strip be dragged past the screen edges.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.TOP | Gravity.START;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The default y is a third of the screen height; for example, a 2400px-tall screen gives
        // 800.
        params.y = prefs.getDeskLrcPosition(context.getResources().getDisplayMetrics().heightPixels / 3);
        applyLock(prefs.isDeskLrcLock());
        // Drags move the strip vertically only; x stays 0 and the width matches the screen.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            private float downY;
            private int startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getRawY();
                        startY = params.y;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Example: down at rawY 500 with y 800, then a move to rawY 560, gives y =
                        // 860.
                        params.y = startY + (int) (event.getRawY() - downY);
                        windowManager.updateViewLayout(rootView, params);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // The position is saved once, when the finger lifts, not on every move.
                        PlayerPreferences.getInstance().setDeskLrcPosition(params.y);
                        return true;
                    default:
                        return false;
                }
            }
        });
        windowManager.addView(rootView, params);
    }

    private void showLines(int progressMs) {
        if (rootView == null) {
            return;
        }
        // With no lyric, or a lyric without timestamps, the lines show the song's title and artist
        // instead.
        if (lyric == null || lyric.getType() != LyricText.TYPE_TIMED) {
            currentLine.setText(music != null ? music.getTitle() : "");
            nextLine.setText(music != null ? music.getArtist() : "");
            return;
        }
        List<LyricText.Line> lines = lyric.getLines();
        // The song's lyric offset shifts the lookup time. Example: progress 10000 with offset 500
        // looks up 10500.
        long time = progressMs + (music != null ? music.getLyricOffset() : 0);
        // Starts at the first line, so the first line shows even before its timestamp. The scan
        // stops at the first later line, which relies on lines being in ascending time order.
        int index = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).getTime() <= time) {
                index = i;
            } else {
                break;
            }
        }
        currentLine.setText(lines.get(index).getText());
        // After the last line, the next line is left blank.
        nextLine.setText(index + 1 < lines.size() ? lines.get(index + 1).getText() : "");
    }

    @Override
    public void onMusicChanged(final Music music) {
        this.music = music;
        // The old lyric is cleared first, so the previous song's lines are never shown against the
        // new song's progress.
        this.lyric = null;
        showLines(0);
        if (music == null || !music.isValid()) {
            return;
        }
        LrcSearchManager.getInstance().search(new LrcSearchRequest(music), 3, new LrcSearchListener() {
            @Override
            public void onLrcSearchStart(LrcSearchRequest request) {
            }

            @Override
            public boolean isSearchEnabled(LrcSearchRequest request) {
                return true;
            }

            @Override
            public boolean isAttachedTo(Context context) {
                return false;
            }

            @Override
            public void onLyricChanged(LrcSearchRequest request, LyricText result) {
                // The search may finish after the song has changed; only a result for the song
                // still current is kept.
                if (MusicQuery.isSameMusic(DeskLrcManager.this.music, music)) {
                    lyric = result;
                    // Shows the lyric from the start; the next progress update moves it to the
                    // right line.
                    showLines(0);
                }
            }
        });
    }

    @Override
    public void onProgressChanged(int progressMs) {
        showLines(progressMs);
    }

    @Override
    public void onPlayStateChanged() {
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void applyTheme(ThemeConfig theme) {
    }

    @Override
    public void onPlayingChanged(boolean playing) {
    }

    @Override
    public void onCustomEvent(Object event) {
    }
}
