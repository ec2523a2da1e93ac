/*
 * Bottom grid menu for a single song, with a volume bar under the grid. getMenuItems defines the
 * entries, and onMenuItemClick dispatches on each item's title resource: some open screens or
 * dialogs directly, artist and album look up a set in the background, and ringtone and delete open
 * CommonDialog with a mode. The volume controls follow AudioEngine in both directions. User drags
 * and the mute icon write to the engine, and the dialog registers as a VolumeListener from
 * onViewCreated to onDestroyView so refreshVolume mirrors outside changes. The song comes from
 * readArguments and also fills the title.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ImageViewCompat;

import app.ui2.BottomGridMenuDialog;
import app.ui2.BottomMenuDialog.MenuItem2;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.view.SeekBar;

import java.util.ArrayList;
import java.util.List;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import app.config.MusicShareUtil;
import data.BackgroundTasks;
import data.EffectManager;
import player.AudioEngine;
import app.presenter.DialogArgsBuilder;
import theme.ThemeConfig;
import util.ColorStates;
import util.DensityUtils;
import util.DrawableUtil;
import util.ViewUtils;

public class MusicMenuDialog extends BottomGridMenuDialog implements AudioEngine.VolumeListener {

    /**
     * Filled by readArguments from the "music" parcelable set in createWithMusic.
     */
    private Music music;

    private TextView volumeText;
    private SeekBar volumeSeekBar;
    private ImageView volumeIcon;

    public static MusicMenuDialog createWithMusic(Music music) {
        MusicMenuDialog dialog = new MusicMenuDialog();
        Bundle args = new Bundle();
        args.putParcelable("music", music);
        dialog.setArguments(args);
        return dialog;
    }

    private void onVolumeIconClick(View v) {
        // The icon's selected state stands for muted; it is flipped first, then sent to the engine
        // as the mute flag.
        volumeIcon.setSelected(!volumeIcon.isSelected());
        AudioEngine.getInstance().setMute(volumeIcon.isSelected());
    }


    @Override
    protected List<MenuItem2> getMenuItems() {
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.of(R.string.add_to, R.drawable.ic_menu_add));
        menuItems.add(MenuItem2.of(R.string.dlg_more_view_artist, R.drawable.ic_more_artist));
        menuItems.add(MenuItem2.of(R.string.dlg_more_view_album, R.drawable.ic_more_album));
        menuItems.add(MenuItem2.of(R.string.dlg_manage_artwork, R.drawable.ic_menu_artwork));
        menuItems.add(MenuItem2.of(R.string.dlg_ringtone_2, R.drawable.ic_menu_ringtone));
        menuItems.add(MenuItem2.of(R.string.dlg_share_music, R.drawable.ic_menu_share));
        menuItems.add(MenuItem2.of(R.string.delete, R.drawable.ic_menu_delete));
        menuItems.add(MenuItem2.of(R.string.details, R.drawable.ic_menu_song_detail));
        return menuItems;
    }

    @Override
    protected void addBottomContent(LayoutInflater inflater, LinearLayout parent) {
        // Attached straight into parent, which is why the views are found through parent.
        inflater.inflate(R.layout.layout_bottom_menu_volume, parent, true);
        volumeSeekBar = parent.findViewById(R.id.dialog_seek_bar);
        volumeText = parent.findViewById(R.id.dialog_volume_text);
        volumeIcon = parent.findViewById(R.id.dialog_volume_icon);
        // A two-drawable state list, volume and mute, driven by the icon's selected state.
        volumeIcon.setImageDrawable(ColorStates.createStateDrawable(activity, new int[]{R.drawable.vector_bottom_menu_volume, R.drawable.vector_bottom_menu_mute}));
        volumeIcon.setOnClickListener(this::onVolumeIconClick);
        // The bar's range equals the engine's volume index range, so progress is a volume index
        // with no scaling.
        volumeSeekBar.setMax(AudioEngine.getInstance().getMaxVolume());
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touch interception is turned off while the thumb is dragged and restored on
                // release.
                setTouchIntercept(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setTouchIntercept(true);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write to the engine; setProgress from refreshVolume arrives with
                // fromUser false and is not echoed back.
                if (fromUser) {
                    AudioEngine.getInstance().setVolumeIndex(progress);
                }
                // Percent of max, truncated: progress 7 of max 15 gives 0.4667 × 100 = 46.67,
                // shown as "46%".
                int percent = (int) ((float) progress / seekBar.getMax() * 100);
                volumeText.setText(percent + "%");
            }
        });

        // Syncs the bar and icon with the current engine volume once the views exist.
        refreshVolume();
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        // The menu closes before any follow-up screen or dialog opens.
        dismiss();
        // -1 means no confirmation dialog; ringtone sets 6 and delete sets 1, and both are shown
        // through CommonDialog after the switch.
        int mode = -1;
        switch (item.getTitleRes()) {
            case R.string.add_to:
                ActivityPlaylistSelect.launchWithMusic(activity, music);
                break;
            case R.string.dlg_more_view_artist:
                // The lookup runs off the UI thread. Only the activity launch is posted back.
                BackgroundTasks.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The lookup runs with the song's artist as key; set may be whatever
                        // getMusicSet returns and is handed on unchecked.
                        MusicSet set = EffectManager.getInstance().getMusicSet(-4, music.getArtist());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityAlbumMusic.startWithBannerAd(activity, set, false);
                            }
                        });
                    }
                });
                break;
            case R.string.dlg_more_view_album:
                BackgroundTasks.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Same flow as the artist case, but keyed on the album.
                        MusicSet set = EffectManager.getInstance().getMusicSet(-5, music.getAlbum());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityAlbumMusic.startWithBannerAd(activity, set, false);
                            }
                        });
                    }
                });
                break;
            case R.string.dlg_manage_artwork:
                ArtworkDialog.newInstance(ArtworkRequest.forMusic(music)).show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.dlg_ringtone_2:
                mode = 6;
                break;
            case R.string.dlg_share_music:
                MusicShareUtil.shareMusic(activity, music);
                break;
            case R.string.delete:
                mode = 1;
                break;
            case R.string.details:
                // Shown through getHostFragmentManager, while the other dialogs here use the
                // activity's support fragment manager.
                DetailsDialog.newInstance(
                        music,activity.getString(R.string.details)).show(getHostFragmentManager(), null);
                break;
        }
        if (mode != -1) {
            // Only the music is passed; CommonDialog stores it in its shared storage for the
            // controller picked by mode.
            CommonDialog.createWithData(mode, new DialogArgsBuilder().setMusic(music)).show(activity.getSupportFragmentManager(), null);
        }


    }

    @Override
    public void readArguments(Bundle arguments) {
        music = arguments.getParcelable("music");
    }

    @Override
    protected void onTitleViewsReady(View rootView, TextView titleView, ImageView icon) {
        // Depends on readArguments having set music before the title views are ready.
        titleView.setText(music.getTitle());
    }

    @Override
    public void refreshVolume() {
        // Called once at setup and on every VolumeListener callback; volume 0 marks the icon
        // selected, showing the mute drawable.
        int volume = AudioEngine.getInstance().getVolumeIndex();
        volumeIcon.setSelected(volume == 0);
        // Skipping an equal value avoids a redundant progress change callback.
        if (volumeSeekBar.getProgress() != volume) {
            volumeSeekBar.setProgress(volume);
        }
    }

    @Override
    public boolean applyThemeToView(ThemeConfig theme, Object key, View view) {
        if ("dialogVolumeIcon".equals(key)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getIconColor()));
            ViewUtils.setBackground(view, DrawableUtil.createRippleDrawable(0, theme.getRippleColor()));
            return true;
        } else if ("dialogSeekBar".equals(key)) {
            int radius = DensityUtils.dp2px(view.getContext(), 8);
            // Track background is faint black on light themes and faint white on dark; the fill
            // and thumb use the theme colour.
            int bgColor = theme.isLightTheme() ? 0x29000000 : 0x33FFFFFF;
            SeekBar seekBar = (SeekBar) view;
            Drawable drawable = DrawableUtil.createProgressDrawable(bgColor, theme.getThemeColor(), radius);
            seekBar.setProgressDrawable(drawable);
            seekBar.setThumbColor(theme.getThemeColor());
            return true;
        } else if ("dialogVolumeText".equals(key)) {
            ((TextView) view).setTextColor(theme.getTextColor());
            return true;
        } else if ("dialogDivider".equals(key)) {
            // A very faint divider, black on light themes and white on dark.
            int color = theme.isLightTheme() ? 0x0D000000 : 0x0DFFFFFF;
            view.setBackgroundColor(color);
            return true;
        }
        return super.applyThemeToView(theme, key, view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered only once views exist and removed in onDestroyView, so volume callbacks never
        // reach views that are gone.
        AudioEngine.getInstance().addVolumeListener(this);
    }

    @Override
    public void onDestroyView() {
        AudioEngine.getInstance().removeVolumeListener(this);
        super.onDestroyView();
    }
}
