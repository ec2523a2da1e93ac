/*
 * Makes a song from the device media store the phone ringtone, first obtaining the system
 * write-settings permission when the platform requires it. setAsRingtone applies the song at once
 * when writing is allowed. Otherwise it stores the song id in a static field and opens the
 * settings screen. resumePendingRingtone finishes that request once permission has been granted.
 * The actual update runs on a background executor and reports the outcome with a toast.
 */
package app.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.prisario.music.entity.Music;

import executor.TaskExecutor;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import util.AppContext;
import util.AppFeatures;
import util.LogUtils;
import util.ToastUtil;

public class RingtoneHelper {

    /**
     * Id of the song waiting for permission; 0 means nothing is pending.
     */
    private static int pendingMusicId;

    /**
     * Clears the pending id before any work, so a later resume cannot apply the same song again.
     * Returns quietly when no application context is available.
     */
    private static void applyRingtone(final int musicId) {
        pendingMusicId = 0;
        final Context context = AppContext.getInstance().getApplication();
        if (context == null) {
            return;
        }
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Flags the row as a ringtone in the media store, then points the default ringtone
                // at that row's content URI. Any exception, including refused settings access,
                // shows the failure toast.
                try {
                    // Set the flag in the database to mark this as a ringtone
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

                    // Use the music's ID as a String
                    context.getContentResolver().update(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            values,
                            MediaStore.Audio.Media._ID + "=?",
                            new String[]{String.valueOf(musicId)});

                    // Get the URI for the song
                    Uri newUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(musicId));

                    // Set it as the ringtone
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);

                    ToastUtil.show(context, R.string.dlg_ringtone_success);
                } catch (Exception e) {
                    if (LogUtils.DEBUG)
                        e.printStackTrace();
                    ToastUtil.show(context, R.string.dlg_ringtone_failed);
                }
            }
        });

    }

    @SuppressLint("NewApi")
    public static void setAsRingtone(Activity activity, Music music) {
        // Below Marshmallow the first test is already true, so canWrite is only called on newer
        // systems; this is what the NewApi suppression covers.
        if (!AppFeatures.isAboveMarshmallow() || Settings.System.canWrite(activity)) {
            applyRingtone(music.getId());
        } else {
            try {
                pendingMusicId = music.getId();
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Whatever the settings screen returns, resumePendingRingtone decides by calling
                // canWrite again.
                activity.startActivityForResult(intent, 0x4B3F);
            } catch (Exception e) {
                if (LogUtils.DEBUG)
                    e.printStackTrace();
                pendingMusicId = 0;
                ToastUtil.show(activity, R.string.dlg_ringtone_failed);
            }
        }
    }

    @SuppressLint("NewApi")
    public static void resumePendingRingtone() {
        if (LogUtils.DEBUG)
            Log.i("RingtoneHelper", "handleRingtoneRequest");
        Application app = AppContext.getInstance().getApplication();
        // Does nothing unless a song is pending, the system is Marshmallow or later, and write
        // access is now granted. If access is still missing, the id stays pending for a later
        // call.
        if (pendingMusicId == 0 || !AppFeatures.isAboveMarshmallow() || app == null || !Settings.System.canWrite(app)) {
            return;
        }
        applyRingtone(pendingMusicId);

    }


}
