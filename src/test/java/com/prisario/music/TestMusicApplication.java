/*
 * Gives every Robolectric test a fresh application whose shared singletons are cleared after
 * startup.
 */
package com.prisario.music;

import sound.effect.virtrualizer.equalizer.musicplayer.Singletons;

/**
 * Robolectric builds this in place of the manifest's MusicApplication for every test (it picks a
 * class named Test + the app's class name), so each test starts with fresh app singletons.
 */
public class TestMusicApplication extends MusicApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate, so the reset comes after the parent's startup, not before it.
        Singletons.reset();
    }
}
