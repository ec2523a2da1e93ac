/*
 * Wires the audio section of a settings screen. Toggle rows report through onPreferenceChanged,
 * which passes each new state to the player, shake, engine or event-bus singletons. Clickable rows
 * go through onClick to open dialogs, activities or permission prompts. Several rows show
 * summaries read from PlayerPreferences, and the refresh methods rebuild them after a dialog
 * stores a value or an event arrives through onEvent. The battery-optimization flow spans two
 * calls: requestIgnoreBatteryOptimization sets ignoreBatteryRequested before launching a system
 * screen, and onResume uses that flag to report success once the user comes back.
 */
package ui.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;
import android.widget.AdapterView;

import app.config.DialogFactory;
import app.config.PlayerPreferences;
import app.dialog.FadeDurationDialog;
import app.dialog.ReplayGainPreampDialog;
import app.dialog.ShakeLevelDialog;
import app.dialog.SimultaneousTipDialog;

import bluetooth.BluetoothLyricController;

import com.prisario.base.activity.BaseDialog;
import com.prisario.music.activity.ActivityDeletedMusic;
import com.prisario.music.activity.ActivityDuplicatedFinder;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.player.module.HeadsetPlugController;
import com.prisario.music.view.PreferenceItemView;

import dialog.DialogDismisser;
import dialog.ListDialog;
import dialog.Dialog2;

import events.HeadsetPlugEvent;
import events.MusicPlayEvent;
import events.SwipeChangeSongsEvent;

import java.util.ArrayList;
import java.util.List;

import permission.PermissionRequest;
import permission.PermissionUtil;

import player.AudioEngine;
import player.PlayerManager;
import player.QualityLogoController;
import player.ShakeManager;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import util.AppFeatures;
import util.LogUtils;
import util.MiuiHelper;
import util.TimeForwardIndex;
import util.ToastUtil;

public class AudioPreferenceController extends PreferenceController implements View.OnClickListener, PreferenceItemView.OnPreferenceChangedListener {
    /**
     * Set when a battery-optimization screen is about to be launched; onResume reads and clears
     * it, so the success toast appears at most once per request.
     */
    private boolean ignoreBatteryRequested;
    private final PreferenceItemView timeForwardItem;
    private final PreferenceItemView bluetoothLyricItem;
    private final PreferenceItemView shakeLevelItem;
    private final PreferenceItemView queueItem;
    private final PreferenceItemView swipeItem;
    private final PreferenceItemView gaplessItem;
    private final PreferenceItemView fadeDurationItem;
    private final PreferenceItemView autoStartItem;
    /**
     * Permission checked before the Bluetooth auto-start row may be selected, and the same set
     * passed to PermissionUtil when asking for it.
     */
    public static final String[] REQUIRED_PERMISSIONS = {"android.permission.BLUETOOTH_CONNECT"};

    public AudioPreferenceController(BaseActivity activity) {
        super(activity);
        PreferenceItemView volumeFadeItem = activity.findViewById(R.id.preference_volume_fade);
        volumeFadeItem.setOnPreferenceChangedListener(this);
        PreferenceItemView shakeItem = activity.findViewById(R.id.preference_shake_change_music);
        shakeItem.setOnPreferenceChangedListener(this);
        PreferenceItemView simultaneousItem = activity.findViewById(R.id.preference_simultaneous_play);
        simultaneousItem.setOnPreferenceChangedListener(this);
        activity.findViewById(R.id.preference_quality_logo).setVisibility(View.GONE);
        activity.findViewById(R.id.preference_quality_logo_divider).setVisibility(View.GONE);
        activity.findViewById(R.id.preference_find_duplicate).setOnClickListener(this);
        activity.findViewById(R.id.preference_deleted_music).setOnClickListener(this);
        activity.findViewById(R.id.preference_replay_gain_preamp).setOnClickListener(this);
        timeForwardItem = activity.findViewById(R.id.preference_time_forward_backward);
        timeForwardItem.setOnClickListener(this);
        // Shows the stored step, 15 seconds by default, before any dialog has been opened.
        refreshTimeForwardSummary();
        bluetoothLyricItem = activity.findViewById(R.id.preference_bluetooth_lyric);
        bluetoothLyricItem.setOnClickListener(this);
        
        PreferenceItemView keepAliveItem = activity.findViewById(R.id.preference_keep_alive_background);
        // Without keep-alive support the row and its divider are hidden together, so no stray
        // divider is left in the list.
        if (AppFeatures.supportsKeepAlive()) {
            keepAliveItem.setOnClickListener(this);
        } else {
            keepAliveItem.setVisibility(View.GONE);
            activity.findViewById(R.id.preference_keep_alive_background_divider).setVisibility(View.GONE);
        }
        
        shakeLevelItem = activity.findViewById(R.id.preference_shake_level);
        shakeLevelItem.setOnClickListener(this);
        refreshShakeSummary();
        queueItem = activity.findViewById(R.id.preference_queue_for_searching);
        queueItem.setOnClickListener(this);
        refreshQueueSummary();
        
        swipeItem = activity.findViewById(R.id.preference_swipe_change_songs);
        swipeItem.setOnPreferenceChangedListener(this);
        
        gaplessItem = activity.findViewById(R.id.preference_gapless_playback);
        gaplessItem.setOnPreferenceChangedListener(this);
        
        fadeDurationItem = activity.findViewById(R.id.preference_fade_duration);
        fadeDurationItem.setOnClickListener(this);
        autoStartItem = activity.findViewById(R.id.preference_bluetooth_auto_start);
        autoStartItem.setOnClickListener(this);
        
        // A saved selection is dropped when the Bluetooth permission is required but not held, so
        // the row never shows auto-start as on without it; refreshFadeSummary runs last because it
        // needs fadeDurationItem assigned.
        if (autoStartItem.isSelected() && AppFeatures.needsBluetoothPermission() 
                && !PermissionUtil.hasPermissions(activity, REQUIRED_PERMISSIONS)) {
            autoStartItem.setSelected(false);
        }
        refreshFadeSummary();
    }

