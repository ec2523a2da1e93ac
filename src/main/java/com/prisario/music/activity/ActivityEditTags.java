/*
 * Edits tags of one song, or the shared tags of every song in a set, loaded in the background; set
 * mode hides the title and track fields. fill prefills the fields, and save turns the non-empty
 * fields into ContentValues. On API 30+ save stores the values in pendingValues and asks
 * MediaStore for write consent, and onActivityResult writes them once consent is granted. write
 * runs writeTags on an executor, then posts back to the main thread to notify the player, show the
 * outcome, and either finish or re-enable saving.
 */
package com.prisario.music.activity;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.config.ToolbarUtil;

import data.EffectManager;

import executor.TaskExecutor;

import player.PlayerManager;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import util.ToastUtil;
import utils.MainHandler;
import utils.StatusBarUtil;

/**
 * Tag editor for one song (title, artist, album, genre, year, track) or for every song of a set
 * (the shared album, artist, genre and year). Changes go to MediaStore (after the user grants the
 * write request on API 30+), then the library is re-synced into the app database.
 */
public class ActivityEditTags extends BaseActivity {
    /**
     * Matched in onActivityResult to recognise the return from the write-consent request.
     */
    private static final int REQUEST_WRITE = 7;

    private Music music;
    private MusicSet musicSet;
    private final List<Music> musics = new ArrayList<>();
    private EditText titleEdit;
    private EditText artistEdit;
    private EditText albumEdit;
    private EditText genreEdit;
    private EditText yearEdit;
    private EditText trackEdit;
    private View saveButton;
    /**
     * Holds the values across the consent screen; used only on RESULT_OK and cleared after
     * writing, while a cancel leaves them until the next save overwrites them.
     */
    private ContentValues pendingValues;

    public static void start(Context context, Music music) {
        Intent intent = new Intent(context, ActivityEditTags.class);
        intent.putExtra("music", music);
        context.startActivity(intent);
    }

    public static void launch(Context context, MusicSet set) {
        Intent intent = new Intent(context, ActivityEditTags.class);
        intent.putExtra("set", set);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_g1_edit_tags;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // If both extras are present, single-song mode wins, since initView checks music first.
        music = getIntent().getParcelableExtra("music");
        musicSet = getIntent().getParcelableExtra("set");
        if (music == null && musicSet == null) {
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
        toolbar.setTitle(R.string.edit_tags);
        toolbar.setSubtitle(music != null ? music.getTitle() : musicSet.getName());
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ToolbarUtil.setupToolbar(toolbar);

        titleEdit = view.findViewById(R.id.g1_tag_title);
        artistEdit = view.findViewById(R.id.g1_tag_artist);
        albumEdit = view.findViewById(R.id.g1_tag_album);
        genreEdit = view.findViewById(R.id.g1_tag_genre);
        yearEdit = view.findViewById(R.id.g1_tag_year);
        trackEdit = view.findViewById(R.id.g1_tag_track);
        saveButton = view.findViewById(R.id.g1_action);
        saveButton.setOnClickListener(v -> save());
        if (music != null) {
            musics.add(music);
            fill();
        } else {
            // Title and track belong to one song, so set mode hides them; saving stays off until
            // the songs load so it cannot run on an empty list.
            titleEdit.setVisibility(View.GONE);
            trackEdit.setVisibility(View.GONE);
            saveButton.setEnabled(false);
            loadData();
        }
    }

    @Override
    protected Object loadDataInBackground(Object param) {
        return EffectManager.getInstance().getMusics(musicSet);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object param, Object result) {
        musics.clear();
        musics.addAll((List<Music>) result);
        // An empty set keeps saving disabled.
        saveButton.setEnabled(!musics.isEmpty());
        fill();
    }

    /** Single song: its own values. Set mode: a field is prefilled only when all songs agree. */
    private void fill() {
        if (musics.isEmpty()) {
            return;
        }
        Music first = musics.get(0);
        boolean artist = true;
        boolean album = true;
        boolean genre = true;
        boolean year = true;
        // Each flag stays true only while every song matches the first: songs with artists "A" and
        // "B" clear the artist flag and leave that field blank. TextUtils.equals counts two nulls
        // as equal.
        for (Music m : musics) {
            artist &= TextUtils.equals(m.getArtist(), first.getArtist());
            album &= TextUtils.equals(m.getAlbum(), first.getAlbum());
            genre &= TextUtils.equals(m.getGenre(), first.getGenre());
            year &= m.getYear() == first.getYear();
        }
        titleEdit.setText(first.getTitle());
        artistEdit.setText(artist ? first.getArtist() : "");
        albumEdit.setText(album ? first.getAlbum() : "");
        genreEdit.setText(genre ? first.getGenre() : "");
        // A year of 0 or less shows as blank, as does a year that differs between songs.
        yearEdit.setText(year && first.getYear() > 0 ? String.valueOf(first.getYear()) : "");
        trackEdit.setText(first.getTrack() > 0 ? String.valueOf(first.getTrack()) : "");
    }

    private ContentValues buildValues() {
        ContentValues values = new ContentValues();
        // Title and track are written only for a single song; in set mode the hidden fields hold
        // the first song's values and would copy them to every song.
        if (music != null) {
            String title = titleEdit.getText().toString().trim();
            if (!title.isEmpty()) {
                values.put(MediaStore.Audio.Media.TITLE, title);
            }
            putInt(values, MediaStore.Audio.Media.TRACK, trackEdit);
        }
        putText(values, MediaStore.Audio.Media.ARTIST, artistEdit);
        putText(values, MediaStore.Audio.Media.ALBUM, albumEdit);
        // The GENRE column is only written on API 30 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            putText(values, MediaStore.Audio.Media.GENRE, genreEdit);
        }
        putInt(values, MediaStore.Audio.Media.YEAR, yearEdit);
        return values;
    }

