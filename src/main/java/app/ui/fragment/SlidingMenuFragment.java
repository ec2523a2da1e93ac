/*
 * Drives MainActivity's side drawer: it routes each entry's click to an activity or action, and
 * keeps the drawer's now-playing header, shuffle icon, gift badge, equalizer tip, hidden-folders
 * entry and library highlight current. initView wires the clicks, registers this fragment as a
 * drawer listener, app-wall listener and EventBus subscriber, then calls each update method once
 * to fill in the initial state. onDestroyView removes those three registrations. The host activity
 * must be a MainActivity, because several paths cast to it.
 */
package app.ui.fragment;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.prisario.appwall.AppWallSidebarAnimLayout;
import com.prisario.music.activity.ActivityDriveMode;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.activity.ActivityWidget;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.SettingActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.EqualizerEffect;
import com.prisario.music.entity.Music;
import com.prisario.video.activity.VideoMainActivity;
import com.lb.library.AndroidUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import utils.MainHandler;
import util.ViewUtils;
import app.config.ActivityUtil;
import app.config.PlayerPreferences;
import app.equalizer.EqualizerManager;
import event.EffectGroupEvent;
import app.event.FolderChangeEvent;
import gift.GiftManager;
import app.helper.LockCleanupTask;
import app.image.AlbumArtLoader;
import player.PlayerManager;
import app.playmode.PlayMode;
import app.playmode.PlayModeHelper;
import task.DelayTask;
import theme.ThemeConfig;
import app.theme.ThemeManager;
import app.ui2.BaseMusicFragment;
import app.wall.AppWallManager;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

public class SlidingMenuFragment extends BaseMusicFragment implements View.OnClickListener, GiftManager.Listener, DrawerLayout.DrawerListener {

    private TextView equalizerTipsText;

    private ImageView shuffleImage;
    private ImageView albumView;
    private TextView titleText;
    private TextView artistText;
    private TextView giftCountText;

    private AppWallSidebarAnimLayout giftAnimLayout;

