/*
 * Settings row that toggles desktop lyrics and their lock through DeskLrcManager. Clicks only send
 * requests to the manager; the switch and lock views change when the manager reports back through
 * the DeskLrcListener callbacks, which the row receives while attached. The initial state comes
 * from PlayerPreferences in the constructor. Turning lyrics on needs the float-window permission,
 * which is requested from the hosting Activity when missing.
 */
package com.prisario.music.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.config.PlayerPreferences;

import lyric.DeskLrcManager;

import permission.ActivityResultHelper;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

public class PreferenceDeskLrcItemView extends ConstraintLayout implements View.OnClickListener, DeskLrcManager.DeskLrcListener {

    private ImageView lockView;
    private ImageView switchView;

    public PreferenceDeskLrcItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.preference_desk_lrc_item, this);
        ((TextView) findViewById(com.google.android.material.R.id.title)).setText(R.string.desktop_lrc);

        lockView = findViewById(R.id.desk_lrc_lock);
        switchView = findViewById(com.google.android.material.R.id.checkbox);
        switchView.setOnClickListener(this);
        switchView.setImageResource(R.drawable.vector_toggle_selector);
        lockView.setOnClickListener(this);
        setOnClickListener(this);
        lockView.setSelected(PlayerPreferences.getInstance().isDeskLrcLock());
        setLrcViewShowState(PlayerPreferences.getInstance().isShowDesktopLyrics());
    }

    private void setLrcViewShowState(boolean show) {
        // The lock control is visible only while lyrics are on.
        if (show) {
            switchView.setSelected(true);
            lockView.setVisibility(View.VISIBLE);
        } else {
            switchView.setSelected(false);
            lockView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLockStateChanged(boolean locked) {
        // Driven by the manager, so the lock icon follows the state DeskLrcManager reports rather
        // than the click itself.
        lockView.setSelected(locked);
    }

    @Override
    public void onLrcShowChanged(boolean isShow) {
        setLrcViewShowState(isShow);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode())
            DeskLrcManager.getInstance().addListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every id other than the lock, including the row itself and the switch, counts as the
        // switch.
        if (v.getId() == R.id.desk_lrc_lock) {
            DeskLrcManager.getInstance().toggleLock();
        } else {
            // The switch's selected state stands for lyrics being on, so an unselected switch
            // means this click turns them on.
            if (!switchView.isSelected()) {
                if (ActivityResultHelper.hasFloatWindowPermission(getContext())) {
                    DeskLrcManager.getInstance().setShowDeskLrc(true);
                } else {
                    // Without the permission nothing is shown yet; the context must be an
                    // Activity, and 20 is the request code handed to the permission helper.
                    ActivityResultHelper.requestFloatWindowPermission((Activity) getContext(), getResources().getString(R.string.float_window_permission_tip), 20);
                }
            } else {
                DeskLrcManager.getInstance().setShowDeskLrc(false);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isInEditMode())
            DeskLrcManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    public void refreshDeskLrcState() {
        // Turns lyrics off when the preference says they are on but the float-window permission is
        // no longer granted.
        if (PlayerPreferences.getInstance().isShowDesktopLyrics()) {
            if (!ActivityResultHelper.hasFloatWindowPermission(getContext())) {
                DeskLrcManager.getInstance().setShowDeskLrc(false);
            }
        }
    }
}
