package com.prisario.music.activity.base;

/**
 * Host of the bottom music dialogs (ThemedMusicDialog); otherwise a BaseActivity.
 */
public abstract class BMusicActivity extends BaseActivity {
}
