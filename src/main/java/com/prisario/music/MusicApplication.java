/*
 * Registers this Application with AppContext first, since other code reads it from there, then
 * initialises the app wall with a null second argument.
 */
package com.prisario.music;

import android.app.Application;

import app.wall.AppWallManager;
import util.AppContext;

/**
 * The app's Application: hands itself to AppContext before anything reads it, and starts the app
 * wall with its default config.
 */
public class MusicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.getInstance().setApplication(this);
        AppWallManager.getInstance().init(this, null);
    }
}
