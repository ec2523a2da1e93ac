/*
 * Shows the current track's lyrics full screen and keeps them in step with the player. Progress,
 * track and play-state callbacks reach the LyricView directly or through a full-screen
 * LyricPresenter that wraps the same view. Display settings come from PlayerPreferences, once at
 * start and again on each LyricDisplayOptions event. initView creates lyricView and
 * lyricController, and most callbacks use them without a null check, so they depend on initView
 * having run first.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import event.LyricDisplayOptions;

import app.config.PlayerPreferences;
import app.ui2.BaseMusicFragment;

import theme.ThemeConfig;

import app.lyric.LyricBinder;
import app.lyric.LyricPresenter;
import app.lyric.PlayMusicEvent;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import player.PlayerManager;

import util.EqualsUtil;

public class FullLyricFragment extends BaseMusicFragment {
    private LyricView lyricView;
    private LyricPresenter lyricController;
    private Music music;

    private void onBackClicked(View view) {
        back();
    }

    @Override
    public void onProgressChanged(int progress) {
        // The player's progress value is passed straight through as the lyric time, with no unit
        // conversion.
        lyricView.setCurrentTime(progress);
    }

    @Override
    public void onMusicChanged(Music currentMusic) {
        // The track is kept so that a later PlayMusicEvent changes the offset only when it refers
        // to the track shown here.
        music = currentMusic;
        LyricBinder.loadLyric(this.lyricView, currentMusic);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_full_lyric;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        view.findViewById(R.id.full_lyric_back).setOnClickListener(this::onBackClicked);
        lyricView = view.findViewById(R.id.full_lyric_view);
        lyricController = new LyricPresenter(activity, lyricView);
        lyricController.setFullScreen(true);
        // The first pass goes through the same method that later option events use, so start-up
        // and live changes read the same preferences.
        applyLyricOptions(new LyricDisplayOptions(true, true, false, true, true));
        // Gives the presenter the player's current play state now, instead of leaving it until the
        // next play-state callback.
        onPlayingChanged(PlayerManager.getInstance().isPlaying());
    }

    /**
     * Each changed flag re-reads only that setting from PlayerPreferences. The view null check
     * lets this run before initView, and the presenter still receives the options when it exists.
     */
    public void applyLyricOptions(LyricDisplayOptions options) {
        if (lyricView != null) {
            if (options.isTextSizeChanged()) {
                lyricView.setTextSize(PlayerPreferences.getInstance().getLyricTextSize());
            }
            if (options.isTextColorChanged()) {
                lyricView.setCurrentTextColor(PlayerPreferences.getInstance().getLyricColor());
            }
            if (options.isAlignChanged()) {
                // Without a stored value, alignment defaults to 1 and style (below) to 0.
                int align = PlayerPreferences.getInstance().getInt("lyric_align", 1);
                lyricView.setTextAlign(align);
            }
            if (options.isStyleChanged()) {
                int font = PlayerPreferences.getInstance().getInt("lyric_style", 0);
                lyricView.setTextTypeface(font);
            }
        }
        if (lyricController != null) {
            lyricController.applyOptions(options);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        lyricController.setResumed(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        lyricController.setResumed(true);
        // On resume, the view jumps to the player's current position so the highlighted line is
        // not left stale.
        onProgressChanged(PlayerManager.getInstance().getProgress());
    }

    @Override
    public void applyTheme(ThemeConfig config) {
        super.applyTheme(config);
        // The theme colour replaces the current-line colour. A later text-colour option sets it
        // back to the preference colour.
        lyricView.setCurrentTextColor(config.getThemeColor());
    }


    @Override
    public void onPlayingChanged(boolean playing) {
        lyricController.setPlaying(playing);
    }

    @Override
    public void onCustomEvent(Object event) {
        super.onCustomEvent(event);
        if (event instanceof LyricDisplayOptions) {
            applyLyricOptions((LyricDisplayOptions) event);
        } else if (event instanceof PlayMusicEvent) {
            Music music = ((PlayMusicEvent) event).getMusic();
            if (EqualsUtil.isEqual(this.music, music)) {
                lyricView.setTimeOffset(music.getLyricOffset());
            }
        }
    }
}
