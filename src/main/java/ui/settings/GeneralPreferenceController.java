/*
 * Wires the general section of a settings screen. Each clickable row opens a dialog or activity
 * from onClick, and a few rows show state kept in sync by callbacks. The constructor registers
 * with SleepTimerManager and immediately replays the current state, so the sleep row is filled
 * before any change arrives; onDestroy removes that registration. Theme changes update the theme
 * and dark-mode rows through onThemeChanged, and a shuffle setting event makes every registered
 * MainActivity refresh.
 */
package ui.settings;

import android.view.View;
import android.widget.AdapterView;

import app.config.DialogFactory;
import app.config.PlayerPreferences;
import app.dialog.AccentColorDialog;
import app.dialog.PageEffectDialog;
import app.dialog.PlaylistLimitDialog;
import app.dialog.ShuffleSettingDialog;
import app.dialog.SleepAfterDialog;
import app.dialog.SleepTimerDialog;
import app.dialog.TabManagerDialog;
import app.theme.NightTheme;
import app.theme.Theme;
import app.theme.ThemeManager;
import app.ui2.MusicEventListener;

import com.prisario.music.activity.ActivityPlayStyle;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import dialog.DialogDismisser;
import dialog.ListDialog;

import java.util.ArrayList;
import java.util.List;

import player.MusicQuery;
import player.PlayerManager;
import player.SleepTimerManager;

import theme.ThemeConfig;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

public class GeneralPreferenceController extends PreferenceController implements View.OnClickListener, SleepTimerManager.SleepStateListener {
    /**
     * Rows whose title, tips or selection change after construction; the other rows only need
     * click listeners.
     */
    private PreferenceItemView themeItem;
    private PreferenceItemView sleepItem;
    private PreferenceItemView shuffleItem;
    private PreferenceItemView libraryOrderItem;
    private PreferenceItemView darkModeItem;

    public GeneralPreferenceController(BaseActivity activity) {
        super(activity);
        this.themeItem = activity.findViewById(R.id.preference_theme);
        this.themeItem.setOnClickListener(this);
        activity.findViewById(R.id.preference_now_playing_style).setOnClickListener(this);
        this.sleepItem = activity.findViewById(R.id.preference_sleep);
        this.sleepItem.setOnClickListener(this);
        SleepTimerManager.getInstance().addListener(this);
        // Called once by hand so the tips reflect a timer that was already running or waiting when
        // the screen opened.
        onSleepStateChanged(SleepTimerManager.getInstance().getState(), SleepTimerManager.getInstance().getRemainingTime());
        activity.findViewById(R.id.preference_scan).setOnClickListener(this);
        this.shuffleItem = activity.findViewById(R.id.preference_shuffle_button);
        this.shuffleItem.setOnClickListener(this);
        activity.findViewById(R.id.preference_page_effect).setOnClickListener(this);
        this.libraryOrderItem = activity.findViewById(R.id.preference_library_order);
        // The six tab names are joined with commas and inserted into the custom-order tip string.
        String tabNames = activity.getString(R.string.tracks) + ", " + activity.getString(R.string.artists) + ", " +
                activity.getString(R.string.albums) + ", " + activity.getString(R.string.genres) + ", " +
                activity.getString(R.string.folders) + ", " + activity.getString(R.string.playlist);
        this.libraryOrderItem.setSummaryOn(activity.getString(R.string.library_order_custom_tip, tabNames));
        this.libraryOrderItem.setOnClickListener(this);
        this.darkModeItem = activity.findViewById(R.id.preference_dark_mode);
        this.darkModeItem.setOnClickListener(this);
        activity.findViewById(R.id.preference_accent_color).setOnClickListener(this);
        activity.findViewById(R.id.preference_playlist_limit).setOnClickListener(this);
        // The row's default follows PlayerPreferences.isLockScreen, off on old versions.
        activity.findViewById(R.id.preference_lock_screen).setSelected(PlayerPreferences.getInstance().isLockScreen());
    }

