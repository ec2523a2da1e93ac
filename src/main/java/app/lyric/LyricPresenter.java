/*
 * Turns a lyric view's auto-scroll on only when four inputs hold at once: full screen, activity
 * resumed, music playing, and the user's auto-scroll preference. Each setter stores its input and
 * recomputes, and the window's keep-screen-on flag is set or cleared with the same result.
 */
package app.lyric;

import android.view.WindowManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.lrc.view.LyricView;

import app.config.PlayerPreferences;
import event.LyricDisplayOptions;

/**
 * Keeps a lyric page's auto-scroll (and the screen on) while it is visible, resumed and playing.
 */
public class LyricPresenter {

    private final BaseActivity activity;
    private final LyricView lyricView;
    private boolean autoScroll;
    private boolean fullScreen;
    private boolean resumed;
    private boolean playing;

    public LyricPresenter(BaseActivity activity, LyricView lyricView) {
        this.activity = activity;
        this.lyricView = lyricView;
        // Read once here and again only when options report the preference changed; the default is
        // off.
        this.autoScroll = PlayerPreferences.getInstance().getBoolean("lyric_auto_scroll", false);
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        recompute();
    }

    public void applyOptions(LyricDisplayOptions options) {
        // Other option changes leave the scroll state as it is.
        if (options.isAutoScrollChanged()) {
            autoScroll = PlayerPreferences.getInstance().getBoolean("lyric_auto_scroll", false);
            recompute();
        }
    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
        recompute();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        recompute();
    }

    private void recompute() {
        // Example: pausing playback turns scrolling off and lets the screen sleep, even in full
        // screen.
        boolean on = fullScreen && resumed && playing && autoScroll;
        lyricView.setAutoScroll(on);
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            // Cleared on every recompute that yields off, so the flag never outlives the
            // conditions.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
