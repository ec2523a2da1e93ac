/*
 * Shows one checkable row per name in the page_effect_names array, with the row at the saved page
 * effect index checked. Tapping a row stores its position as the new index and closes the dialog.
 * The next decorator built by MusicShareUtil.getPagerDecorator reads that index.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.PlayerPreferences;
import app.ui2.ThemedActivityDialog;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Single-choice list of page-turn effects for the now-playing cover pager.
 */
public class PageEffectDialog extends ThemedActivityDialog {

    public static PageEffectDialog newInstance() {
        return new PageEffectDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_g1_base, container, false);
        ((TextView) v.findViewById(R.id.g1_dialog_title)).setText(R.string.page_effect);
        LinearLayout content = v.findViewById(R.id.g1_dialog_content);
        String[] names = getResources().getStringArray(R.array.page_effect_names);
        int checked = PlayerPreferences.getInstance().getPageEffectIndex();
        for (int i = 0; i < names.length; i++) {
            // Copy of i for the lambda. Stored values are array positions, so reordering the array
            // changes what saved indexes mean.
            final int index = i;
            CheckedTextView row = (CheckedTextView) inflater.inflate(R.layout.item_g1_dialog_choice, content, false);
            row.setText(names[i]);
            // A saved index outside the array leaves every row unchecked.
            row.setChecked(i == checked);
            row.setOnClickListener(view -> {
                PlayerPreferences.getInstance().setPageEffectIndex(index);
                dismiss();
            });
            content.addView(row);
        }
        TextView cancel = v.findViewById(R.id.g1_dialog_cancel);
        cancel.setText(R.string.cancel);
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(view -> dismiss());
        return v;
    }
}
