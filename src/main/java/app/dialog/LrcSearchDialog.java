/*
 * Offers the ways to get lyrics for one Music: an online search for the typed text, a lyric list,
 * a reset of the current binding, and editing or adding a lyric. onCreateView reads the Music from
 * the arguments, fills the box with its title and starts a search through LrcSearchManager with
 * this dialog as listener. onLyricChanged then reveals the edit button, and onClick passes each
 * choice on to another screen, dialog or service.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.ui2.ThemedActivityDialog;

import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.entity.Music;

import app.lyric.LrcSearchListener;
import app.lyric.LrcSearchRequest;
import app.lyric.LyricBinder;
import app.lyricsearch.LrcSearchManager;
import app.lrc.LyricText;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import app.service.LrcSearchService;
import util.EditTextUtils;
import util.ToastUtil;

public class LrcSearchDialog extends ThemedActivityDialog implements View.OnClickListener, LrcSearchListener {
    private Music music;
    private EditText searchEdit;
    private TextView searchEditButton;
    private LyricText lyricSelection;

    /**
     * The Music is stored under "music", the key onCreateView reads back; onCreateView calls
     * music.getLyricPath() with no null check, so the dialog must be built here.
     */
    public static LrcSearchDialog newInstance(Music music) {
        LrcSearchDialog lrcSearchDialog = new LrcSearchDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        lrcSearchDialog.setArguments(bundle);
        return lrcSearchDialog;
    }

    @Override
    public void onLrcSearchStart(LrcSearchRequest lrcSearchRequest) {

    }

    @Override
    public boolean isSearchEnabled(LrcSearchRequest lrcSearchRequest) {
        return true;
    }

    /**
     * The search side uses this to match the listener to a context: true only for the exact
     * activity this dialog is attached to.
     */
    @Override
    public boolean isAttachedTo(Context context) {
        return activity == context;
    }

    /**
     * dismiss() runs before the switch, so every button closes this dialog, including an online
     * search with an empty box, whose toast then shows alone.
     */
    public void onClick(View view) {
        dismiss();
        switch (view.getId()) {
            case R.id.dialog_button_ok:
                ActivityLyricList.open(this.activity, music);
                break;
            case R.id.lrc_search_reset:
                LyricBinder.bind(music, null);
                break;
            case R.id.dialog_button_search_edit:
                dismiss();
                // lyricSelection is the last lyric of type 0 or 5 that onLyricChanged reported, or
                // null if there was none.
                LrcEditDialog.newInstance(music, lyricSelection).show(activity.getSupportFragmentManager(), null);
                break;
            case R.id.dialog_button_search_online:
                // The query is the box text rather than the song title, so the user can change it
                // before searching.
                String content = EditTextUtils.getText(searchEdit, false);
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showWithDuration(this.activity, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
                    return;
                }
                LrcSearchService.start(this.activity, music, content);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            music = getArguments().getParcelable("music");
        }
        View contentView = inflater.inflate(R.layout.dialog_music_play_search_lrc, null);
        contentView.findViewById(R.id.dialog_button_search_online).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        View reset = contentView.findViewById(R.id.lrc_search_reset);
        // The reset button is shown only when the music has a lyric path that does not start with
        // "NONE"; otherwise it is hidden.
        if (music.getLyricPath() != null && !music.getLyricPath().startsWith("NONE")) {
            reset.setOnClickListener(this);

        } else {
            reset.setVisibility(View.GONE);
        }
        searchEditButton = contentView.findViewById(R.id.dialog_button_search_edit);
        // The button stays hidden until onLyricChanged reports a lyric.
        searchEditButton.setVisibility(View.GONE);
        searchEditButton.setOnClickListener(this);
        searchEdit = contentView.findViewById(R.id.edittext);
        searchEdit.setText(music.getTitle());
        Selection.selectAll(searchEdit.getText());
        LrcSearchManager.getInstance().search(new LrcSearchRequest(music), 3, this);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        searchEdit.requestFocus();
    }

    @Override
    public void onLyricChanged(LrcSearchRequest lrcSearchRequest, LyricText lyric) {
        // searchEditButton is null before onCreateView, so a callback arriving earlier is ignored.
        // Type 0 or 5 labels the button for editing and keeps the lyric; any other type labels it
        // "add" and leaves lyricSelection as it was.
        if (searchEditButton != null) {
            if (lyric.getType() == 0 || lyric.getType() == 5) {
                searchEditButton.setText(R.string.equalizer_edit);
                lyricSelection = lyric;
            } else {
                searchEditButton.setText(R.string.add);
            }
            searchEditButton.setVisibility(View.VISIBLE);
        }
    }
}
