/*
 * Shows two feedback choices; tapping either one closes the dialog and shows the same confirmation
 * toast, with no difference between them. Theming gives views tagged "dialogItem" the primary text
 * colour and a rounded selector background whose pressed state uses the theme's pressed colour;
 * other tags go to the base dialog.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui2.ThemedMusicDialog;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import theme.ThemeConfig;

import util.DensityUtils;
import util.DrawableUtil;
import util.ToastUtil;
import util.ViewUtils;

public class LyricFeedbackDialog extends ThemedMusicDialog implements View.OnClickListener {

    public static LyricFeedbackDialog create() {
        return new LyricFeedbackDialog();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_lyric_feedback, null);
        v.findViewById(R.id.lyric_feedback_1).setOnClickListener(this);
        v.findViewById(R.id.lyric_feedback_2).setOnClickListener(this);
        return v;
    }

    @Override
    public boolean applyThemeToView(ThemeConfig theme, Object tag, View view) {
        if ("dialogItem".equals(tag)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(theme.getPrimaryTextColor());

                // A 2 dp corner radius converted to pixels for the device density.
                int radius = DensityUtils.dp2px(view.getContext(), 2f);
                // Faint black overlay on light themes, faint white otherwise
                int bgColor = theme.isLightTheme() ? 0x0D000000 : 0x0DFFFFFF;
                ViewUtils.setBackground(textView, DrawableUtil.createSelector(bgColor, theme.getPressedColor(), radius));
            }
            // Returns true for the tag even when the view is not a TextView, so the base class
            // skips it.
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        // The toast uses the tapped view's context, which the code still holds after dismiss.
        ToastUtil.show(view.getContext(), R.string.lyric_feedback_succeed);
    }
}
