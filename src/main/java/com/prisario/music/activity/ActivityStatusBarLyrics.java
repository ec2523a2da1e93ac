/*
 * Lets the user turn status-bar lyrics on or off and choose their colour from a fixed palette.
 * Every change is written straight to PlayerPreferences, so there is no save step. initView reads
 * the stored values to set up the switch, the preview and the colour grid, and each listener then
 * writes the new value back and updates the screen.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AndroidUtil;
import com.prisario.music.activity.base.BaseActivity;

import app.config.PlayerPreferences;
import app.config.ToolbarUtil;
import app.theme.ThemeManager;
import statusbar.StatusBarLyricsManager;
import ui.recycler.ColorLyricAdapter;
import utils.StatusBarUtil;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Settings page of the status-bar lyrics: on/off (key "status_bar_lyrics", read by
 * StatusBarLyricsManager.getState()) and the lyric colour (key "status_bar_lyrics_color").
 */
public class ActivityStatusBarLyrics extends BaseActivity {

    /**
     * Palette shown in the grid, in display order. The first entry is also the default colour when
     * none has been stored. Twelve entries fill two rows of the six-column grid.
     */
    private static final int[] COLORS = {0xFFFFFFFF, 0xFFFFEB3B, 0xFFFF9800, 0xFFF44336, 0xFFE91E63,
            0xFF9C27B0, 0xFF3F51B5, 0xFF2196F3, 0xFF00BCD4, 0xFF4CAF50, 0xFF8BC34A, 0xFF9E9E9E};

    private TextView preview;
    private ColorLyricAdapter colorAdapter;

    public static void start(Context context) {
        AndroidUtil.start(context, ActivityStatusBarLyrics.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_status_bar_lyrics;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.status_bar_lyrics_title);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ToolbarUtil.setupToolbar(toolbar);
        int textColor = ThemeManager.getInstance().getCurrentTheme().getTextColor();
        SwitchCompat enableSwitch = view.findViewById(R.id.sbar_lyrics_switch);
        enableSwitch.setTextColor(textColor);
        ((TextView) view.findViewById(R.id.sbar_lyrics_color_title)).setTextColor(textColor);
        // With the default false, the switch starts off until the user turns it on. The listener
        // below writes the same key.
        enableSwitch.setChecked(PlayerPreferences.getInstance().getBoolean(StatusBarLyricsManager.KEY, false));
        enableSwitch.setOnCheckedChangeListener((button, checked) ->
                PlayerPreferences.getInstance().putBoolean(StatusBarLyricsManager.KEY, checked));
        preview = view.findViewById(R.id.sbar_lyrics_preview);
        // A stored colour that is not in COLORS is still applied to the preview unchanged.
        int color = PlayerPreferences.getInstance().getInt("status_bar_lyrics_color", COLORS[0]);
        preview.setTextColor(color);
        RecyclerView colors = view.findViewById(R.id.sbar_lyrics_colors);
        colors.setLayoutManager(new GridLayoutManager(this, 6));
        colorAdapter = new ColorLyricAdapter(this, COLORS);
        colorAdapter.setSelectedColor(color);
        // The colour is stored first; then the selection mark moves and the preview is recoloured,
        // which keeps the screen and the preference in step. item is the colour value itself, not
        // an index into COLORS.
        colorAdapter.setOnItemClickListener((item, v, position) -> {
            PlayerPreferences.getInstance().putInt("status_bar_lyrics_color", item);
            colorAdapter.setSelectedColor(item);
            preview.setTextColor(item);
        });
        colors.setAdapter(colorAdapter);
    }
}
