/*
 * Fragment counterpart of BaseMusicDialog. On view creation it feeds the current track to
 * onMusicChanged, applies the current theme to rootView, registers with PlayerManager and posts a
 * notice to the hosting BaseActivity. On destroy it unregisters before the superclass tears down.
 * Player callbacks and showMoreMenu are empty defaults for subclasses.
 */
package app.ui2;

import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import fragment.BaseFragment;

import skin.SkinListener;
import theme.ThemeConfig;
import app.theme.ThemeManager;

import player.PlayerManager;

public abstract class BaseMusicFragment extends BaseFragment<BaseActivity> implements MusicEventListener, SkinListener {

    @Override
    public boolean applyThemeToView(ThemeConfig theme, Object tag, View view) {
        return false;
    }

    @Override
    public void onPlayStateChanged() {
    }

    @Override
    public void onProgressChanged(int progress) {
    }

    @Override
    public void onMusicChanged(Music music) {
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void onCustomEvent(Object event) {

    }

    @Override
    public void onPlayingChanged(boolean playing) {

    }

    public void resetFloatingViews(CustomFloatingActionButton floatingActionButton,
                                   RecyclerLocationView recyclerLocationView) {
        if (floatingActionButton != null) {
            // Puts the button back to its shuffle setup with no arguments and stops the location
            // view from showing; either argument may be null and is then skipped.
            floatingActionButton.setupAsShuffleButton(null, null);
        }
        if (recyclerLocationView != null) {
            recyclerLocationView.setAllowShown(false);
        }
    }


    @Override
    public void onDestroyView() {
        PlayerManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called once directly, so a subclass shows the current track at start, before any change
        // event could arrive through the listener registered below.
        onMusicChanged(PlayerManager.getInstance().getCurrentMusic());
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
        PlayerManager.getInstance().addListener(this);
        // Posted to the view's queue, so the activity is told only after onViewCreated and the
        // calls above have finished; activity must be a BaseActivity or the cast fails.
        view.post(new Runnable() {
            @Override
            public void run() {
                ((BaseActivity) activity).notifyFragmentShown();
            }
        });
    }

    @Override
    public void applyTheme(ThemeConfig theme) {
        // Skipped while rootView is null.
        if (rootView != null) {
            ThemeManager.getInstance().applyTheme(rootView, theme, this);
        }
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void showMoreMenu(View anchor) {

    }
}
