/*
 * Picks the now-playing page from the stored style and rebuilds it whenever that style differs
 * from the one shown, including when the activity resumes. shownStyle is saved across recreation,
 * so a restored activity keeps its fragment instead of replacing it. Full-screen lyrics and the
 * one-time lyric guide are added over the content on the back stack, and back pops them before the
 * activity finishes.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisario.music.activity.base.BaseActivity;

import app.config.PlayerPreferences;
import app.ui.fragment.FullLyricFragment;
import app.ui.fragment.LrcGuideFragment;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Now-playing screen. The content fragment follows PlayerPreferences.getMusicFragment()
 * (0 classic, 1 the second style); full-screen lyrics and the lyric guide are overlays on the
 * back stack.
 */
public class MusicPlayActivity extends BaseActivity {

    private static final String TAG_CONTENT = "MusicPlayContent";

    /**
     * -1 matches no style, so the first showContent call always installs content.
     */
    private int shownStyle = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_play;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restoring the value lets showContent see that the restored fragment already matches,
            // and skip the replace.
            shownStyle = savedInstanceState.getInt("shownStyle", -1);
        }
        showContent();
        PlayerPreferences prefs = PlayerPreferences.getInstance();
        // The guide flag is cleared before the guide is shown, so it appears only once. The guide
        // is given the current style.
        if (savedInstanceState == null && prefs.isLrcGuide()) {
            prefs.setLrcGuide(false);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.music_play_container, LrcGuideFragment.newInstance(prefs.getMusicFragment()))
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("shownStyle", shownStyle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showContent();
    }

    /** Puts the content fragment of the chosen play style in place, if it is not shown yet. */
    private void showContent() {
        int style = PlayerPreferences.getInstance().getMusicFragment();
        FragmentManager manager = getSupportFragmentManager();
        if (style == shownStyle) {
            return;
        }
        shownStyle = style;
        // 1 selects the second style. Any other value, including an unexpected one, falls back to
        // the classic page.
        Fragment content = style == 1 ? new app.play.ui.PlayContentFragment()
                : new app.player.ui.PlayContentFragment();
        // replace removes every fragment in the container, so any overlay shown there goes too
        // when the style changes.
        manager.beginTransaction()
                .replace(R.id.music_play_container, content, TAG_CONTENT)
                .commitAllowingStateLoss();
    }

    /** Full-screen lyrics over the content; FullLyricFragment.back() pops it. */
    public void showLyricMode() {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .add(R.id.music_play_container, new FullLyricFragment())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            return;
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // This runs on every finish, back included, so the screen always leaves by sliding down.
        overridePendingTransition(0, R.anim.g2_slide_down_out);
    }
}
