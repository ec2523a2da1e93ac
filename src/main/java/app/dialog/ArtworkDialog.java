/*
 * Shows a sheet with two actions for the custom artwork of the song or set described by the
 * ArtworkRequest in the arguments. The gallery action launches a system image picker. The picked
 * picture is downscaled and written as JPEG to the request's target file on the TaskExecutor
 * worker. The remove action deletes that file on the same worker. Both then run onArtworkChanged,
 * which clears Glide's caches, shows a toast and asks PlayerManager to notify listeners. The work
 * captures the application context instead of the dialog, so it does not depend on the dialog,
 * which is dismissed right after handing the work off.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.ui2.ThemedActivityDialog;

import executor.TaskExecutor;

import player.PlayerManager;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import utils.MainHandler;
import util.ToastUtil;

/**
 * "Manage artwork" sheet for a song or a set: pick a picture from the gallery as the custom cover,
 * or remove the custom cover.
 */
public class ArtworkDialog extends ThemedActivityDialog implements View.OnClickListener {
    /**
     * Request code that tells this dialog's picker result apart in onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 31;

    private ArtworkRequest request;

    /**
     * The request travels in the arguments as a Parcelable, so it is still there when the dialog
     * is re-created.
     */
    public static ArtworkDialog newInstance(ArtworkRequest request) {
        ArtworkDialog dialog = new ArtworkDialog();
        Bundle args = new Bundle();
        args.putParcelable("request", request);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // request is null when no arguments were set; both actions then end without touching any
        // file.
        request = getArguments() == null ? null : (ArtworkRequest) getArguments().getParcelable("request");
        View v = inflater.inflate(R.layout.dialog_g1_base, container, false);
        ((TextView) v.findViewById(R.id.g1_dialog_title)).setText(R.string.dlg_manage_artwork);
        LinearLayout content = v.findViewById(R.id.g1_dialog_content);
        addRow(inflater, content, R.string.artwork_choose_gallery, R.id.g1_artwork_gallery);
        addRow(inflater, content, R.string.artwork_remove_custom, R.id.g1_artwork_remove);
        TextView cancel = v.findViewById(R.id.g1_dialog_cancel);
        cancel.setText(R.string.cancel);
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(this);
        return v;
    }

    private void addRow(LayoutInflater inflater, LinearLayout content, int textRes, int id) {
        TextView row = (TextView) inflater.inflate(R.layout.item_g1_dialog_text, content, false);
        // The row id is what onClick switches on, so each row needs a distinct id.
        row.setId(id);
        row.setText(textRes);
        row.setOnClickListener(this);
        content.addView(row);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.g1_artwork_gallery) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // Catches the case where no app handles the picker intent: a toast is shown instead of
            // a crash, and the dialog stays open.
            try {
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            } catch (Exception e) {
                ToastUtil.show(getContext(), R.string.g1_failed);
            }
        } else if (id == R.id.g1_artwork_remove) {
            if (request != null) {
                final Context context = activity.getApplicationContext();
                final File target = request.getTargetFile(context);
                TaskExecutor.getExecutor().execute(() -> {
                    // A missing file counts as success, so removing when no custom cover exists
                    // still reports success.
                    boolean ok = !target.exists() || target.delete();
                    onArtworkChanged(context, ok);
                });
            }
            // Dismisses at once; the toast from onArtworkChanged arrives after the dialog is gone.
            dismiss();
        } else {
            // Any other id, in practice the Cancel button, just closes.
            dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored, and the dialog stays open.
        if (requestCode != REQUEST_PICK_IMAGE) {
            return;
        }
        // A cancelled pick or an empty result leaves the file untouched; the dialog closes either
        // way.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null && request != null) {
            final Context context = activity.getApplicationContext();
            final Uri uri = data.getData();
            final File target = request.getTargetFile(context);
            TaskExecutor.getExecutor().execute(() -> onArtworkChanged(context, saveImage(context, uri, target)));
        }
        dismiss();
    }

    /** Decodes the picked picture (scaled to about 1024 px) and writes it as JPEG to target. */
    private static boolean saveImage(Context context, Uri uri, File target) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the picture's dimensions, without allocating pixels.
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            int sample = 1;
            // Doubles the sample while the halved longer side is still at least 1024, e.g. a 4000
            // px side gives sample 2 (4000/4 = 1000 stops the loop) and decodes at 2000 px.
            // Pictures under 2048 px keep sample 1, and unreadable bounds skip the loop.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 1024) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            // Undecodable content fails without creating or overwriting the target.
            if (bitmap == null) {
                return false;
            }
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                // Creates the target's folders on the first save.
                dir.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(target);
            try {
                // Always written as quality-90 JPEG whatever the picked format was, replacing any
                // earlier file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            // Any I/O or decode failure becomes false, which onArtworkChanged reports with the
            // failure toast.
            return false;
        }
    }

    /** Runs on a worker thread: clears Glide's caches and lets the lists rebind. */
    private static void onArtworkChanged(final Context context, final boolean ok) {
        // Glide requires disk-cache clearing off the main thread and memory clearing on it, hence
        // the work here and the post below.
        Glide.get(context).clearDiskCache();
        MainHandler.getInstance().post(() -> {
            Glide.get(context).clearMemory();
            ToastUtil.show(context, ok ? R.string.succeed : R.string.g1_failed);
            PlayerManager.getInstance().notifyDataChanged();
        });
    }
}
