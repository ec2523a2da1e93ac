/*
 * Shows the preset themes in a horizontal list inside a dialog with only its top corners rounded,
 * no dim behind it and a height that wraps its content. The theme active when the dialog opened is
 * kept in the theme field; OK sets confirmed and dismisses, Cancel clears it, and onDismiss puts
 * the kept theme back unless the dialog was confirmed. onSaveInstanceState marks the dialog
 * confirmed and stores the kept theme's id so the dismiss during recreation does not revert, and
 * the rebuilt dialog recreates that preset from the id.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.Theme;
import app.theme.ThemeManager;
import app.ui2.ThemedMusicDialog;

import theme.ThemeConfig;
import skin.TintDrawable;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import ui.recycler.ThemeAdapter;

import util.DensityUtils;

public class ThemeSelectDialog extends ThemedMusicDialog implements View.OnClickListener {

    private ThemeConfig theme;
    private boolean confirmed;
    private ThemeAdapter adapter;

    @Override
    protected int getDialogHeight(Configuration config) {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int radius = DensityUtils.dp2px(activity, 20f);
        // round only the top corners
        backgroundDrawable.setRadiusArray(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});

        if (savedInstanceState != null) {
            // -1 means no id was saved, so the current theme is kept instead.
            int themeType = savedInstanceState.getInt("mColorThemeType", -1);
            if (themeType != -1) {
                theme = ThemeManager.createPresetTheme(themeType);
            }
        }
        if (theme == null) {
            theme = ThemeManager.getInstance().getCurrentTheme();
        }
        View contentView = inflater.inflate(R.layout.dialog_theme_select, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter = new ThemeAdapter(getLayoutInflater(), ThemeManager.getInstance().getPresetThemes()));
        contentView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        return contentView;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        Theme currentTheme = (Theme) ThemeManager.getInstance().getCurrentTheme();
        // Theme id 0 gets its background wrapped in a TintDrawable with a fixed tint color; any
        // other theme uses its background unchanged.
        if (currentTheme.getThemeId() == 0) {
            TintDrawable tintDrawable = new TintDrawable(currentTheme.getBackground());
            tintDrawable.setTintColor(0x0DFFFFFF);
            return tintDrawable;
        } else {
            return currentTheme.getBackground();
        }
    }

    @Override
    protected float getDimAmount() {
        return 0f;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.dialog_button_ok) {
            confirmed = true;
            dismiss();
        } else if (viewId == R.id.dialog_button_cancel) {
            confirmed = false;
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for OK, Cancel and any other way of closing; only a confirmed close keeps the theme
        // that is current at that moment.
        super.onDismiss(dialog);
        // restore the theme that was active when the dialog opened
        if (theme != null && !confirmed) {
            ThemeManager.getInstance().setCurrentTheme(theme);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Back from the background without a recreation: the preview is unconfirmed again.
        confirmed = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (theme != null) {
            // keep the previewed theme while the dialog is recreated
            confirmed = true;
            outState.putInt("mColorThemeType", ((Theme) theme).getThemeId());
        }
    }

    @Override
    public void applyTheme(ThemeConfig config) {
        // Re-applies the background and rebinds every list item so the open dialog follows a theme
        // change.
        applyBackground(backgroundDrawable);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.applyTheme(config);
    }
}
