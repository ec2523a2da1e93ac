/*
 * Lets the user pick the theme accent colour in one of two ways. Tapping a swatch from
 * ThemeManager.palette applies it at once and closes the dialog. Switching to the custom panel
 * shows hue and saturation bars that build a colour in a live preview, which OK then applies. Both
 * routes end in ThemeManager.setThemeColor. The bars start from the current colour converted to
 * HSV, and the value component is always fixed at 1.
 */
package app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeManager;
import app.ui2.ThemedActivityDialog;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import ui.recycler.AccentColorAdapter;

/**
 * Accent colour picker: a grid of preset swatches plus a custom entry that opens an inline HSV
 * picker (hue and saturation bars).
 */
public class AccentColorDialog extends ThemedActivityDialog implements AccentColorAdapter.OnColorSelectedListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * View references are bound in onCreateView and read by the listener callbacks, so those
     * callbacks depend on the view having been created.
     */
    private RecyclerView recyclerView;
    private View customPanel;
    private View preview;
    private SeekBar hueBar;
    private SeekBar saturationBar;
    private TextView okButton;

    public AccentColorDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_g1_base, container, false);
        ((TextView) v.findViewById(R.id.g1_dialog_title)).setText(R.string.accent_color);
        LinearLayout content = v.findViewById(R.id.g1_dialog_content);
        View body = inflater.inflate(R.layout.dialog_g1_accent_color, content, false);
        content.addView(body);

        int current = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        recyclerView = body.findViewById(R.id.g1_accent_grid);
        // Five swatches per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        AccentColorAdapter adapter = new AccentColorAdapter(inflater, ThemeManager.palette);
        adapter.setOnColorSelectedListener(this);
        adapter.setSelectedColor(current);
        recyclerView.setAdapter(adapter);

        customPanel = body.findViewById(R.id.g1_accent_custom);
        preview = body.findViewById(R.id.g1_accent_preview);
        hueBar = body.findViewById(R.id.g1_accent_hue);
        saturationBar = body.findViewById(R.id.g1_accent_saturation);
        float[] hsv = new float[3];
        Color.colorToHSV(current, hsv);
        // Hue is stored as whole degrees and saturation as a truncated percent, e.g. 0.456 becomes
        // 45; the current colour's brightness is dropped.
        hueBar.setProgress((int) hsv[0]);
        saturationBar.setProgress((int) (hsv[1] * 100));
        hueBar.setOnSeekBarChangeListener(this);
        saturationBar.setOnSeekBarChangeListener(this);
        // Paints the preview once, because the listeners were attached after the initial
        // setProgress calls and did not fire for them.
        updatePreview();

        TextView cancel = v.findViewById(R.id.g1_dialog_cancel);
        cancel.setText(R.string.cancel);
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(view -> dismiss());
        okButton = v.findViewById(R.id.g1_dialog_ok);
        okButton.setText(R.string.ok);
        // OK applies the colour built from the bars, not a swatch, even if neither bar was moved.
        okButton.setOnClickListener(view -> {
            ThemeManager.getInstance().setThemeColor(getCustomColor());
            dismiss();
        });
        return v;
    }

    private int getCustomColor() {
        // Example: hue 200 and saturation 50 give HSV (200, 0.5, 1), a light blue.
        return Color.HSVToColor(new float[]{hueBar.getProgress(), saturationBar.getProgress() / 100f, 1f});
    }

    private void updatePreview() {
        preview.setBackgroundColor(getCustomColor());
    }

    @Override
    public void onColorSelected(int color) {
        ThemeManager.getInstance().setThemeColor(color);
        dismiss();
    }

    @Override
    public void onPickCustomColor() {
        recyclerView.setVisibility(View.GONE);
        customPanel.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updatePreview();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
