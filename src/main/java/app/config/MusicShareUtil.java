/*
 * Groups small helpers used by menus and screens. They send one or several songs to other apps
 * through the system chooser as MediaStore content URIs, check a name for characters not allowed
 * in file names, and shrink a group of labels to one common text size. Other helpers choose the
 * subtitle of a set's Clear row, build a pager decorator from the saved page effect, and switch
 * drive mode on an activity window. The helpers share no state; each reads only its arguments,
 * plus the player preferences for the decorator.
 */
package app.config;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import pager.PagerDecorator;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Sharing of songs and a few small helpers used by menus and screens.
 */
public class MusicShareUtil {
    /**
     * Characters rejected by isInvalidName: backslash, slash, colon, asterisk, question mark,
     * double quote, angle brackets and pipe.
     */
    private static final String ILLEGAL_NAME_CHARS = "\\/:*?\"<>|";

    /**
     * Builds the song's MediaStore content URI from its id rather than its path, so receiving apps
     * read it through the provider.
     */
    private static Uri uriOf(Music music) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId());
    }

    public static void shareMusic(Activity activity, Music music) {
        if (music == null || !music.isValid()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uriOf(music));
        // Lets the receiving app read the content URI without holding a storage permission of its
        // own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_music)));
    }

    public static void shareMusics(Activity activity, List<Music> musics) {
        if (musics == null || musics.isEmpty()) {
            return;
        }
        // Invalid songs are dropped; if every song is invalid, the chooser still opens with an
        // empty list.
        ArrayList<Uri> uris = new ArrayList<>();
        for (Music music : musics) {
            if (music.isValid()) {
                uris.add(uriOf(music));
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_music)));
    }

    /**
     * True for null or blank names and names with a character not allowed in file names.
     */
    public static boolean isInvalidName(String name) {
        if (name == null || name.trim().isEmpty()) {
            return true;
        }
        // A single forbidden character fails the name, e.g. "a/b" returns true at index 1.
        for (int i = 0; i < name.length(); i++) {
            if (ILLEGAL_NAME_CHARS.indexOf(name.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * After layout, gives all labels the largest common text size at which each fits its width on
     * one line.
     */
    public static void adjustTextViews(View root, final View... labels) {
        // Posting defers the measuring until the views are laid out, since getWidth is 0 before
        // layout.
        root.post(new Runnable() {
            @Override
            public void run() {
                // Float.MAX_VALUE marks that no TextView was seen, so a call with no TextView
                // labels changes nothing.
                float size = Float.MAX_VALUE;
                Paint paint = new Paint();
                for (View view : labels) {
                    if (!(view instanceof TextView)) {
                        continue;
                    }
                    TextView label = (TextView) view;
                    float textSize = label.getTextSize();
                    int width = label.getWidth() - label.getPaddingLeft() - label.getPaddingRight();
                    String text = label.getText().toString();
                    paint.set(label.getPaint());
                    paint.setTextSize(textSize);
                    // Shrinks by one pixel at a time until the text fits, e.g. a 200 px wide label
                    // at 40 px whose text measures 240 px steps down to the first size at which it
                    // measures 200 or less. A width of 0 or less skips the loop and keeps the
                    // current size.
                    while (width > 0 && textSize > 1 && paint.measureText(text) > width) {
                        textSize -= 1;
                        paint.setTextSize(textSize);
                    }
                    // Keeping the smallest fitting size means the label that needs the most
                    // shrinking sets the size for all of them.
                    size = Math.min(size, textSize);
                }
                if (size == Float.MAX_VALUE) {
                    return;
                }
                // getTextSize returns pixels, so the sizes are set back in pixel units to avoid a
                // second scaling.
                for (View view : labels) {
                    if (view instanceof TextView) {
                        ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    }
                }
            }
        });
    }

    /**
     * Subtitle of the "Clear" row of a set; empty when the set cannot be cleared.
     */
    public static String getClearText(Context context, MusicSet set) {
        // Id 1 gets the favourite tip, -2 the recent-play tip, -11 the most-played tip, and every
        // other id above 1 the playlist tip. Id 0 and other negative ids return an empty string.
        int id = set.getId();
        if (id == 1) {
            return context.getString(R.string.clear_favorite_tip);
        } else if (id == -2) {
            return context.getString(R.string.clear_recent_play_tip);
        } else if (id == -11) {
            return context.getString(R.string.clear_most_play_tip);
        } else if (id > 1) {
            return context.getString(R.string.clear_playlist_tip);
        }
        return "";
    }

    public static PagerDecorator getPagerDecorator() {
        // Creates a new decorator on each call, using the index saved by PageEffectDialog.
        return new PagerDecorator(PlayerPreferences.getInstance().getPageEffectIndex());
    }

    @SuppressWarnings("deprecation")
    public static void setDriveMode(Activity activity, boolean on) {
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                activity.setShowWhenLocked(true);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                activity.setShowWhenLocked(false);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
        }
    }
}
