/*
 * Shows an information dialog about simultaneous playback with a square title image and an OK
 * button that only closes it. The message lists two numbered points when AppFeatures reports
 * support and only the second point otherwise. The title image takes the theme colour, and its
 * proportions follow the base class's squareMode through updateSquare, which runs once after
 * creation.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui2.ThemedActivityDialog;

import com.prisario.music.view.square.SquareImageView;
import com.prisario.music.view.square.SquareUtils;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import theme.ThemeConfig;

import util.AppFeatures;
import util.DensityUtils;
import util.DrawableUtil;
import util.ViewUtils;

public class SimultaneousTipDialog extends ThemedActivityDialog implements View.OnClickListener {

    private SquareImageView titleImage;

    public static SimultaneousTipDialog create() {
        return new SimultaneousTipDialog();
    }

    @Override
    public boolean applyThemeToView(ThemeConfig theme, Object tag, View view) {
        if ("dialogButtonOK".equals(tag)) {
            int radius = DensityUtils.dp2px(view.getContext(), 4f);
            // The OK background is a selector with the theme colour as its normal state and 4 dp
            // corners.
            ViewUtils.setBackground(view, DrawableUtil.createSelector(theme.getThemeColor(), 0x1AFFFFFF, radius));
            return true;
        } else if ("dialogImage".equals(tag)) {
            // The title image area is filled with the theme colour.
            view.setBackgroundColor(theme.getThemeColor());
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_simultaneous_tip, null);
        titleImage = (SquareImageView) view.findViewById(R.id.dialog_title);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);

        String msg;
        // Numbers the two points only when both are shown; otherwise the single point appears
        // without a number.
        if (AppFeatures.isSimultaneousSupported()) {
            msg = "1、" + activity.getString(R.string.simultaneous_play_dialog_msg_1)
                    + "\n2、" + activity.getString(R.string.simultaneous_play_dialog_msg_2);
        } else {
            msg = activity.getString(R.string.simultaneous_play_dialog_msg_2);
        }
        ((TextView) view.findViewById(R.id.dialog_message)).setText(msg);

        // Runs after titleImage is assigned, since updateSquare does nothing while it is null.
        updateSquare(squareMode);
        return view;
    }

    @Override
    protected void updateSquare(boolean mode) {
        if (titleImage != null) {
            // Passes 0.24 to SquareUtils.of when squareMode is set and 0.3 otherwise, reading the
            // field rather than the parameter.
            titleImage.setSquare(SquareUtils.of(0, squareMode ? 0.24f : 0.3f));
        }
    }
}
