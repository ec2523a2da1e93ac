/*
 * Callbacks a screen receives for player changes and for theme application; BaseMusicDialog and
 * BaseMusicFragment implement all of them and register with PlayerManager.
 */
package app.ui2;

import com.prisario.music.entity.Music;

import theme.ThemeConfig;

public interface MusicEventListener {

    void onPlayStateChanged();

    void onProgressChanged(int progress);

    void onMusicChanged(Music music);

    void onPlaylistChanged();

    void applyTheme(ThemeConfig theme);

    void onPlayingChanged(boolean playing);

    void onCustomEvent(Object event);
}