    /** Empty fields are left unchanged (in set mode they may differ between songs). */
    private static void putText(ContentValues values, String key, EditText edit) {
        String text = edit.getText().toString().trim();
        if (!text.isEmpty()) {
            values.put(key, text);
        }
    }

    private static void putInt(ContentValues values, String key, EditText edit) {
        String text = edit.getText().toString().trim();
        if (!text.isEmpty()) {
            try {
                // Non-numeric or overflowing text, such as "19a9" or "99999999999", is skipped and
                // leaves the column unchanged.
                values.put(key, Integer.parseInt(text));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    private List<Uri> getUris() {
        List<Uri> uris = new ArrayList<>();
        for (Music m : musics) {
            // Each song's id is used as the row id under the external audio content URI.
            uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, m.getId()));
        }
        return uris;
    }

    private void save() {
        ContentValues values = buildValues();
        // With nothing to write, or no songs, the screen just closes.
        if (values.size() == 0 || musics.isEmpty()) {
            finish();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            pendingValues = values;
            try {
                // One consent prompt covers every song's URI; if the request fails, a toast is
                // shown and saving stays enabled.
                PendingIntent request = MediaStore.createWriteRequest(getContentResolver(), getUris());
                startIntentSenderForResult(request.getIntentSender(), REQUEST_WRITE, null, 0, 0, 0);
            } catch (Exception e) {
                ToastUtil.show(this, R.string.g1_failed);
            }
        } else {
            write(values);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WRITE && resultCode == RESULT_OK && pendingValues != null) {
            write(pendingValues);
            pendingValues = null;
        }
    }

    private void write(final ContentValues values) {
        // Disabled so the write cannot be started twice while it is running.
        saveButton.setEnabled(false);
        final Context context = getApplicationContext();
        // A copy is taken so a reload of musics during the write cannot change which songs are
        // written.
        final List<Music> songs = new ArrayList<>(musics);
        TaskExecutor.getExecutor().execute(() -> {
            final boolean success = EffectManager.getInstance().writeTags(context, songs, values);
            MainHandler.getInstance().post(() -> {
                PlayerManager.getInstance().notifyDataChanged();
                ToastUtil.show(context, success ? R.string.succeed : R.string.g1_failed);
                if (success) {
                    finish();
                } else if (!isFinishing()) {
                    saveButton.setEnabled(true);
                }
            });
        });
    }
}
