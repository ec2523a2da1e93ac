/*
 * Shows an action sheet for one EffectGroup passed through the arguments: edit, rename, delete and
 * cancel. Each tap first dismisses the sheet, then edit makes the group the active, enabled effect
 * and opens the equalizer screen, while rename and delete go to EffectGroupHelper dialogs and
 * cancel does nothing more.
 */
package app.dialog;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.entity.EffectGroup;

import app.ui2.ThemedMusicDialog;

import app.config.MusicShareUtil;
import app.equalizer.EqualizerManager;
import app.equalizer.EffectGroupHelper;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

public class EffectGroupEditDialog extends ThemedMusicDialog implements View.OnClickListener {
    private EffectGroup group;

    public static EffectGroupEditDialog createWithGroup(EffectGroup group) {
        EffectGroupEditDialog dialog = new EffectGroupEditDialog();
        Bundle args = new Bundle();
        args.putParcelable("effectGroup", group);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The group is taken from the arguments at view creation, so it must come from
        // createWithGroup.
        group = getArguments().getParcelable("effectGroup");
        View view = inflater.inflate(R.layout.dialog_effect_group_edit, null);
        view.findViewById(R.id.edit).setOnClickListener(this);
        view.findViewById(R.id.rename).setOnClickListener(this);
        view.findViewById(R.id.delete).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        // Passes the three label views together to MusicShareUtil.adjustTextViews for shared
        // adjustment.
        MusicShareUtil.adjustTextViews(view, view.findViewById(R.id.text_edit), view.findViewById(R.id.text_rename), view.findViewById(R.id.text_delete));
        return view;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        // A fixed dark background that does not follow the theme.
        return new ColorDrawable(0xFF2A2A2A);
    }



    @Override
    public void onClick(View v) {
        // dismissAllowingStateLoss avoids failing when state is already saved; cancel matches no
        // case, so for it only this dismissal happens.
        dismissAllowingStateLoss();
        switch (v.getId()) {
            case R.id.delete:
                EffectGroupHelper.showDeleteDialog(activity, group);
                break;
            case R.id.edit:
                // Selecting the group and enabling the equalizer happen before opening the screen,
                // so it opens on an active effect.
                EqualizerManager.getInstance().setEffectGroup(group, true);
                EqualizerManager.getInstance().setEnabled(true, true);
                ActivityEqualizer.open(activity, group);
                break;
            case R.id.rename:
                EffectGroupHelper.showRenameDialog(activity, group);
                break;
        }
    }
}