    private void showThemeDialog() {
        final List<ThemeConfig> themes = ThemeManager.getInstance().getPresetThemes();
        // Labels are built in preset order, so a clicked position indexes the same themes list.
        List<String> items = new ArrayList<>(themes.size());
        for (ThemeConfig theme : themes) {
            items.add(this.activity.getString(((Theme) theme).getNameResId()));
        }
        ListDialog.ListDialogParams params = DialogFactory.createListDialogParams(this.activity);
        params.title = this.activity.getString(R.string.them_selected);
        params.items = items;
        // indexOf returns -1 when the current theme is not one of the presets.
        params.selectedIndex = themes.indexOf(ThemeManager.getInstance().getCurrentTheme());
        params.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogDismisser.dismiss();
                ThemeManager.getInstance().setCurrentTheme(themes.get(position));
            }
        };
        ListDialog.show(this.activity, params);
    }

    @Override
    public void onSleepStateChanged(int state, long sleepTime) {
        // A running timer shows the remaining time. Waiting shows whether the timer will stop
        // playback (after-timer operation 0) or exit. Idle clears the tips, and any other state
        // leaves them unchanged.
        if (state != SleepTimerManager.STATE_RUNNING) {
            if (state == SleepTimerManager.STATE_WAITING) {
                this.sleepItem.setTips(PlayerPreferences.getInstance().getAfterTimerOperation() == 0 ? R.string.sleep_end_stop : R.string.sleep_end_exit);
            } else if (state == SleepTimerManager.STATE_IDLE) {
                this.sleepItem.setTips("");
            }
        } else {
            this.sleepItem.setTips(MusicQuery.formatTime(sleepTime));
        }
    }

    @Override
    public void onEvent(Object event) {
        // Only shuffle setting changes are handled; other events are ignored.
        if (event instanceof ShuffleSettingDialog.ShuffleEvent) {
            refreshMainActivities();
        }
    }

    @Override
    public void onDestroy() {
        // Removes the listener added in the constructor.
        SleepTimerManager.getInstance().removeListener(this);
    }

    @Override
    public void onThemeChanged(ThemeConfig theme) {
        // The title is the theme's name string, the same label used in the theme dialog.
        this.themeItem.setTitle(((Theme) theme).getNameResId());
        // The dark-mode row is selected exactly when the new theme is a NightTheme.
        this.darkModeItem.setSelected(theme instanceof NightTheme);
    }

    public void refreshMainActivities() {
        // Walks the player's registered listeners and refreshes each one that is a MainActivity,
        // so open main screens pick up the new shuffle setting.
        for (MusicEventListener listener : PlayerManager.getInstance().getListeners()) {
            if (listener instanceof MainActivity) {
                ((MainActivity) listener).refresh();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each row id opens its own screen; the sleep row opens the after-timer dialog while a
        // timer is running and the timer setup dialog otherwise.
        if (v.getId() == R.id.preference_now_playing_style) {
            ActivityPlayStyle.start(this.activity);
        } else if (v.getId() == R.id.preference_theme) {
            showThemeDialog();
        } else if (v.getId() == R.id.preference_sleep) {
            (SleepTimerManager.getInstance().getState() == SleepTimerManager.STATE_RUNNING ? SleepAfterDialog.newInstance() : SleepTimerDialog.newInstance())
                .show(this.activity.getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.preference_scan) {
            ScanMusicActivity.start(this.activity, true);
        } else if (v.getId() == R.id.preference_shuffle_button) {
            ShuffleSettingDialog.create().show(this.activity.getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.preference_page_effect) {
            PageEffectDialog.newInstance().show(this.activity.getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.preference_library_order) {
            TabManagerDialog.newInstance().show(this.activity.getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.preference_playlist_limit) {
            PlaylistLimitDialog.newInstance().show(this.activity.getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.preference_dark_mode) {
            ThemeManager themeManager = ThemeManager.getInstance();
            // Requests night mode whenever the current theme type is not 99, and turns it off when
            // the type is 99.
            themeManager.setNightMode(themeManager.getCurrentTheme().getType() != 99);
        } else if (v.getId() == R.id.preference_accent_color) {
            new AccentColorDialog().show(this.activity.getSupportFragmentManager(), null);
        }
    }
}
