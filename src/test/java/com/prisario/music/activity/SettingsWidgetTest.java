package com.prisario.music.activity;

import static com.prisario.music.activity.SettingsUi.*;
import static org.junit.Assert.*;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.widget.MusicWidgetProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;

import player.PlayerManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/** The home-screen widget and the screen that offers it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsWidgetTest {
    private final ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));

    @After
    public void tearDown() {
        PlayerManager.getInstance().pause();
        closeAll();
    }

    @Test
    public void widgetShowsTheSongAndItsButtonsDriveThePlayer() {
        playSong(10);
        View widget = widgets.getViewFor(widgets.createWidget(MusicWidgetProvider.class, R.layout.widget_music_player));
        TextView title = widget.findViewById(R.id.widget_music_title);
        assertEquals("Night Song", title.getText().toString());
        widget.findViewById(R.id.widget_music_next).performClick();
        idle();
        assertEquals("Day Song", title.getText().toString());
        widget.findViewById(R.id.widget_music_play_pause).performClick();
        idle();
        assertFalse(PlayerManager.getInstance().isPlaying());
    }

    @Test
    public void widgetScreenOffersToPinTheWidget() {
        widgets.setRequestPinAppWidgetSupported(true);
        ActivityWidget screen = open(ActivityWidget.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.widget_guide_add).getVisibility());
    }
}
