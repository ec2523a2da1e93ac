/*
 * Fills a dialog with label and value rows for one song. Fields known from the Music object are
 * added while the view is created, and showLoading is called only when a song is present. loadData
 * reads the MIME type, bit rate and sample rate from the file, and onDataLoaded appends them as
 * three more rows. The inflater and content container are kept in fields so rows can still be
 * added after onCreateView returns.
 */
package app.dialog;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.music.entity.Music;

import java.io.File;

import app.theme.ThemeManager;
import app.ui2.ThemedActivityDialog;

import player.MusicQuery;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Read-only properties of one song. Format, bit rate and sample rate are read from the file off
 * the main thread.
 */
public class DetailsDialog extends ThemedActivityDialog {
    private Music music;
    private LinearLayout content;
    private LayoutInflater inflater;

    public static DetailsDialog newInstance(Music music, String title) {
        DetailsDialog dialog = new DetailsDialog();
        Bundle args = new Bundle();
        args.putParcelable("music", music);
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        Bundle args = getArguments();
        // Without a song, the dialog shows only the title and the OK button.
        music = args == null ? null : (Music) args.getParcelable("music");
        View v = inflater.inflate(R.layout.dialog_g1_base, container, false);
        ((TextView) v.findViewById(R.id.g1_dialog_title)).setText(args == null ? null : args.getString("title"));
        content = v.findViewById(R.id.g1_dialog_content);
        TextView ok = v.findViewById(R.id.g1_dialog_ok);
        ok.setText(R.string.ok);
        ok.setVisibility(View.VISIBLE);
        ok.setOnClickListener(view -> dismiss());
        if (music != null) {
            addRow(R.string.details_title, music.getTitle());
            addRow(R.string.details_artist, music.getArtist());
            addRow(R.string.details_album, music.getAlbum());
            addRow(R.string.details_duration, MusicQuery.formatTime(music.getDuration()));
            // Falls back to the file's length when the stored size is 0 or negative; a missing
            // file yields 0.
            long size = music.getSize() > 0 ? music.getSize() : new File(music.getPath()).length();
            addRow(R.string.details_size, Formatter.formatFileSize(inflater.getContext(), size));
            addRow(R.string.details_path, music.getPath());
            // Skipped when no date was stored; the value is formatted as milliseconds since the
            // epoch.
            if (music.getDateAdded() > 0) {
                addRow(R.string.details_date_added, DateFormat.getDateFormat(inflater.getContext()).format(music.getDateAdded()));
            }
            showLoading();
        }
        return v;
    }

    private void addRow(int labelRes, String value) {
        View row = inflater.inflate(R.layout.item_g1_detail, content, false);
        ((TextView) row.findViewById(R.id.g1_detail_label)).setText(labelRes);
        ((TextView) row.findViewById(R.id.g1_detail_value)).setText(TextUtils.isEmpty(value) ? "-" : value);
        content.addView(row);
        // Themes the row only once contentView is set; rows added earlier, during onCreateView,
        // skip this call.
        if (contentView != null) {
            ThemeManager.getInstance().applyTheme(row, ThemeManager.getInstance().getCurrentTheme(), this);
        }
    }

    /** Background: {format, bit rate, sample rate} of the file. */
    @Override
    protected Object loadData(Object tag) {
        // Slots stay null when their source fails, and addRow then shows a dash.
        String[] info = new String[3];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(music.getPath());
            info[0] = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (bitrate != null) {
                // Bit rate metadata is in bits per second, e.g. 320000 becomes 320 kbps through
                // integer division.
                info[1] = (Integer.parseInt(bitrate) / 1000) + " kbps";
            }
        } catch (Exception ignored) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        // A failure in the retriever blanks only its values; MediaExtractor still supplies the
        // sample rate and is the fallback for the MIME type.
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(music.getPath());
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                // Uses the first track that carries a sample rate, then stops searching.
                if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                    info[2] = format.getInteger(MediaFormat.KEY_SAMPLE_RATE) + " Hz";
                    if (info[0] == null) {
                        info[0] = format.getString(MediaFormat.KEY_MIME);
                    }
                    break;
                }
            }
        } catch (Exception ignored) {
        } finally {
            extractor.release();
        }
        return info;
    }

    @Override
    protected void onDataLoaded(Object tag, Object result) {
        // Rows follow the array order: format, bit rate, sample rate.
        String[] info = (String[]) result;
        addRow(R.string.details_format, info[0]);
        addRow(R.string.details_bitrate, info[1]);
        addRow(R.string.details_sample_rate, info[2]);
    }
}
