/*
 * Forwards the two folder display toggles as events through PlayerManager: the hidden-folders
 * switch posts a FolderChangeEvent and the directory-view switch posts a MusicSetChangeEvent, each
 * carrying the new on state.
 */
package ui.settings;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import app.event.FolderChangeEvent;
import app.event.MusicSetChangeEvent;

import player.PlayerManager;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

public class FolderPreferenceController extends PreferenceController implements PreferenceItemView.OnPreferenceChangedListener {
    public FolderPreferenceController(BaseActivity activity) {
        super(activity);
        PreferenceItemView hiddenItem = activity.findViewById(R.id.preference_show_hidden_folders);
        hiddenItem.setOnPreferenceChangedListener(this);
        PreferenceItemView treeItem = activity.findViewById(R.id.preference_show_directory);
        treeItem.setOnPreferenceChangedListener(this);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView view, boolean on) {
        // Nothing is applied here directly; listeners of the posted events react to the new state.
        if (view.getId() == R.id.preference_show_hidden_folders) {
            PlayerManager.getInstance().postEvent(new FolderChangeEvent(on));
        } else if (view.getId() == R.id.preference_show_directory) {
            PlayerManager.getInstance().postEvent(new MusicSetChangeEvent(on));
        }
    }
}
