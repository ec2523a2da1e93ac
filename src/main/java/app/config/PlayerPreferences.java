/*
 * Keeps the music player's user settings in one named preference store. Most values sit behind a
 * getter and setter pair that share a key helper, and each read passes its default. One instance
 * is created lazily and shared. Creating it first deletes obsolete keys and then records the app
 * version under which the settings were first made. Several keys are built per item, from a sort
 * type, a view fragment or a play style. The sort getters consult older global keys before falling
 * back to built-in defaults.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import prefs.PrefsStore;

import util.AppContext;
import util.AppFeatures;
import util.LogUtils;

public class PlayerPreferences extends PrefsStore {

    /**
     * Private, so getInstance is the only way to build the store. Obsolete keys are cleared here,
     * before getInstance calls initInstallVersion.
     */
    private PlayerPreferences() {
        super("music_preference");
        clearObsoletePreferences();
    }

    // A fresh install stores its own version code; an updated install keeps the default.
    private void initInstallVersion() {
        // Runs only while the key is absent, so the value recorded at the first launch never
        // changes afterwards. A failed package lookup is logged and the default 100 is still
        // stored.
        if (!contains("install_version")) {
            int installVersion = 100;
            try {
                Context app = AppContext.getInstance().getApplication();
                PackageInfo pkgInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                if (pkgInfo.firstInstallTime == pkgInfo.lastUpdateTime) {
                    installVersion = pkgInfo.versionCode;
                }
            } catch (Exception e) {
                LogUtils.error(getClass().getSimpleName(), e);
            }
            putInt("install_version", installVersion);
        }
    }

    /**
     * The key strings are what gets stored on disk. Changing one makes any earlier stored value
     * unreachable, and its getter then returns the default.
     */
    private String keyBluetoothAutoStart() {
        return "preference_bluetooth_auto_start";
    }

    public boolean isBluetoothAutoStart() {
        return getBoolean(keyBluetoothAutoStart(), false);
    }

    private String keyLockTimeFormat() {
        return "preference_lock_time_format";
    }

    public void setLockTimeFormat(int format) {
        putInt(keyLockTimeFormat(), format);
    }

    /**
     * Plain int with default 2; neither the setter nor the getter checks its range.
     */
    public int getLockTimeFormat() {
        return getInt(keyLockTimeFormat(), 2);
    }

    private String keyClickAddQueue() {
        return "preference_click_add_queue";
    }

    public boolean isClickAddQueue() {
        return getBoolean(keyClickAddQueue(), false);
    }

    private String keyShakeLevel() {
        return "preference_shake_level";
    }

    public void setShakeLevel(float shakeLevel) {
        putFloat(keyShakeLevel(), shakeLevel);
    }

    /**
     * Float with default 0.5 when unset; stored values are returned without clamping.
     */
    public float getShakeLevel() {
        return getFloat(keyShakeLevel(), 0.5f);
    }

    private String keyBluetoothAutoStop() {
        return "preference_bluetooth_auto_stop";
    }

    public boolean isBluetoothAutoStop() {
        return getBoolean(keyBluetoothAutoStop(), true);
    }

    private String keyLoopMode() {
        return "preference_loop_mode";
    }

    public void setLoopMode(int loopMode) {
        putInt(keyLoopMode(), loopMode);
    }

    /**
     * Defaults to 1 until setLoopMode stores another value.
     */
    public int getLoopMode() {
        return getInt(keyLoopMode(), 1);
    }

    private String keyShakeChangeMusic() {
        return "preference_shake_change_music";
    }

    public boolean isShakeChangeMusic() {
        return getBoolean(keyShakeChangeMusic(), false);
    }

    private String keyPlaylistAddPosition() {
        return "preference_playlist_add_position";
    }

    public void setPlaylistAddPosition(int position) {
        putInt(keyPlaylistAddPosition(), position);
    }

    public int getPlaylistAddPosition() {
        return getInt(keyPlaylistAddPosition(), 1);
    }

    private String keyNewPlayStyle() {
        return "new_play_style";
    }

    public void setNewPlayStyle(boolean newStyle) {
        putBoolean(keyNewPlayStyle(), newStyle);
    }

    /**
     * Defaults to true, so the new style applies until it is explicitly turned off.
     */
    public boolean isNewPlayStyle() {
        return getBoolean(keyNewPlayStyle(), true);
    }

    /**
     * Public so other code can obtain the base key. It is also the prefix of the per-style keys
     * built by keyShowShuffleButtonAt.
     */
    public String keyShowShuffleButton() {
        return "preference_show_shuffle_button";
    }

    public void setShuffleButtonVisible(boolean visible) {
        putBoolean(keyShowShuffleButton(), visible);
    }

    /**
     * Joins the style with an underscore, so style 2 gives "preference_show_shuffle_button_2".
     * Each style keeps its own flag.
     */
    public String keyShowShuffleButtonAt(int playStyle) {
        return keyShowShuffleButton() + "_" + playStyle;
    }

    /**
     * Reads only the per-style key and defaults to true.
     */
    public boolean isShowShuffleButton(int playStyle) {
        return getBoolean(keyShowShuffleButtonAt(playStyle), true);
    }

    /**
     * playStyle is used as the suffix of the key.
     */
    public void setShuffleButtonVisibleAt(int playStyle, boolean visible) {
        putBoolean(keyShowShuffleButtonAt(playStyle), visible);
    }

    private String keyHeadsetControlAllow() {
        return "preference_headset_control_allow";
    }

    public boolean isHeadsetControlAllow() {
        return getBoolean(keyHeadsetControlAllow(), true);
    }

    private String keyHeadsetInPlay() {
        return "preference_headset_in_play";
    }

    public boolean isHeadsetInPlay() {
        return getBoolean(keyHeadsetInPlay(), false);
    }

    private String keyHeadsetOutStop() {
        return "preference_headset_out_stop";
    }

    public boolean isHeadsetOutStop() {
        return getBoolean(keyHeadsetOutStop(), true);
    }

    private String keyDriveWarning() {
        return "preference_drive_warning";
    }

    public void setDriveWarning(boolean driveWarning) {
        putBoolean(keyDriveWarning(), driveWarning);
    }

    public boolean isDriveWarning() {
        return getBoolean(keyDriveWarning(), true);
    }

    private String keyEqGuide() {
        return "preference_eq_gide";
    }

    public void setEqGuide(boolean eqGuide) {
        putBoolean(keyEqGuide(), eqGuide);
    }

    public boolean isEqGuide() {
        return getBoolean(keyEqGuide(), true);
    }

    private String keyLrcGuide() {
        return "preference_lrc_gide";
    }

    public void setLrcGuide(boolean lrcGuide) {
        putBoolean(keyLrcGuide(), lrcGuide);
    }

    public boolean isLrcGuide() {
        return getBoolean(keyLrcGuide(), true);
    }

    private String keyFolderSortStyle() {
        return "pref_folder_sort_style";
    }

    public void setFolderSortStyle(String style) {
        putString(keyFolderSortStyle(), style);
    }

    public String getFolderSortStyle() {
        return getString(keyFolderSortStyle(), "name");
    }

    private String keyFolderSortReverse() {
        return "pref_folder_sort_reverse";
    }

    public void setFolderSortReverse(boolean reverse) {
        putBoolean(keyFolderSortReverse(), reverse);
    }

    public boolean isFolderSortReverse() {
        return getBoolean(keyFolderSortReverse(), false);
    }

    public boolean isUseEnglish() {
        return getBoolean("preference_use_english", false);
    }

    private String keyShowDesktopLyrics() {
        return "show_desktop_lyrics";
    }

    public void setShowDesktopLyrics(boolean show) {
        putBoolean(keyShowDesktopLyrics(), show);
    }

    public boolean isShowDesktopLyrics() {
        return getBoolean(keyShowDesktopLyrics(), false);
    }

    private String keyMenuIndex() {
        return "preference_menu_index";
    }

    public void setMenuIndex(int menuIndex) {
        putInt(keyMenuIndex(), menuIndex);
    }

    public int getMenuIndex() {
        return getInt(keyMenuIndex(), 0);
    }

    private String keyAlbumSortStyle() {
        return "pref_album_sort_style";
    }

    public void setAlbumSortStyle(String style) {
        putString(keyAlbumSortStyle(), style);
    }

    public String getAlbumSortStyle() {
        return getString(keyAlbumSortStyle(), "album");
    }

    private String keyAlbumSortReverse() {
        return "pref_album_sort_reverse";
    }

    public void setAlbumSortReverse(boolean reverse) {
        putBoolean(keyAlbumSortReverse(), reverse);
    }

    public boolean isAlbumSortReverse() {
        return getBoolean(keyAlbumSortReverse(), false);
    }

    private String keyArtistSortStyle() {
        return "pref_artist_sort_style";
    }

    public void setArtistSortStyle(String style) {
        putString(keyArtistSortStyle(), style);
    }

    public String getArtistSortStyle() {
        return getString(keyArtistSortStyle(), "artist");
    }

    private String keyArtistSortReverse() {
        return "pref_artist_sort_reverse";
    }

    public void setArtistSortReverse(boolean reverse) {
        putBoolean(keyArtistSortReverse(), reverse);
    }

    public boolean isArtistSortReverse() {
        return getBoolean(keyArtistSortReverse(), false);
    }

    private String keyThemeDialog() {
        return "theme_dialog";
    }

    public void setThemeDialog(boolean has) {
        putBoolean(keyThemeDialog(), has);
    }

    public boolean isThemeDialog() {
        return getBoolean(keyThemeDialog(), true);
    }

    private String keyDeskLrcSize() {
        return "preference_desk_lrc_size";
    }

    public void setDeskLrcSize(int textSize) {
        putInt(keyDeskLrcSize(), textSize);
    }

    public int getDeskLrcSize() {
        return getInt(keyDeskLrcSize(), 16);
    }

    private String keyDeskLrcAlpha() {
        return "preference_desk_lrc_alpha";
    }

    public void setDeskLrcAlpha(float alpha) {
        putFloat(keyDeskLrcAlpha(), alpha);
    }

    public float getDeskLrcAlpha() {
        return getFloat(keyDeskLrcAlpha(), 1f);
    }

    private String keyDeskLrcLock() {
        return "preference_desk_lrc_lock";
    }

    public void setDeskLrcLock(boolean lock) {
        putBoolean(keyDeskLrcLock(), lock);
    }

    public boolean isDeskLrcLock() {
        return getBoolean(keyDeskLrcLock(), false);
    }

    private String keyDeskLrcPresetColorPosition() {
        return "preference_desk_lrc_preset_color_position";
    }

    public void setDeskLrcPresetColorPosition(int position) {
        putInt(keyDeskLrcPresetColorPosition(), position);
    }

    public int getDeskLrcPresetColorPosition() {
        return getInt(keyDeskLrcPresetColorPosition(), 0);
    }

    private String keyDeskLrcCustomCurrentColorPosition() {
        return "preference_desk_lrc_custom_current_color_position";
    }

    public void setDeskLrcCustomCurrentColorPosition(int position) {
        putInt(keyDeskLrcCustomCurrentColorPosition(), position);
    }

    public int getDeskLrcCustomCurrentColorPosition() {
        return getInt(keyDeskLrcCustomCurrentColorPosition(), 0);
    }

    private String keyDeskLrcCustomNormalColorPosition() {
        return "preference_desk_lrc_custom_normal_color_position";
    }

    public void setDeskLrcCustomNormalColorPosition(int position) {
        putInt(keyDeskLrcCustomNormalColorPosition(), position);
    }

    public int getDeskLrcCustomNormalColorPosition() {
        return getInt(keyDeskLrcCustomNormalColorPosition(), 0);
    }

    private String keyDeskLrcPosition() {
        return "desk_lrc_position";
    }

    public void setDeskLrcPosition(int position) {
        putInt(keyDeskLrcPosition(), position);
    }

    /**
     * Unlike most getters here, the default comes from the caller, so an unset position resolves
     * to whatever the caller passes.
     */
    public int getDeskLrcPosition(int defValue) {
        return getInt(keyDeskLrcPosition(), defValue);
    }

    private String keyRateStars() {
        return "preference_rate_stars";
    }

    public void setRateStars(int stars) {
        putInt(keyRateStars(), stars);
    }

    public int getRateStars() {
        return getInt(keyRateStars(), 0);
    }

    private String keyTabId() {
        return "preference_tab_id";
    }

    public void setTabId(int tabId) {
        putInt(keyTabId(), tabId);
    }

    public int getTabId() {
        return getInt(keyTabId(), 0);
    }

    private String keyLockScreen() {
        return "preference_lock_screen";
    }

    public void setLockScreen(boolean lock) {
        putBoolean(keyLockScreen(), lock);
    }

    /**
     * With no stored value, the default is enabled unless AppFeatures.isOldVersion reports true.
     */
    public boolean isLockScreen() {
        return getBoolean(keyLockScreen(), !AppFeatures.isOldVersion());
    }

    public int getMusicFragment() {
        return getInt("preference_music_fragment", 0);
    }

    public void setMusicFragment(int fragment) {
        putInt("preference_music_fragment", fragment);
    }

    private String keyGuide() {
        return "preference_gide";
    }

    public void setGuide(boolean guide) {
        putBoolean(keyGuide(), guide);
    }

    public boolean isGuide() {
        return getBoolean(keyGuide(), true);
    }

    private String keySlidingSwitch() {
        return "preference_sliding_switch";
    }

    public void setSlidingSwitch(boolean slidingSwitch) {
        putBoolean(keySlidingSwitch(), slidingSwitch);
    }

    public boolean isSlidingSwitch() {
        return getBoolean(keySlidingSwitch(), true);
    }

    /**
     * The type is appended with no separator, so type -3 gives "pref_sort_reverse-3". Each sort
     * type therefore has its own key.
     */
    private String keySortReverse(int sortType) {
        return "pref_sort_reverse" + sortType;
    }

    /**
     * Removes both per-type keys for this type, so later reads fall back again to the legacy keys
     * or the built-in defaults.
     */
    public void clearSortPreference(int sortType) {
        remove(keySortStyle(sortType), keySortReverse(sortType));
    }

    // Falls back to the legacy global sort keys when no per-type value is stored.
    public boolean isSortReverse(int sortType) {

        boolean sortReverse = false;

        // Type -3 first uses its own legacy key. Every other type, and -3 without that key, uses
        // the global legacy key, and with neither key the fallback is false. For example, type 5
        // with only pref_sort_reverse=true stored reads true until a per-type value is set.
        if (sortType == -3 && contains("pref_sort_recent_add_reverse")) {
            sortReverse = getBoolean("pref_sort_recent_add_reverse", true);
        } else if (contains("pref_sort_reverse")) {
            sortReverse = getBoolean("pref_sort_reverse", false);
        }

        return getBoolean(keySortReverse(sortType), sortReverse);
    }

    public void setSortReverseFor(int sortType, boolean reverse) {
        putBoolean(keySortReverse(sortType), reverse);
    }

    private String keySortStyle(int sortType) {
        return "pref_sort_style" + sortType;
    }

    // Falls back to the legacy global sort keys when no per-type value is stored.
    public String getSortStyle(int sortType) {
        // Fallback order: the -3 legacy key for type -3, then the global legacy style, then
        // "track" for -5, "title" for any type other than -3, and "date" for -3. A stored per-type
        // value overrides all of these. For example, type -3 with no keys reads "date", and type 7
        // reads "title".
        String sortStyle = "date";
        if (sortType == -3 && contains("pref_sort_recent_add_style")) {
            sortStyle = getString("pref_sort_recent_add_style", "date");
        } else if (contains("pref_sort_style")) {
            sortStyle = getString("pref_sort_style", "title");
        } else if (sortType == -5) {
            sortStyle = "track";
        } else if (sortType != -3) {
            sortStyle = "title";
        }
        return getString(keySortStyle(sortType), sortStyle);
    }

    public void setSortStyle(int sortType, String style) {
        putString(keySortStyle(sortType), style);
    }

    private String keyPageEffectIndex() {
        return "preference_page_effect_index";
    }

    public void setPageEffectIndex(int pageEffectIndex) {
        putInt(keyPageEffectIndex(), pageEffectIndex);
    }

    public int getPageEffectIndex() {
        return getInt(keyPageEffectIndex(), 0);
    }

    /**
     * The fragment number is appended with no separator, so every fragment stores its own view
     * mode, defaulting to 0.
     */
    private String keyViewAs(int viewAsFragment) {
        return "preference_view_as" + viewAsFragment;
    }

    public void setViewAs(int viewAsFragment, int viewAs) {
        putInt(keyViewAs(viewAsFragment), viewAs);
    }

    public int getViewAs(int viewAsFragment) {
        return getInt(keyViewAs(viewAsFragment), 0);
    }

    private String keyTab() {
        return "preference_tab";
    }

    public void setTab(String tab) {
        putString(keyTab(), tab);
    }

    public String getTab() {
        return getString(keyTab(), null);
    }

    private String keyMusicProgress() {
        return "preference_music_progress";
    }

    /**
     * Stores the id and the progress as one string joined by '&', so id 42 at 15000 becomes
     * "42&15000". getMusicProgress splits it back.
     */
    public void setMusicProgress(int id, int progress) {
        putString(keyMusicProgress(), id + "&" + progress);
    }

    /**
     * Returns {id, progress}. The result is {-1, 0} when nothing is stored or the string does not
     * split into exactly two parts. A part that is not an integer makes Integer.parseInt throw
     * NumberFormatException out of this method.
     */
    public int[] getMusicProgress() {
        String value = getString(keyMusicProgress(), null);
        int[] result = new int[]{-1, 0};
        if (value != null) {
            String[] strings = value.split("&");
            if (strings.length == 2) {
                result[0] = Integer.parseInt(strings[0]);
                result[1] = Integer.parseInt(strings[1]);
            }
        }
        return result;
    }

    private String keyTimerAfterPlay() {
        return "preference_timer_after_play";
    }

    public void setTimerAfterPlay(boolean isPlay) {
        putBoolean(keyTimerAfterPlay(), isPlay);
    }

    public boolean isTimerAfterPlay() {
        return getBoolean(keyTimerAfterPlay(), false);
    }

    private String keyAfterTimerOperation() {
        return "preference_after_timer_operation";
    }

    public void setAfterTimerOperation(int afterTimerOperation) {
        putInt(keyAfterTimerOperation(), afterTimerOperation);
    }

    public int getAfterTimerOperation() {
        return getInt(keyAfterTimerOperation(), 1);
    }

    public String keyTrackClickOperation() {
        return "preference_track_click_operation";
    }

    public boolean isTrackClickOperation() {
        return getBoolean(keyTrackClickOperation(), false);
    }

    private String keyMaxPlaylistTime() {
        return "preference_max_playlist_time";
    }

    public void setMaxPlaylistTime(long time) {
        putLong(keyMaxPlaylistTime(), time);
    }

    public long getMaxPlaylistTime() {
        return getLong(keyMaxPlaylistTime(), 0L);
    }

    public void setShortcutPermission(boolean permission) {
        putBoolean("preference_shortcut_permission", permission);
    }

    public boolean isShortcutPermission() {
        return getBoolean("preference_shortcut_permission", true);
    }

    public void setLockPermission(boolean permission) {
        putBoolean("preference_lock_permission", permission);
    }

    public boolean isLockPermission() {
        return getBoolean("preference_lock_permission", true);
    }

    /**
     * Returns what initInstallVersion recorded. The value 100 covers both an install that had
     * already been updated and a failed package lookup.
     */
    public int getInstallVersion() {
        return getInt("install_version", 100);
    }

    private String keyFirstStart() {
        return "preference_first_start";
    }

    public void setFirstStart(boolean first) {
        putBoolean(keyFirstStart(), first);
    }

    public boolean isFirstStart() {
        return getBoolean(keyFirstStart(), true);
    }

    public void setRandomMode(int randomMode) {
        putInt(keyRandomMode(), randomMode);
    }

    public int getRandomMode() {
        return getInt(keyRandomMode(), 1);
    }

    private String keyRandomMode() {
        return "preference_random_mode";
    }

    private String keyExcludeMusicSize() {
        return "pref_exclude_music_size";
    }

    private String keyExcludeMusicDuration() {
        return "pref_exclude_music_duration";
    }

    /**
     * The default is 50 * 1024 = 51200 when nothing is stored.
     */
    public int getExcludeMusicSize() {
        return getInt(keyExcludeMusicSize(), 50 * 1024);
    }

    public void setExcludeMusicSize(int size) {
        putInt(keyExcludeMusicSize(), size);
    }

    /**
     * The default is 60 * 1000 = 60000 when nothing is stored.
     */
    public int getExcludeMusicDuration() {
        return getInt(keyExcludeMusicDuration(), 60 * 1000);
    }

    public void setExcludeMusicDuration(int duration) {
        putInt(keyExcludeMusicDuration(), duration);
    }

    private String keyExcludeMusicBySize() {
        return "pref_exclude_music_by_size";
    }

    public boolean isExcludeMusicBySize() {
        return getBoolean(keyExcludeMusicBySize(), true);
    }

    public void setExcludeMusicBySize(boolean exclude) {
        putBoolean(keyExcludeMusicBySize(), exclude);
    }

    private String keyIgnore60SecondsMusic() {
        return "pref_ignore_60seconds_music";
    }

    public boolean isIgnore60SecondsMusic() {
        return getBoolean(keyIgnore60SecondsMusic(), false);
    }

    public void setIgnore60SecondsMusic(boolean ignore) {
        putBoolean(keyIgnore60SecondsMusic(), ignore);
    }

    private String keyIgnoreRingtone() {
        return "pref_ignore_rington";
    }

    public boolean isIgnoreRingtone() {
        return getBoolean(keyIgnoreRingtone(), false);
    }

    public void setIgnoreRingtone(boolean ignore) {
        putBoolean(keyIgnoreRingtone(), ignore);
    }

    /**
     * The default depends on the recorded install version: 1 above 380, 0 otherwise. An updated
     * install stores 100, so it reads 0 until a value is saved.
     */
    public int getQueueForSearching() {
        return getInt("queue_for_searching", getInstallVersion() > 380 ? 1 : 0);
    }

    /**
     * Every key listed here is deleted, if present, each time the store is constructed.
     */
    private static final String[] obsoleteKeys = {"preference_clear_preference", "preference_music_set", "preference_music_id",
            "preference_open_count", "preference_last_tab", "preference_auto_skin", "preference_backup_copy",
            "preference_desk_lrc_is_preset_type", "preference_last_tab"};

    /**
     * Collects all removals in one editor and applies them only when at least one key was found,
     * so a store with no obsolete keys is not rewritten. apply commits in memory and writes to
     * disk asynchronously. Returns early when the underlying preferences are unavailable.
     */
    private void clearObsoletePreferences() {
        SharedPreferences sp = getPreferences();
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        boolean hasChange = false;
        for (String key : obsoleteKeys) {
            if (contains(key)) {
                editor.remove(key);
                hasChange = true;
            }
        }
        if (hasChange) {
            editor.apply();
        }
    }

    public int getEqLastTab() {
        return getInt("preference_eq_last_tab", 0);
    }

    public void setEqLastTab(int eqLastTab) {
        putInt("preference_eq_last_tab", eqLastTab);
    }

    private String keyLyricColor() {
        return "preference_lyric_color";
    }

    public int getLyricColor() {
        return getInt(keyLyricColor(), 0xFFFFDB65);
    }

    public void setLyricColor(int lyricColor) {
        putInt(keyLyricColor(), lyricColor);
    }

    private String keyLyricTextSize() {
        return "preference_lyric_text_size";
    }

    public int getLyricTextSize() {
        return getInt(keyLyricTextSize(), 16);
    }

    public void setLyricTextSize(int lyricTextSize) {
        putInt(keyLyricTextSize(), lyricTextSize);
    }

    public boolean isReplaySong() {
        return getBoolean("preference_replay_song", false);
    }

    private String keyVolumeFade() {
        return "preference_volume_fade";
    }

    public boolean isVolumeFade() {
        return getBoolean(keyVolumeFade(), false);
    }

    /**
     * Volatile, so the double-checked lock in getInstance hands other threads a fully built
     * object.
     */
    private static volatile PlayerPreferences instance;

    public static PlayerPreferences getInstance() {
        if (instance == null) {
            synchronized (PlayerPreferences.class) {
                if (instance == null) {
                    PlayerPreferences preferences = new PlayerPreferences();
                    // Runs on the local object before it is published, so no thread can see an
                    // instance whose install version has not been recorded.
                    preferences.initInstallVersion();
                    instance = preferences;
                }
            }
        }
        return instance;
    }
}
