/*
 * Manages the desk-lyrics and status-bar-lyrics rows. Clicking the status bar row opens
 * ActivityStatusBarLyrics, and onResume refreshes both rows each time the screen returns. onStart
 * checks the result of permission request code 20 and turns desk lyrics on only when it was
 * granted.
 */
package ui.settings;

import android.view.View;

import com.prisario.music.activity.ActivityStatusBarLyrics;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceDeskLrcItemView;
import com.prisario.music.view.PreferenceItemView;

import lyric.DeskLrcManager;

import permission.ActivityResultHelper;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import statusbar.StatusBarLyricsManager;
import statusbar.StatusBarLyricsState;

public class StatusBarPreferenceController extends PreferenceController implements View.OnClickListener {
    private final PreferenceDeskLrcItemView deskLrcItem;
    private final PreferenceItemView statusBarItem;

    public StatusBarPreferenceController(BaseActivity activity) {
        super(activity);
        this.deskLrcItem = activity.findViewById(R.id.preference_show_desk_lrc);
        this.statusBarItem = activity.findViewById(R.id.preference_status_bar_lyrics);
        this.statusBarItem.setOnClickListener(this);
    }

    /**
     * A denied result leaves the desk lyrics setting untouched.
     */
    private static void enableDeskLyrics(boolean granted) {
        if (granted) DeskLrcManager.getInstance().setShowDeskLrc(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        ActivityResultHelper.checkPermissionResult(this.activity, 20, StatusBarPreferenceController::enableDeskLyrics);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both rows are re-read on every resume, so they show state changed elsewhere, such as in
        // the status bar lyrics screen.
        this.deskLrcItem.refreshDeskLrcState();
        StatusBarLyricsState state = StatusBarLyricsManager.getInstance().getState();
        this.statusBarItem.setTips(state.isEnabled() ? R.string.sbar_lyric_opened : R.string.sbar_lyric_closed);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_status_bar_lyrics) {
            ActivityStatusBarLyrics.start(this.activity);
        }
    }
}
