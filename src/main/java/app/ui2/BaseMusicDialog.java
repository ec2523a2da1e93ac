/*
 * Base for dialogs that follow the current theme and receive player events through
 * MusicEventListener. When the view is created, it applies the current theme to contentView and
 * then registers with PlayerManager. On destroy it unregisters before the superclass tears the
 * view down. Every player callback is an empty default for subclasses to override; background and
 * blur come from the current theme, dim is fixed at 0.5, and animation cannot be switched off.
 */
package app.ui2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import com.prisario.base.activity.BaseDialog;

import skin.SkinListener;
import theme.ThemeConfig;
import app.theme.ThemeManager;

import player.PlayerManager;

public abstract class BaseMusicDialog extends BaseDialog<BaseActivity> implements SkinListener, MusicEventListener {

    @Override
    protected Drawable getBackgroundDrawable() {
        return ThemeManager.getInstance().getCurrentTheme().getDialogBackground();
    }

    @Override
    public boolean applyThemeToView(ThemeConfig theme, Object tag, View view) {
        // Claims no tagged view here; subclasses such as ThemedMusicDialog return true for the
        // tags they style.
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

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    public boolean isBlurEnabled() {
        return ThemeManager.getInstance().getCurrentTheme().isBlurEnabled();
    }

    @Override
    public final boolean isAnimated() {
        return true;
    }

    @Override
    public void onDestroyView() {
        // Removed first, so the listener is gone before the superclass tears down the views.
        PlayerManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
        PlayerManager.getInstance().addListener(this);
    }

    @Override
    public void applyTheme(ThemeConfig theme) {
        // contentView is filled in by subclasses such as BottomMenuDialog in onCreateContentView;
        // until then no theme is applied.
        if (contentView != null) {
            ThemeManager.getInstance().applyTheme(contentView, theme, this);
        }
    }
}