    private DrawerLayout drawerLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Every drawer entry shares this fragment as its click listener, and onClick tells the
        // entries apart by view id.
        view.findViewById(R.id.slidingmenu_library).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_video).setOnClickListener(this);

        view.findViewById(R.id.slidingmenu_queue).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_now_playing).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_equalizer).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_hidden_folders).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_drive_mode).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_sleep).setOnClickListener(this);

        view.findViewById(R.id.slidingmenu_setting).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_gift).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_widget).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_shuffle).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_quit).setOnClickListener(this);

        equalizerTipsText = view.findViewById(R.id.sliding_menu_equalizer_tips);

        albumView = view.findViewById(R.id.slidingmenu_album);
        titleText = view.findViewById(R.id.music_item_title);
        artistText = view.findViewById(R.id.music_item_artist);
        giftCountText = view.findViewById(R.id.slidingmenu_gift_count);
        shuffleImage = view.findViewById(R.id.slidingmenu_shuffle_image);
        giftAnimLayout = view.findViewById(R.id.slidingmenu_gift_anim);

        // The cast requires a MainActivity host. The drawer listener is what lets onDrawerOpened
        // start the gift animation.
        drawerLayout = ((MainActivity) activity).getDrawerLayout();
        drawerLayout.addDrawerListener(this);

        // The views must be found before these calls, because each one writes to them.
        this.applyTheme(ThemeManager.getInstance().getCurrentTheme());
        this.onPlayStateChanged();
        this.onDataChanged();

        AppWallManager.getInstance().registerListener(this);
        // The hidden-folders entry starts from the stored preference, which defaults to shown, and
        // goes through the same event handler used for later changes.
        boolean showHiddenFolders = PlayerPreferences.getInstance().getBoolean("show_hidden_folders", true);
        onCustomEvent(new FolderChangeEvent(showHiddenFolders));
        // A synthetic PRESET event fills the equalizer tip before any real event arrives.
        onEffectGroupChanged(new EffectGroupEvent(EffectGroupEvent.PRESET));
        EventBus.getDefault().register(this);
    }

    @Override
    public void onMusicChanged(Music music) {
        // Fills the drawer header with the new track's title, artist and album art, passing
        // th_music_middle as the default image.
        titleText.setText(music.getTitle());
        artistText.setText(music.getArtist());
        AlbumArtLoader.loadAlbumArt(albumView, music, R.drawable.th_music_middle);
    }

    @Override
    public void onPlayStateChanged() {
        PlayMode<Music> playMode = PlayerManager.getInstance().getPlayMode();
        // The shuffle icon reflects the random setting of the current play mode.
        shuffleImage.setImageResource(PlayModeHelper.getRandomIcon(playMode));
    }

    @Override
    public void applyTheme(ThemeConfig themeConfig) {
        super.applyTheme(themeConfig);
        // The highlight colour is read from the theme at call time, so it is reapplied after every
        // theme change.
        setLibraryHighlight(PlayerPreferences.getInstance().getMenuIndex());
    }

    // Highlights the library entry when the library page (index 0) is shown
    private void setLibraryHighlight(int menuIndex) {
        // The filter multiplies each channel by the theme color, so a white icon takes that color.
        // Any other menuIndex value clears the tint and turns the text white.
        int highlightColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        // Lighting filter: the multiply is the theme colour and the add is 1.
        ColorFilter filter = new LightingColorFilter(highlightColor, 1);
        ((ImageView) rootView.findViewById(R.id.slidingmenu_library_image)).setColorFilter(menuIndex == 0 ? filter : null);
        ((TextView) rootView.findViewById(R.id.slidingmenu_library_text)).setTextColor(menuIndex == 0 ? highlightColor : Color.WHITE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slidingmenu_library:
                ((MainActivity) activity).closeDrawer();
                // Closes the drawer first, then acts 200 ms later. The fragment is switched only
                // if the library is not already the stored menu index, and the index is stored and
                // highlighted before LibraryFragment is shown.
                MainHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (PlayerPreferences.getInstance().getMenuIndex() != 0) {
                            PlayerPreferences.getInstance().setMenuIndex(0);
                            setLibraryHighlight(0);
                            ((BaseActivity) activity).showFragment(LibraryFragment.newInstance(), false);
                        }
                    }
                }, 200);
                break;
            case R.id.slidingmenu_video:
                // The video screen starts at once, and the drawer is closed 1000 ms later through
                // a DelayTask keyed "closeMenu".
                VideoMainActivity.start(activity);
                DelayTask.schedule("closeMenu", new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity) activity).closeDrawer();
                    }
                }, 1000);
                break;
            case R.id.slidingmenu_queue:
                ((MainActivity) activity).closeDrawer();
                // The play queue opens through checkPermissionAndRun rather than directly. The
                // drawer is closed before that check.
                ActivityUtil.checkPermissionAndRun(activity, true, new Runnable() {
                    @Override
                    public void run() {
                        ActivityPlayQueue.start(activity, true);
                    }
                });
                break;
            case R.id.slidingmenu_equalizer:
                AndroidUtil.start(activity, ActivityEqualizer.class);
                break;
            case R.id.slidingmenu_hidden_folders:
                // Hidden folders also opens through checkPermissionAndRun, and the drawer stays as
                // it is.
                ActivityUtil.checkPermissionAndRun(activity, true, new Runnable() {
                    @Override
                    public void run() {
                        ActivityHiddenFolders.start(activity);
                    }
                });
                break;
            case R.id.slidingmenu_drive_mode:
                ActivityDriveMode.start(activity);
                break;
            case R.id.slidingmenu_sleep:
                AndroidUtil.start(activity, ActivitySleep.class);
                break;
            case R.id.slidingmenu_setting:
                AndroidUtil.start(activity, SettingActivity.class);
                break;
            case R.id.slidingmenu_gift:
                AppWallManager.getInstance().openGiftActivity(activity);
                break;
            case R.id.slidingmenu_widget:
                AndroidUtil.start(activity, ActivityWidget.class);
                break;
            case R.id.slidingmenu_shuffle:
                // Moves to the next random play mode and hands it to the player. The icon is not
                // changed here but in onPlayStateChanged.
                PlayMode playMode = PlayModeHelper.nextRandomMode();
                PlayerManager.getInstance().setPlayMode(playMode);
                break;
            case R.id.slidingmenu_now_playing:
                ((MainActivity) activity).closeDrawer();
                AndroidUtil.start(activity, MusicPlayActivity.class);
                break;
            case R.id.slidingmenu_quit:
                // The exit dialog runs LockCleanupTask through the runnable passed here.
                ActivityUtil.showExitDialog(activity, new Runnable() {
                    @Override
                    public void run() {
                        new LockCleanupTask().execute();
                    }
                });
                break;
        }
    }

    @Override
    public void onDataChanged() {
        // giftCountText is null until initView assigns it, so earlier calls do nothing. A
        // count of 0 makes the badge invisible, and it keeps its space.
        if (giftCountText != null) {
            int giftCount = AppWallManager.getInstance().getGiftCount();
            // A count of 0 hides the badge while keeping its space. The text is still set, so a
            // later non-zero count shows the right number.
            ViewUtils.setHidden(giftCountText, (giftCount == 0));
            giftCountText.setText(String.valueOf(giftCount));
        }
    }

    @Override
    public void onCustomEvent(Object event) {
        super.onCustomEvent(event);
        // The hidden-folders entry is set to GONE, so it takes no space, when the event says not
        // to show hidden folders. The rootView check lets events that arrive without a view pass
        // harmlessly.
        if (event instanceof FolderChangeEvent) {
            if (rootView != null) {
                ViewUtils.setGone(rootView.findViewById(R.id.slidingmenu_hidden_folders), !((FolderChangeEvent) event).isShowHiddenFolders());
            }
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Restarts the gift animation each time the drawer finishes opening. The null check covers
        // a layout without that view.
        if (giftAnimLayout != null) {
            giftAnimLayout.startAnim();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Subscribe
    public void onEffectGroupChanged(EffectGroupEvent event) {
        // Reacts only when the event changes everything or carries one of the listed flags. The
        // tip shows the current effect's display name only when both the global switch and the
        // equalizer are enabled. Otherwise it is cleared.
        if (event.isAllChanged() || event.hasAny(EffectGroupEvent.GLOBAL_ENABLED | EffectGroupEvent.EQUALIZER_ENABLED | EffectGroupEvent.PRESET | EffectGroupEvent.BAND_LEVEL | EffectGroupEvent.EFFECT_ENABLED)) {
            boolean enableV = EqualizerManager.getInstance().isEnabled();
            boolean enableEq = EqualizerManager.getInstance().isEqualizerEnabled();
            if (enableV && enableEq) {
                EqualizerEffect effect = EqualizerManager.getInstance().getCurrentEffect();
                equalizerTipsText.setText(effect.getDisplayName(activity));
            } else {
                equalizerTipsText.setText("");
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Every listener added in initView is removed here, so none of them calls into this
        // fragment after its views are gone.
        EventBus.getDefault().unregister(this);
        // The listener is removed from the stored drawerLayout reference, the same object it was
        // added to in initView.
        drawerLayout.removeDrawerListener(this);
        AppWallManager.getInstance().unregisterListener(this);
        super.onDestroyView();
    }
}
