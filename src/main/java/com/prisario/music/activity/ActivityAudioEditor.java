/*
 * Screen that trims one song: two seek bars hold the start and end in milliseconds and are kept in
 * order, and a MediaPlayer preview plays from the start until a 100ms poll sees it reach the end.
 * Saving runs on TaskExecutor: MP3 is cut at byte offsets estimated from the times and snapped to
 * frame syncs, while M4A, AAC and MP4 are cut by remuxing the first audio track's samples. Both
 * write a cache file that is copied into the shared Music folder through MediaStore and then
 * deleted. Back on the main thread the result is reported, optionally set as ringtone, and the
 * screen finishes.
 */
package com.prisario.music.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Locale;

import app.config.RingtoneHelper;
import app.config.ToolbarUtil;

import executor.TaskExecutor;

import player.MusicQuery;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import util.ToastUtil;
import utils.MainHandler;
import utils.StatusBarUtil;

/**
 * Audio cutter (ringtone maker) for one song: start and end handles over the duration, a preview,
 * and a save that trims M4A/AAC with MediaExtractor + MediaMuxer and MP3 by copying whole frames.
 * The result goes to Music/ and is registered in MediaStore.
 */
public class ActivityAudioEditor extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    private Music music;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView startText;
    private TextView endText;
    private Button previewButton;
    private Button saveButton;
    private EditText nameEdit;
    private CheckBox ringtoneBox;
    /**
     * Non-null exactly while a preview plays, so it also serves as the preview state.
     */
    private MediaPlayer player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Polls every 100ms and stops the preview once playback reaches the end handle, e.g. position
     * 30050 against an end of 30000.
     */
    private final Runnable stopChecker = new Runnable() {
        @Override
        public void run() {
            // A tick that was already queued may run after the preview stopped.
            if (player == null) {
                return;
            }
            if (player.getCurrentPosition() >= endBar.getProgress()) {
                stopPreview();
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Adds no FLAG_ACTIVITY_NEW_TASK, so the caller passes an activity context.
     */
    public static void start(Context context, Music music) {
        Intent intent = new Intent(context, ActivityAudioEditor.class);
        intent.putExtra("music", music);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_g1_audio_editor;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra("music");
        // With no song, or when music.canSeek() is false, the screen finishes at once and reports
        // that through the true result.
        if (music == null || !music.canSeek()) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.audio_editor_title);
        toolbar.setSubtitle(music.getTitle());
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ToolbarUtil.setupToolbar(toolbar);

        startBar = view.findViewById(R.id.g1_editor_start);
        endBar = view.findViewById(R.id.g1_editor_end);
        startText = view.findViewById(R.id.g1_editor_start_text);
        endText = view.findViewById(R.id.g1_editor_end_text);
        // Both bars run over the song duration in milliseconds, and the end bar starts at the full
        // length so the first cut is the whole song.
        startBar.setMax(music.getDuration());
        endBar.setMax(music.getDuration());
        startBar.setProgress(0);
        endBar.setProgress(music.getDuration());
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        updateTexts();

        previewButton = view.findViewById(R.id.g1_editor_preview);
        previewButton.setOnClickListener(v -> togglePreview());
        nameEdit = view.findViewById(R.id.g1_editor_name);
        nameEdit.setText(music.getTitle() + "_cut");
        ringtoneBox = view.findViewById(R.id.g1_editor_ringtone);
        saveButton = view.findViewById(R.id.g1_action);
        saveButton.setOnClickListener(v -> save());
    }

    private void updateTexts() {
        startText.setText(getString(R.string.audio_editor_start, MusicQuery.formatTime(startBar.getProgress())));
        endText.setText(getString(R.string.audio_editor_end, MusicQuery.formatTime(endBar.getProgress())));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The start handle never passes the end handle and the other way round.
        if (seekBar == startBar && progress > endBar.getProgress()) {
            // setProgress calls back into this listener with the clamped value, which then passes.
            // Example: end at 20000 and start dragged to 25000 puts start back at 20000.
            startBar.setProgress(endBar.getProgress());
        } else if (seekBar == endBar && progress < startBar.getProgress()) {
            endBar.setProgress(startBar.getProgress());
        }
        updateTexts();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releasing a handle stops a running preview, so the next preview starts from the new
        // positions.
        if (player != null) {
            stopPreview();
        }
    }

    private void togglePreview() {
        if (player != null) {
            stopPreview();
            return;
        }
        // prepare is synchronous, so seekTo and start can follow straight after it.
        try {
            player = new MediaPlayer();
            player.setDataSource(music.getPath());
            player.prepare();
            player.seekTo(startBar.getProgress());
            player.start();
            previewButton.setText(R.string.audio_editor_stop);
            handler.post(stopChecker);
        } catch (Exception e) {
            // Releases a half-set-up player and restores the button text before the failure toast.
            stopPreview();
            ToastUtil.show(this, R.string.g1_failed);
        }
    }

    private void stopPreview() {
        // The poll is removed first so no queued tick runs against a released player.
        handler.removeCallbacks(stopChecker);
        if (player != null) {
            try {
                // stop throws in some player states; the error is ignored because release follows
                // in every case.
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
        // Guards against onDestroy after initData finished the screen, when initView never ran.
        if (previewButton != null) {
            previewButton.setText(R.string.audio_editor_preview);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground always ends the preview.
        if (player != null) {
            stopPreview();
        }
    }

    private void save() {
        final long startMs = startBar.getProgress();
        final long endMs = endBar.getProgress();
        // Cuts under one second are refused, e.g. 5000 to 5800 is only 800ms.
        if (endMs - startMs < 1000) {
            ToastUtil.show(this, R.string.audio_editor_too_short);
            return;
        }
        String path = music.getPath();
        // Takes the text after the last dot in lower case, e.g. "Song.MP3" gives "mp3"; a path
        // without a dot yields the whole path, which matches none of the accepted formats.
        final String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (!ext.equals("mp3") && !ext.equals("m4a") && !ext.equals("aac") && !ext.equals("mp4")) {
            ToastUtil.show(this, R.string.audio_editor_unsupported);
            return;
        }
        // Replaces the characters \ / : * ? " < > | with underscores, e.g. "a/b:c" becomes
        // "a_b_c"; an empty result falls back to the title plus "_cut".
        String name = nameEdit.getText().toString().trim().replaceAll("[\\\\/:*?\"<>|]", "_");
        if (name.isEmpty()) {
            name = music.getTitle() + "_cut";
        }
        final String displayName = name;
        final boolean setRingtone = ringtoneBox.isChecked();
        // The application context is captured for the worker because the activity may be gone when
        // the task ends.
        final Context context = getApplicationContext();
        // Disabled to stop a second save while one runs; it is enabled again only after a failure.
        saveButton.setEnabled(false);
        stopPreview();
        TaskExecutor.getExecutor().execute(() -> {
            Music result = null;
            // Named by the current time so separate saves do not share a file; anything but MP3 is
            // written as M4A.
            File temp = new File(context.getCacheDir(), "cut_" + System.currentTimeMillis() + "." + (ext.equals("mp3") ? "mp3" : "m4a"));
            try {
                if (ext.equals("mp3")) {
                    trimMp3(music.getPath(), temp, startMs, endMs, music.getDuration());
                } else {
                    // MediaExtractor works in microseconds, e.g. 5000ms becomes 5,000,000us.
                    trimMp4(music.getPath(), temp, startMs * 1000, endMs * 1000);
                }
                // The stored duration is the requested length, not one measured from the output.
                result = publish(context, temp, displayName, ext.equals("mp3") ? "audio/mpeg" : "audio/mp4", (int) (endMs - startMs));
            } catch (Exception e) {
                // Any exception in trimming or publishing becomes a null result and so the failure
                // toast.
                result = null;
            } finally {
                // The cache file is deleted whether or not publish copied it.
                temp.delete();
            }
            final Music saved = result;
            MainHandler.getInstance().post(() -> {
                if (saved == null) {
                    ToastUtil.show(context, R.string.g1_failed);
                    // The button is only touched if the activity has not started finishing.
                    if (!isFinishing()) {
                        saveButton.setEnabled(true);
                    }
                    return;
                }
                ToastUtil.show(context, R.string.audio_editor_succeed);
                if (setRingtone && !isFinishing()) {
                    RingtoneHelper.setAsRingtone(ActivityAudioEditor.this, saved);
                }
                finish();
            });
        });
    }

    /** Copies the frames between the two times, aligned to MP3 frame syncs (CBR estimate). */
    private static void trimMp3(String src, File dst, long startMs, long endMs, long durationMs) throws Exception {
        RandomAccessFile in = new RandomAccessFile(src, "r");
        try {
            long length = in.length();
            long audioStart = skipId3(in);
            long audioLength = length - audioStart;
            // Example: ID3 size 1000, file 4,001,000 bytes, duration 200,000ms and start 50,000ms
            // give from = 1000 + 4,000,000 × 50,000 / 200,000 = 1,001,000.
            long from = audioStart + audioLength * startMs / durationMs;
            long to = audioStart + audioLength * endMs / durationMs;
            from = findFrame(in, from, length);
            // At the full duration the cut runs to the file end instead of searching for another
            // sync.
            to = endMs >= durationMs ? length : findFrame(in, to, length);
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[64 * 1024];
                in.seek(from);
                long remaining = to - from;
                while (remaining > 0) {
                    // Each read is bounded by what is left, so at most to − from bytes are copied.
                    int read = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                    // A short file ends the copy early rather than looping.
                    if (read <= 0) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    remaining -= read;
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static long skipId3(RandomAccessFile in) throws Exception {
        byte[] header = new byte[10];
        in.seek(0);
        if (in.read(header) == 10 && header[0] == 'I' && header[1] == 'D' && header[2] == '3') {
            // The ID3v2 size is four bytes of seven bits each; e.g. 00 00 02 01 gives (2 << 7) | 1
            // = 257, so audio starts at byte 267 after the 10-byte header.
            int size = ((header[6] & 0x7f) << 21) | ((header[7] & 0x7f) << 14) | ((header[8] & 0x7f) << 7) | (header[9] & 0x7f);
            return 10 + size;
        }
        // A file without an ID3 header is treated as audio from byte 0.
        return 0;
    }

    /** Position of the first frame sync (11 set bits) at or after pos, or the file end. */
    private static long findFrame(RandomAccessFile in, long pos, long length) throws Exception {
        in.seek(pos);
        int prev = in.read();
        long p = pos;
        // Reads one byte at a time; p stays on the earlier byte of the pair, so a match returns
        // the offset of the 0xFF byte.
        while (prev >= 0) {
            int cur = in.read();
            if (cur < 0) {
                break;
            }
            if (prev == 0xFF && (cur & 0xE0) == 0xE0) {
                return p;
            }
            prev = cur;
            p++;
        }
        // With no sync found the result is the file end, so a start cut there copies nothing.
        return length;
    }

    /** Remuxes the audio track samples between the two times (microseconds) into an MP4 file. */
    private static void trimMp4(String src, File dst, long startUs, long endUs) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(src);
            int track = -1;
            MediaFormat format = null;
            // Only the first track whose MIME type starts with "audio/" is used; other tracks are
            // left out of the output.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    track = i;
                    format = f;
                    break;
                }
            }
            if (track < 0) {
                // Thrown here and caught in save, where it becomes the failure toast.
                throw new IllegalStateException("no audio track");
            }
            extractor.selectTrack(track);
            muxer = new MediaMuxer(dst.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // MediaMuxer needs every track added before start.
            int outTrack = muxer.addTrack(format);
            muxer.start();
            // The buffer is sized from the track's declared maximum sample size, or 256 KiB when
            // the format gives none.
            int size = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024;
            ByteBuffer buffer = ByteBuffer.allocate(size);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Jumps to the sync sample nearest startUs, so the cut can begin slightly off the
            // start handle.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            long firstTime = -1;
            while (true) {
                info.size = extractor.readSampleData(buffer, 0);
                if (info.size < 0) {
                    break;
                }
                long time = extractor.getSampleTime();
                // The first sample later than the end time ends the loop; a sample exactly at
                // endUs is still written.
                if (time > endUs) {
                    break;
                }
                if (firstTime < 0) {
                    firstTime = time;
                }
                info.offset = 0;
                // Timestamps are shifted so the output starts at zero, e.g. samples at 5,002,000
                // and 5,025,000 become 0 and 23,000.
                info.presentationTimeUs = time - firstTime;
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(outTrack, buffer, info);
                extractor.advance();
            }
            muxer.stop();
        } finally {
            // The muxer and extractor are released on failure too; muxer is null only if the
            // failure came before it was created.
            if (muxer != null) {
                muxer.release();
            }
            extractor.release();
        }
    }

    /** Copies the trimmed file into Music/ and registers it in MediaStore as music and ringtone. */
    private static Music publish(Context context, File temp, String name, String mime, int durationMs) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        // The extension follows the MIME type, so the MP3 path gets ".mp3" and every other cut
        // ".m4a".
        String fileName = name + (mime.equals("audio/mpeg") ? ".mp3" : ".m4a");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        String path;
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + "/");
            // From Android 10 the entry is inserted as pending, which keeps other apps from seeing
            // it, and is cleared only after the data is written.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            OutputStream out = resolver.openOutputStream(uri);
            copy(temp, out);
            ContentValues done = new ContentValues();
            done.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, done, null, null);
            // The returned path is built from the public Music folder and the file name, not read
            // back from MediaStore.
            path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), fileName).getAbsolutePath();
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            // Before Android 10 the file is written first and then registered with its path and
            // size in the DATA and SIZE columns.
            dir.mkdirs();
            File target = new File(dir, fileName);
            copy(temp, new FileOutputStream(target));
            path = target.getAbsolutePath();
            values.put(MediaStore.MediaColumns.DATA, path);
            values.put(MediaStore.MediaColumns.SIZE, target.length());
            uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
        }
        Music music = new Music();
        // The new row id comes from the last segment of the returned content URI.
        music.setId((int) ContentUris.parseId(uri));
        music.setTitle(name);
        music.setPath(path);
        music.setDuration(durationMs);
        return music;
    }

    private static void copy(File src, OutputStream out) throws Exception {
        InputStream in = new FileInputStream(src);
        try {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Closes the caller's output stream as well, so callers never close it themselves.
            in.close();
            out.close();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases a running preview player and its poll before the activity goes away.
        stopPreview();
        super.onDestroy();
    }
}
