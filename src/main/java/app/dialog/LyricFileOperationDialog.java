/*
 * Shows rename and delete actions for one LyricFile and carries each through a follow-up Dialog2.
 * The file arrives in the arguments under "LyricFile". A tap dismisses this menu and opens either
 * a delete confirmation or a rename box. Delete runs LyricFileManager.delete, then
 * LyricBinder.updatePath with a null new path, and then toasts and notifies open lyric screens
 * found among PlayerManager's listeners. Rename passes the text to RenameClickListener, which
 * chains through RenameResultListener and RenameRunnable for the same steps with the new path.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.config.DialogFactory;
import app.theme.TagThemeApplier;
import app.ui2.MusicEventListener;
import app.ui2.ThemedMusicDialog;

import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.entity.LyricFile;

import java.util.List;

import app.lyricfile.LyricFileManager;
import dialog.Dialog2;
import theme.ThemeConfig;
import app.theme.ThemeManager;
import app.lyric.LyricBinder;
import app.fileop.FileOperation;
import app.fileop.OperationItem;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import app.media.MediaItem;
import player.PlayerManager;
import util.DrawableUtil;
import util.EditTextUtils;
import util.KeyboardHelper;
import util.LogUtils;
import app.util.MusicSetIdUtil;
import util.ToastUtil;
import util.ViewUtils;

public class LyricFileOperationDialog extends ThemedMusicDialog implements View.OnClickListener {

    /**
     * RenameRunnable reads this field through its dialog reference.
     */
    LyricFile lyricFile;

    public static LyricFileOperationDialog newInstance(LyricFile lyricFile) {
        LyricFileOperationDialog dialog = new LyricFileOperationDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("LyricFile", lyricFile);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void confirmDelete(final LyricFile file) {
        Dialog2.DialogParams params = DialogFactory.createDialogParams(activity);
        params.title = activity.getString(R.string.delete);
        params.message = activity.getString(R.string.delete_file_tip, file.getName());
        params.positiveText = activity.getString(R.string.ok);
        params.negativeText = activity.getString(R.string.cancel);
        // Only the positive button has a listener here. It closes the prompt before starting the
        // delete.
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LyricFileManager.delete(file, new FileOperation.OperationCallback() {
                    @Override
                    public void onResult(List<OperationItem<? extends MediaItem>> succeed, int result) {
                        if (LogUtils.DEBUG) {
                            Log.e("tovrik", "onResult :" + result + " succeed:" + succeed.size());
                        }
                        // Only a result above zero continues; otherwise there is no toast and no
                        // notification. The toast and notifications run in the Runnable passed to
                        // updatePath, so they come after the path update with a null new path.
                        if (result > 0) {
                            LyricBinder.updatePath(file.getPath(), null, new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(activity, R.string.delete_success);
                                    // Of the listeners, only ActivityLyricList and
                                    // ActivityLrcBrowser react. The list gets the old path with
                                    // null as the new one, and the browser reloads; null entries
                                    // are skipped.
                                    for (MusicEventListener listener : PlayerManager.getInstance().getListeners()) {
                                        if (listener != null) {
                                            if (listener instanceof ActivityLyricList) {
                                                ((ActivityLyricList) listener).onLyricPathChanged(lyricFile.getPath(), null);
                                            } else if (listener instanceof ActivityLrcBrowser)
                                                ((ActivityLrcBrowser) listener).reload();
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        };
        Dialog2.show(activity, params);
    }

    private void showRenameDialog(final LyricFile file) {
        // The box is prefilled with the file's base name from MusicSetIdUtil.getBaseName, capped
        // at 120 characters and fully selected, so typing replaces it.
        final EditText editText = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeManager.getInstance().applyWithTag(editText, TagThemeApplier.instance, "TAG_DIALOG_EDIT_TEXT");
        EditTextUtils.setMaxLength(editText, 120);
        editText.setText(MusicSetIdUtil.getBaseName(file.getPath()));
        Selection.selectAll(editText.getText());
        KeyboardHelper.showKeyboard(editText, activity);
        Dialog2.DialogParams params = DialogFactory.createDialogParams(activity);
        params.title = activity.getString(R.string.rename);
        params.contentView = editText;
        // Keeps the keyboard visible and pans the window so the field stays above it.
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        // The positive listener decides itself whether to close. An empty name keeps the box open.
        RenameClickListener onClickListener = new RenameClickListener(this, editText,file);
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        params.positiveText = activity.getString(R.string.ok).toUpperCase();
        params.positiveListener = onClickListener;
        params.negativeText = activity.getString(R.string.cancel).toUpperCase();
        params.negativeListener = cancelListener;
        // Hides the keyboard on every dismissal of the rename box, whichever button or action
        // closed it.
        params.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardHelper.hideKeyboard(editText, activity);
            }
        };
        Dialog2.show(activity, params);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            this.lyricFile = getArguments().getParcelable("LyricFile");
        }
        View view = inflater.inflate(R.layout.dialog_lrc_file_operation, null);
        view.findViewById(R.id.lyric_rename).setOnClickListener(this);
        view.findViewById(R.id.lyric_delete).setOnClickListener(this);
        return view;
    }

    @Override
    public boolean applyThemeToView(ThemeConfig config, Object tag, View view) {
        // Views tagged "dialogTextButton" get the theme text color and a ripple in the pressed
        // color. Returning true keeps the base class from styling them again; other tags go to the
        // base class.
        if ("dialogTextButton".equals(tag)) {
            ((TextView) view).setTextColor(config.getTextColor());
            ViewUtils.setBackground(view, DrawableUtil.createRippleDrawable(0, config.getPressedColor()));
            return true;
        }
        return super.applyThemeToView(config, tag, view);
    }

    public void onClick(View view) {
        // The menu closes first, then the chosen follow-up dialog opens against the same activity.
        dismiss();
        if (view.getId() == R.id.lyric_rename) {
            showRenameDialog(lyricFile);
        } else if (view.getId() == R.id.lyric_delete) {
            confirmDelete(lyricFile);
        }
    }
}
