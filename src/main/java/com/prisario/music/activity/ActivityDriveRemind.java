/*
 * Warning shown before drive mode. Cancel backs out; confirm turns the warning off, closes this
 * screen and opens drive mode.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import app.config.PlayerPreferences;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import app.theme.ThemeManager;

import util.DensityUtils;
import util.DrawableUtil;
import util.ViewUtils;

public class ActivityDriveRemind extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        View cancel = rootView.findViewById(R.id.drive_warning_cancel);
        View confirm = rootView.findViewById(R.id.drive_warning_confirm);

        // Both buttons get selectors with 2dp corners; confirm uses the theme's primary color and
        // cancel a fixed grey.
        int color = ThemeManager.getInstance().getCurrentTheme().getPrimaryColor();
        float radius = DensityUtils.dp2px(this, 2);
        ViewUtils.setBackground(cancel, DrawableUtil.createSelector(0xff8d8a8a, 0x33ffffff, radius));
        ViewUtils.setBackground(confirm, DrawableUtil.createSelector(color, 0x33ffffff, radius));
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_remind;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drive_warning_cancel:
                onBackPressed();
                break;
            case R.id.drive_warning_confirm:
                // With the preference off, ActivityDriveMode.start skips this screen from now on.
                // finish removes this screen, so Back from drive mode does not return here.
                PlayerPreferences.getInstance().setDriveWarning(false);
                finish();
                AndroidUtil.start(this, ActivityDriveMode.class);
                break;
        }
    }
}
