/*
 * Lets the user shift the lyric timing of the playing track by 100 ms steps, undo that shift, and
 * read the current offset in the title. The back and forward buttons report through onFastForward,
 * which picks a predicate that changes the Music in place; the undo button takes the same route
 * with a reset predicate. adjustOffset runs the predicate, refreshes the title, posts a
 * PlayMusicEvent so lyric views redraw, and schedules a delayed write of the offset through
 * EffectManager. onMusicChanged keeps the title in step with whatever track the player reports.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import app.ui2.ThemedMusicDialog;

import com.prisario.music.entity.Music;

import data.EffectManager;

import app.lyric.PlayMusicEvent;

import player.PlayerManager;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import task.DelayTask;

import theme.ThemeConfig;

import util.DrawableUtil;
import util.MusicPredicate;
import util.ToastUtil;
import util.ViewUtils;

import widget.RepeatTouchListener;

public class LyricAdjustDialog extends ThemedMusicDialog implements View.OnClickListener, RepeatTouchListener.RepeatListener {

    /**
     * Stays null until onCreateContentView runs, so updateTitle checks it before use.
     */
    private TextView titleView;

    private String progressLabel;
    private String normalLabel;

    public static LyricAdjustDialog create() {
        return new LyricAdjustDialog();
    }

    /**
     * The predicate changes the track and returns whether anything changed; false stops here, so
     * the title, event and stored value stay as they were.
     */
    private void adjustOffset(MusicPredicate<Music> predicate) {
        Music music = PlayerManager.getInstance().getCurrentMusic();
        // With no valid track nothing is changed and the user only sees a toast.
        if (!music.isValid()) {
            ToastUtil.show(activity, R.string.no_music_playing);
            return;
        }
        if (!predicate.test(music)) {
            return;
        }
        updateTitle(music.getLyricOffset());
        PlayerManager.getInstance().postEvent(new PlayMusicEvent(music));
        // The id and offset are copied into locals so the delayed task writes the values from this
        // moment; the key includes the id, so each track gets its own task name.
        int id = music.getId();
        int time = music.getLyricOffset();
        // Persist only after adjustments have settled
        DelayTask.schedule("lyric_offset_" + id, () -> applyLyricOffset(id, time), 1500);
    }

    private static void applyLyricOffset(int musicId, int offset) {
        EffectManager.getInstance().updateLyricOffset(musicId, offset);
    }

    /**
     * The offset is in milliseconds, as updateTitle divides it by 1000 for seconds; this step
     * always reports a change, so every repeat tick refreshes and reschedules.
     */
    private static boolean increaseOffset(Music music) {
        music.setLyricOffset(music.getLyricOffset() + 100);
        return true;
    }

    private static boolean decreaseOffset(Music music) {
        music.setLyricOffset(music.getLyricOffset() - 100);
        return true;
    }

    /**
     * Returns false when the offset is already zero, so an undo with nothing to undo posts no
     * event and schedules no write.
     */
    private static boolean resetOffset(Music music) {
        if (music.getLyricOffset() != 0) {
            music.setLyricOffset(0);
            return true;
        }
        return false;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_lyric_adjust, null);
        progressLabel = activity.getString(R.string.lrc_progress);
        normalLabel = activity.getString(R.string.lrc_time_normal);
        titleView = v.findViewById(R.id.lyric_adjust_title);
        v.findViewById(R.id.lrc_time_undo).setOnClickListener(this);
        v.findViewById(R.id.lyric_adjust_close).setOnClickListener(this);
        // Both hold-to-repeat buttons share this dialog as listener; onFastForward tells them
        // apart by view id.
        v.findViewById(R.id.lrc_time_back).setOnTouchListener(new RepeatTouchListener(100, this));
        v.findViewById(R.id.lrc_time_forward).setOnTouchListener(new RepeatTouchListener(100, this));
        // Fills the title from the current track as soon as the view exists.
        onMusicChanged(PlayerManager.getInstance().getCurrentMusic());
        return v;
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        updateTitle(music.getLyricOffset());
    }

    /**
     * Example: 0 shows the normal label, -1500 gives "-1.5s" from float division, 300 gives
     * "+0.3s".
     */
    private void updateTitle(int offset) {
        if (titleView != null) {
            if (offset == 0) {
                titleView.setText(progressLabel + " : " + normalLabel);
                return;
            }
            if (offset < 0) {
                titleView.setText(progressLabel + " : " + (offset / 1000.f) + "s");
            } else {
                // Negative values already carry a minus sign from the number itself, so only
                // positive ones get an explicit "+".
                titleView.setText(progressLabel + " : " + "+" + (offset / 1000.f) + "s");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lrc_time_undo) {
            adjustOffset(music -> resetOffset(music));
        } else if (v.getId() == R.id.lyric_adjust_close) {
            dismiss();
        }
    }

    @Override
    public boolean applyThemeToView(ThemeConfig theme, Object tag, View view) {
        // Views with this tag are cast without a type check; index 1 of getCompoundDrawables is
        // the top drawable, which gets the text colour as tint.
        if ("dialogLyricButton".equals(tag)) {
            AppCompatTextView textView = (AppCompatTextView) view;
            DrawableCompat.setTint(textView.getCompoundDrawables()[1], theme.getPrimaryTextColor());
            textView.setTextColor(theme.getPrimaryTextColor());
            ViewUtils.setBackground(textView, DrawableUtil.createRippleDrawable(0, theme.getPressedColor()));
            return true;
        } else if ("dialogButton".equals(tag)) {
            if (view instanceof TextView) {
                TextView button = (TextView) view;
                button.setTextColor(theme.getPrimaryTextColor());
                ViewUtils.setBackground(button, DrawableUtil.createRippleDrawable(0, theme.getPressedColor()));
            }
            // The tag is claimed even when the view is not a TextView, so the base class never
            // styles it.
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    public void onFastForward(View v) {
        // Calls from any other view are ignored.
        MusicPredicate<Music> predicate;
        if (v.getId() == R.id.lrc_time_back) {
            predicate = music -> decreaseOffset(music);
        } else if (v.getId() == R.id.lrc_time_forward) {
            predicate = music -> increaseOffset(music);
        } else {
            return;
        }
        adjustOffset(predicate);
    }
}
