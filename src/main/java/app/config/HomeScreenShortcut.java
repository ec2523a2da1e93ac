/*
 * Asks the launcher to pin a shortcut that reopens one music set. The set is serialized to JSON
 * into an explicit intent for ActivityShortcutLauncher and tagged with the type music_set. When
 * the launcher cannot pin shortcuts, a toast is shown and nothing else happens.
 */
package app.config;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.prisario.music.activity.ActivityShortcutLauncher;
import com.prisario.music.entity.MusicSet;

import sound.effect.virtrualizer.equalizer.musicplayer.R;
import util.ToastUtil;

/**
 * Pins a home-screen shortcut that opens a music set in ActivityShortcutLauncher.
 */
public class HomeScreenShortcut {

    public static void addShortcut(Context context, MusicSet set) {
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            ToastUtil.show(context, R.string.shortcut_not_supported);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(context, ActivityShortcutLauncher.class);
        // These two extras travel with the shortcut and are all the target activity receives to
        // identify the set.
        intent.putExtra("extra_type", "music_set");
        intent.putExtra("extra_data", MusicSetUtil.toJson(set));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The id joins the set's id and name, so pinning the same set again reuses the same id,
        // while a renamed set gets a new one.
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "music_set_" + set.getId() + "_" + set.getName())
                .setShortLabel(MusicSetUtil.getSetName(set))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_shortcut_music_set))
                .setIntent(intent)
                .build();
        // With a null callback, nothing is delivered back when the user accepts or declines the
        // pin.
        ShortcutManagerCompat.requestPinShortcut(context, info, null);
    }
}
