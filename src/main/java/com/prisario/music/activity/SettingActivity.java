/*
 * Builds the settings screen. initView sets up the toolbar under a status-bar spacer and creates
 * the four preference controllers. The activity then passes its lifecycle calls, theme changes and
 * custom events to every controller, in the order of that list. The controllers live as long as
 * the activity, and the only thing they share is the activity instance given to their
 * constructors. A granted permission result becomes a HeadsetPlugEvent, which reaches the
 * controllers through onCustomEvent.
 */
package com.prisario.music.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.config.ToolbarUtil;
import events.HeadsetPlugEvent;
import theme.ThemeConfig;
import ui.settings.AudioPreferenceController;
import ui.settings.FolderPreferenceController;
import ui.settings.GeneralPreferenceController;
import ui.settings.PreferenceController;
import ui.settings.StatusBarPreferenceController;
import utils.StatusBarUtil;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Settings screen: the rows of activity_setting, driven by the four preference controllers.
 */
public class SettingActivity extends BaseActivity {

    /**
     * Filled once in initView. BaseActivity.onCreate runs initView before applyTheme(theme) and
     * before onStart, so every forwarding loop below already sees all four controllers.
     */
    private final List<PreferenceController> controllers = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.settings_title);
        // The back arrow goes through onBackPressed, so it behaves like the system back key.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ToolbarUtil.setupToolbar(toolbar);
        // The order of these adds is the order in which every forwarded callback reaches the
        // controllers.
        controllers.add(new GeneralPreferenceController(this));
        controllers.add(new AudioPreferenceController(this));
        controllers.add(new FolderPreferenceController(this));
        controllers.add(new StatusBarPreferenceController(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (PreferenceController controller : controllers) {
            controller.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (PreferenceController controller : controllers) {
            controller.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Controllers are torn down before super.onDestroy removes the activity from the player
        // listeners, so they run while the activity is still fully set up.
        for (PreferenceController controller : controllers) {
            controller.onDestroy();
        }
        super.onDestroy();
    }

    /** Bluetooth permission asked for by the auto-start row (code 11): granted turns the row on. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. A denial, or an empty result from a cancelled request,
        // posts nothing.
        if (requestCode == 11 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // postEvent hands the event to PlayerManager, and this activity is one of its
            // listeners. The event therefore comes back through onCustomEvent to every controller.
            postEvent(new HeadsetPlugEvent());
        }
    }

    @Override
    public void applyTheme(ThemeConfig theme) {
        // super themes the window and root view first, so the controllers restyle on top of that.
        super.applyTheme(theme);
        for (PreferenceController controller : controllers) {
            controller.onThemeChanged(theme);
        }
    }

    @Override
    public void onCustomEvent(Object event) {
        super.onCustomEvent(event);
        for (PreferenceController controller : controllers) {
            controller.onEvent(event);
        }
    }
}