    /**
     * Positive action of the lyric dialog: only confirming turns the feature on, and it updates
     * the row and BluetoothLyricController together.
     */
    private void onLyricDialogConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        bluetoothLyricItem.setSelected(true);
        BluetoothLyricController.getInstance().setEnabled(true);
    }

    /**
     * values is the same array the dialog labels were built from, so position maps directly to
     * seconds: tapping position 3 stores 20.
     */
    private void onTimeForwardSelected(int[] values, AdapterView parent, View view, int position, long id) {
        DialogDismisser.dismiss();
        PlayerPreferences.getInstance().putInt("time_forward_backward", values[position]);
        refreshTimeForwardSummary();
    }

    /**
     * If no settings screen could be opened, including on versions before M, a failure toast is
     * shown instead.
     */
    private void onAvoidStopConfirm(DialogInterface dialog, int which) {
        DialogDismisser.dismiss();
        if (!requestIgnoreBatteryOptimization(this.activity)) {
            ToastUtil.show(this.activity, R.string.open_permission_failed);
        }
    }

    /**
     * The list position itself is stored: 0 for all songs and 1 for search results, matching the
     * item order built in showQueueDialog.
     */
    private void onQueueSelected(AdapterView parent, View view, int position, long id) {
        DialogDismisser.dismiss();
        PlayerPreferences.getInstance().putInt("queue_for_searching", position);
        refreshQueueSummary();
    }

    /**
     * Tries up to three screens in order and returns true as soon as one starts: a vendor power
     * screen when MiuiHelper.isMiui() is true, then the per-app ignore-battery-optimization
     * request, then the general optimization settings list. Each failure is logged and falls
     * through to the next attempt; false means every attempt threw, or the version is below M,
     * where none is tried.
     */
    private boolean requestIgnoreBatteryOptimization(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Set before any launch so onResume checks the result even if every attempt fails; it
            // stays unchanged below M.
            this.ignoreBatteryRequested = true;
            if (MiuiHelper.isMiui()) {
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
                    intent.putExtra("package_name", context.getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    LogUtils.error(getClass().getSimpleName(), e);
                }
            }
            try {
                Intent intent = new Intent();
                intent.setAction("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } catch (Exception e2) {
                LogUtils.error(getClass().getSimpleName(), e2);
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                } catch (Exception e3) {
                    LogUtils.error(getClass().getSimpleName(), e3);
                    return false;
                }
            }
        }
        return false;
    }

    private void refreshFadeSummary() {
        // Gapless playback overrides fading, so the summary reads 0 seconds while gapless is on;
        // otherwise the stored milliseconds use integer division, so the default 3000 shows 3 and
        // 2500 would show 2.
        int seconds = PlayerPreferences.getInstance().getBoolean("gapless_playback", true) ? 0 : PlayerPreferences.getInstance().getInt("fade_duration", 3000) / 1000;
        this.fadeDurationItem.setTips(seconds + " " + this.activity.getString(R.string.seconds));
    }

    private void refreshTimeForwardSummary() {
        // Uses the same default of 15 that showTimeForwardDialog uses to preselect an entry.
        int time = PlayerPreferences.getInstance().getInt("time_forward_backward", 15);
        this.timeForwardItem.setSummaryOn(time + "s");
    }

    private void showBluetoothLyricDialog() {
        Dialog2.DialogParams params = DialogFactory.createDialogParams(this.activity);
        params.title = this.activity.getString(R.string.bluetooth_lyric_dialog_title);
        params.message = this.activity.getString(R.string.bluetooth_lyric_dialog_msg);
        params.negativeText = this.activity.getString(R.string.cancel);
        params.positiveText = this.activity.getString(R.string.confirm);
        params.positiveListener = (dialog, which) -> onLyricDialogConfirm(dialog, which);
        Dialog2.show(this.activity, params);
    }

    private void showTimeForwardDialog() {
        // Fixed step choices in seconds; their order defines both the labels and the
        // position-to-value mapping in onTimeForwardSelected.
        int[] values = {5, 10, 15, 20, 30, 60};
        List<String> items = new ArrayList<>(2);
        for (int value : values) {
            items.add(value + "s");
        }
        int selectedTime = PlayerPreferences.getInstance().getInt("time_forward_backward", 15);
        ListDialog.ListDialogParams params = DialogFactory.createListDialogParams(this.activity);
        params.title = this.activity.getString(R.string.select_time);
        params.items = items;
        // TimeForwardIndex.indexOf locates the stored value in the array to mark the current
        // choice.
        params.selectedIndex = TimeForwardIndex.indexOf(values, selectedTime);
        params.selectedIcon = R.drawable.vector_single_check_selector;
        // Captures values so the click handler resolves positions against the same array the
        // labels came from.
        params.itemClickListener = (parent, view, position, id) -> onTimeForwardSelected(values, parent, view, position, id);
        ListDialog.show(this.activity, params);
    }

    private void showAvoidStopDialog() {
        Dialog2.DialogParams params = DialogFactory.createDialogParams(this.activity);
        params.title = this.activity.getString(R.string.avoid_stop_title);
        params.message = this.activity.getString(R.string.avoid_stop_content);
        params.positiveText = this.activity.getString(R.string.grant_permission);
        params.negativeText = this.activity.getString(R.string.cancel);
        params.positiveListener = (dialog, which) -> onAvoidStopConfirm(dialog, which);
        Dialog2.show(this.activity, params);
    }

    private void showQueueDialog() {
        List<String> items = new ArrayList<>(2);
        items.add(this.activity.getString(R.string.queue_all_songs));
        items.add(this.activity.getString(R.string.queue_search_result));
        ListDialog.ListDialogParams params = DialogFactory.createListDialogParams(this.activity);
        params.title = this.activity.getString(R.string.queue_for_searching);
        params.items = items;
        // The stored position doubles as the preselected index, because the two items are added in
        // the order onQueueSelected assumes.
        params.selectedIndex = PlayerPreferences.getInstance().getQueueForSearching();
        params.itemClickListener = (parent, view, position, id) -> onQueueSelected(parent, view, position, id);
        ListDialog.show(this.activity, params);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView view, boolean on) {
        // Rows are told apart by view id; each branch forwards the new on state to the component
        // that owns that feature.
        if (view.getId() == R.id.preference_volume_fade) {
            PlayerManager.getInstance().setVolumeFadeEnabled(on);
        } else if (view.getId() == R.id.preference_gapless_playback) {
            PlayerManager.getInstance().setGaplessEnabled(on);
            // Turning gapless off while the stored fade is 0 restores 3000 ms, so the fade summary
            // then reads 3 seconds rather than 0.
            if (!on && PlayerPreferences.getInstance().getInt("fade_duration", 3000) == 0) {
                PlayerPreferences.getInstance().putInt("fade_duration", 3000);
            }
            refreshFadeSummary();
        } else if (view.getId() == R.id.preference_shake_change_music) {
            ShakeManager.getInstance().setEnabled(on);
        } else if (view.getId() == R.id.preference_quality_logo) {
            QualityLogoController.setEnabled(on);
        } else if (view.getId() == R.id.preference_simultaneous_play) {
            AudioEngine.getInstance().setSimultaneousEnabled(on);
            // The tip dialog appears only when enabling, not when disabling.
            if (on) {
                SimultaneousTipDialog.create().show(this.activity.getSupportFragmentManager(), null);
            }
        } else if (view.getId() == R.id.preference_swipe_change_songs) {
            // Swipe changes are broadcast as an event instead of being applied directly.
            PlayerManager.getInstance().postEvent(new SwipeChangeSongsEvent(on));
        }
    }

    @Override
    public void onEvent(Object event) {
        // Calls the base hook first; in PreferenceController it does nothing.
        super.onEvent(event);
        // Shake events refresh the level summary after ShakeLevelDialog changes it. Playback
        // events resync the fade summary and the gapless row. A headset plug event marks
        // auto-start on and refreshes HeadsetPlugController.
        if (event instanceof ShakeLevelDialog.ShakeEvent) {
            refreshShakeSummary();
        } else if (event instanceof MusicPlayEvent) {
            refreshFadeSummary();
            this.gaplessItem.refreshState(false);
        } else if (event instanceof HeadsetPlugEvent) {
            this.autoStartItem.setSelected(true);
            HeadsetPlugController.getInstance().refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after a battery screen was requested. The flag is cleared before checking so
        // later resumes don't repeat the toast, and nothing is shown if the app is still not
        // exempt.
        if (this.ignoreBatteryRequested) {
            this.ignoreBatteryRequested = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powerManager = (PowerManager) this.activity.getSystemService("power");
                if (powerManager.isIgnoringBatteryOptimizations(this.activity.getPackageName())) {
                    ToastUtil.show(this.activity, R.string.succeed);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Assigned only by the shake level, fade duration and replay-gain branches; every other
        // branch returns early, so the final show call is reached only with one of those three
        // dialogs.
        BaseDialog dialog;
        if (v.getId() == R.id.preference_shake_level) {
            dialog = ShakeLevelDialog.create();
        } else if (v.getId() == R.id.preference_find_duplicate) {
            ActivityDuplicatedFinder.start(this.activity);
            return;
        } else if (v.getId() == R.id.preference_deleted_music) {
            ActivityDeletedMusic.start(this.activity);
            return;
        } else if (v.getId() == R.id.preference_bluetooth_lyric) {
            // Tapping while selected turns lyrics off at once; tapping while unselected only opens
            // the confirmation dialog, and onLyricDialogConfirm does the enabling.
            if (this.bluetoothLyricItem.isSelected()) {
                this.bluetoothLyricItem.setSelected(false);
                BluetoothLyricController.getInstance().setEnabled(false);
                return;
            }
            showBluetoothLyricDialog();
            return;
        } else if (v.getId() == R.id.preference_keep_alive_background) {
            // An app that is already exempt just gets a success toast; otherwise the explanation
            // dialog leads to requestIgnoreBatteryOptimization. Below M the click does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powerManager = (PowerManager) this.activity.getSystemService("power");
                if (powerManager.isIgnoringBatteryOptimizations(this.activity.getPackageName())) {
                    ToastUtil.show(this.activity, R.string.succeed);
                    return;
                } else {
                    showAvoidStopDialog();
                    return;
                }
            }
            return;
        } else if (v.getId() == R.id.preference_fade_duration) {
            dialog = FadeDurationDialog.create();
        } else if (v.getId() == R.id.preference_replay_gain_preamp) {
            dialog = ReplayGainPreampDialog.newInstance();
        } else if (v.getId() == R.id.preference_time_forward_backward) {
            showTimeForwardDialog();
            return;
        } else if (v.getId() == R.id.preference_bluetooth_auto_start) {
            // Deselecting needs no permission. Selecting while the permission is required and
            // missing starts request code 11 with an explanation message and leaves the row
            // unselected; otherwise the row is selected directly.
            if (this.autoStartItem.isSelected()) {
                this.autoStartItem.setSelected(false);
                return;
            }
            if (AppFeatures.needsBluetoothPermission() && !PermissionUtil.hasPermissions(this.activity, REQUIRED_PERMISSIONS)) {
                Dialog2.DialogParams dialogParams = DialogFactory.createDialogParams(this.activity);
                dialogParams.message = this.activity.getString(R.string.permission_bluetooth_connect_ask);
                PermissionRequest request = new PermissionRequest.PermissionRequestBuilder(this.activity, 11, REQUIRED_PERMISSIONS)
                        .dialog(dialogParams)
                        .build();
                PermissionUtil.request(request);
                return;
            }
            this.autoStartItem.setSelected(true);
            return;
        } else if (v.getId() == R.id.preference_queue_for_searching) {
            showQueueDialog();
            return;
        } else {
            return;
        }
        dialog.show(this.activity.getSupportFragmentManager(), null);
    }

    public void refreshQueueSummary() {
        int queueType = PlayerPreferences.getInstance().getQueueForSearching();
        // Any stored value other than 0 is shown as the search-result queue.
        String summary = queueType == 0 ?
                this.activity.getString(R.string.queue_all_songs) :
                this.activity.getString(R.string.queue_search_result);
        this.queueItem.setSummaryOn(summary);
    }

    public void refreshShakeSummary() {
        // The stored float level is scaled by 1 + level × 15 and truncated for display: 0 shows 1,
        // and 0.5 shows 8 (8.5 truncated).
        int level = (int) (1.0f + (PlayerPreferences.getInstance().getShakeLevel() * 15.0f));
        this.shakeLevelItem.setSummaryOn(String.valueOf(level));
    }
}
