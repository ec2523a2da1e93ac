/*
 * Shows a fixed widget preview with the no-song title. On Android O or later, when the launcher
 * supports pinning, it also reveals a button that asks the launcher to pin MusicWidgetProvider.
 * Everything is set once in initView, and nothing is updated afterwards.
 */
package com.prisario.music.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.widget.MusicWidgetProvider;

import app.config.ToolbarUtil;
import app.theme.ThemeManager;
import utils.StatusBarUtil;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Home-screen widget guide: a preview of the widget, a short how-to and, where the launcher
 * supports it, a button that asks to pin the widget.
 */
public class ActivityWidget extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.widget_guide_title);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ToolbarUtil.setupToolbar(toolbar);
        ((TextView) view.findViewById(R.id.widget_guide_text))
                .setTextColor(ThemeManager.getInstance().getCurrentTheme().getTextColor());
        ((TextView) view.findViewById(R.id.widget_music_title)).setText(R.string.widget_no_song);
        // Looking up AppWidgetManager by class and requesting a pin need API 26. On older systems
        // the add button is left as the layout defines it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppWidgetManager manager = getSystemService(AppWidgetManager.class);
            if (manager != null && manager.isRequestPinAppWidgetSupported()) {
                View add = view.findViewById(R.id.widget_guide_add);
                add.setVisibility(View.VISIBLE);
                // The extras and the callback are both null, so the pin request carries no
                // configuration and the activity is never told whether the user accepted.
                add.setOnClickListener(v -> manager.requestPinAppWidget(
                        new ComponentName(this, MusicWidgetProvider.class), null, null));
            }
        }
    }
}
