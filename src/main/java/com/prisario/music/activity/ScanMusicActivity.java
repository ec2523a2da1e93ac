/*
 * Walks the public Music, Download and Podcasts folders on a worker thread and hands every audio
 * file found to the media scanner. After waiting for the scanner, it rebuilds the app library from
 * MediaStore and shows the song count. The filter checkboxes write PlayerPreferences at once and
 * have no effect on which files are collected. A scanning flag allows one scan at a time, and
 * progress and the final result are posted back to the main thread through handler.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.config.ActivityUtil;
import app.config.PlayerPreferences;
import app.config.ToolbarUtil;
import app.theme.ThemeManager;
import data.EffectManager;
import executor.TaskExecutor;
import player.PlayerManager;
import startup.StartupManager;
import utils.StatusBarUtil;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Media scan: asks the media scanner to look at the music folders, then re-reads MediaStore into
 * the app database. The PlayerPreferences filters (short songs, ringtones, small files) are shown
 * as options; the library queries apply them.
 */
public class ScanMusicActivity extends BaseActivity {

    /**
     * Matched without regard to case against the end of the file name. Files with any other
     * extension are never sent to the scanner.
     */
    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".m4a", ".aac", ".flac", ".ogg", ".oga",
            ".opus", ".wav", ".wma", ".amr", ".mid", ".ape"};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private View progressView;
    private TextView countView;
    private TextView pathView;
    private View startButton;
    /**
     * Used only on the main thread: runScan sets it and onScanFinished clears it.
     */
    private boolean scanning;

    public static void start(Context context, boolean autoStart) {
        Intent intent = new Intent(context, ScanMusicActivity.class);
        intent.putExtra("autoStart", autoStart);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_music;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.scan_music_title);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ToolbarUtil.setupToolbar(toolbar);
        int textColor = ThemeManager.getInstance().getCurrentTheme().getTextColor();
        final PlayerPreferences prefs = PlayerPreferences.getInstance();
        CheckBox ignoreShort = view.findViewById(R.id.scan_ignore_60s);
        ignoreShort.setChecked(prefs.isIgnore60SecondsMusic());
        ignoreShort.setOnCheckedChangeListener((button, checked) -> prefs.setIgnore60SecondsMusic(checked));
        CheckBox ignoreRingtone = view.findViewById(R.id.scan_ignore_ringtone);
        ignoreRingtone.setChecked(prefs.isIgnoreRingtone());
        ignoreRingtone.setOnCheckedChangeListener((button, checked) -> prefs.setIgnoreRingtone(checked));
        CheckBox excludeSize = view.findViewById(R.id.scan_exclude_size);
        excludeSize.setChecked(prefs.isExcludeMusicBySize());
        // The size is shown in whole KB by integer division; for example, 102400 gives 100 KB.
        excludeSize.setText(getString(R.string.scan_music_exclude_size) + " ("
                + prefs.getExcludeMusicSize() / 1024 + " KB)");
        excludeSize.setOnCheckedChangeListener((button, checked) -> prefs.setExcludeMusicBySize(checked));
        ignoreShort.setTextColor(textColor);
        ignoreRingtone.setTextColor(textColor);
        excludeSize.setTextColor(textColor);
        progressView = view.findViewById(R.id.scan_progress);
        countView = view.findViewById(R.id.scan_count);
        pathView = view.findViewById(R.id.scan_path);
        countView.setTextColor(textColor);
        pathView.setTextColor(textColor);
        startButton = view.findViewById(R.id.scan_start);
        startButton.setOnClickListener(v -> startScan());
        // autoStart lets a caller begin the scan at once, still behind the permission check.
        if (getIntent().getBooleanExtra("autoStart", false)) {
            startScan();
        }
    }

    private void startScan() {
        ActivityUtil.checkPermissionAndRun(this, true, this::runScan);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result retries the scan; runScan itself refuses to start a second one.
        ActivityUtil.checkPermissionAndRun(this, false, this::runScan);
    }

    private void runScan() {
        if (scanning) {
            return;
        }
        // Set before the work starts, so further clicks or permission retries return early until
        // the scan ends.
        scanning = true;
        startButton.setEnabled(false);
        progressView.setVisibility(View.VISIBLE);
        countView.setText(R.string.scan_music_scanning);
        // The application context is used because the worker and the scanner callbacks can outlive
        // this activity.
        final Context context = getApplicationContext();
        TaskExecutor.getExecutor().execute(() -> {
            List<String> files = new ArrayList<>();
            for (File folder : getMusicFolders()) {
                collectAudio(folder, files, 0);
            }
            if (!files.isEmpty()) {
                // The latch starts at one count per file, and each scanner callback counts it
                // down. The wait ends when every file has reported or after 60 seconds, whichever
                // comes first, and the library is re-read in either case.
                final CountDownLatch latch = new CountDownLatch(files.size());
                MediaScannerConnection.scanFile(context, files.toArray(new String[0]), null,
                        (path, uri) -> latch.countDown());
                try {
                    latch.await(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored, and the library re-read still goes ahead.
                    Thread.currentThread().interrupt();
                }
            }
            StartupManager.getInstance().scanLibrary(context);
            // The count shown comes from EffectManager after scanLibrary, not from the number of
            // files collected.
            final int count = EffectManager.getInstance().countMusic(-1);
            handler.post(() -> onScanFinished(count));
        });
    }

    private List<File> getMusicFolders() {
        List<File> folders = new ArrayList<>();
        folders.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));
        folders.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        folders.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS));
        return folders;
    }

    private void collectAudio(File folder, final List<String> files, int depth) {
        File[] children = folder.listFiles();
        // Unreadable folders return null and are skipped. Folders at depths 0 to 8 are listed and
        // deeper ones are cut off, so at most nine levels below each root are read.
        if (children == null || depth > 8) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collectAudio(child, files, depth + 1);
            } else if (isAudio(child.getName())) {
                files.add(child.getAbsolutePath());
                final String path = child.getAbsolutePath();
                // The path and count are copied into finals because the list keeps growing while
                // each posted update waits. Every file found posts one update.
                final int found = files.size();
                handler.post(() -> {
                    pathView.setText(path);
                    countView.setText(getString(R.string.scan_music_result, found));
                });
            }
        }
    }

    private static boolean isAudio(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String extension : AUDIO_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    private void onScanFinished(int count) {
        scanning = false;
        // scanning is cleared first, so the flag never stays stuck. The views are left alone once
        // the activity is finishing.
        if (isFinishing()) {
            return;
        }
        progressView.setVisibility(View.INVISIBLE);
        pathView.setText("");
        countView.setText(getString(R.string.scan_music_result, count));
        startButton.setEnabled(true);
        // Reached only after the count is shown, and only while the activity is not finishing.
        PlayerManager.getInstance().notifyDataChanged();
    }
}
