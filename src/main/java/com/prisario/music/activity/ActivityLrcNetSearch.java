/*
 * Shows lyrics returned by a configurable HTTP lyric server for one song and lets the user save
 * one of them. start puts the song and a search query in the intent, and initData reads them back.
 * initView builds the list and calls loadData, which leads to loadDataInBackground; its list of
 * string triples reaches onDataLoaded, which fills results for the adapter. Tapping a row opens
 * LrcNetSaveDialog with that row's lyric text. saveLyric writes text to the song's lyric file on
 * an executor, then binds it and closes the screen on the main thread.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.config.PlayerPreferences;
import app.config.ToolbarUtil;
import app.dialog.LrcNetSaveDialog;
import app.lrc.LyricText;
import app.lyric.LyricBinder;
import executor.TaskExecutor;
import lyric.LyricFileUtils;
import theme.ThemeConfig;
import app.theme.ThemeManager;
import util.ToastUtil;
import utils.MainHandler;
import utils.StatusBarUtil;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Online lyric results for one song. The lyric server is asked over HTTP:
 * GET {base}/search?q=&lt;query&gt;&amp;title=&lt;title&gt;&amp;artist=&lt;artist&gt; answers a JSON array of
 * {"title", "artist", "lyric"} objects. The base URL is the setting "lrc_server_url"
 * (PlayerPreferences); with no setting the list stays empty.
 */
public class ActivityLrcNetSearch extends BaseActivity {

    /**
     * Read both in the background load and in onDataLoaded; an empty value means no server is set.
     */
    public static final String KEY_SERVER_URL = "lrc_server_url";

    private Music music;
    private String query;
    private TextView emptyView;
    private View progressView;
    /**
     * Each entry is {title, artist, lyric}; title and artist may be empty strings, but the lyric
     * never is, because empty lyrics are dropped while parsing.
     */
    private final List<String[]> results = new ArrayList<>();
    private ResultAdapter adapter;

    /**
     * A non-Activity context has no task to join, so FLAG_ACTIVITY_NEW_TASK is added; Android
     * refuses such a start without it.
     */
    public static void start(Context context, Music music, String query) {
        Intent intent = new Intent(context, ActivityLrcNetSearch.class);
        intent.putExtra("music", music);
        intent.putExtra("query", query);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra("music");
        query = getIntent().getStringExtra("query");
        // Without a song there is nothing to search, so the screen finishes and returns before
        // super.initData runs.
        if (music == null) {
            finish();
            return true;
        }
        // A missing query falls back to the song title, so the toolbar subtitle and the q
        // parameter are never null.
        if (query == null) {
            query = music.getTitle();
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_g2_list;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.lrc_net_search_title);
        toolbar.setSubtitle(query);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ToolbarUtil.setupToolbar(toolbar);
        emptyView = view.findViewById(R.id.g2_empty);
        progressView = view.findViewById(R.id.g2_progress);
        RecyclerView list = view.findViewById(R.id.g2_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ResultAdapter();
        list.setAdapter(adapter);
        progressView.setVisibility(View.VISIBLE);
        loadData();
    }

    @Override
    protected Object loadDataInBackground(Object param) {
        String base = PlayerPreferences.getInstance().getString(KEY_SERVER_URL, "");
        List<String[]> found = new ArrayList<>();
        // With no server set, no connection is opened and the empty list leads onDataLoaded to
        // show the no-server message.
        if (TextUtils.isEmpty(base)) {
            return found;
        }
        HttpURLConnection connection = null;
        try {
            // Trailing slashes are stripped so that a base ending in "/api//" still yields
            // "/api/search?...". Uri.encode keeps separators inside values from splitting
            // parameters: "Rock & Roll" becomes "Rock%20%26%20Roll".
            String url = base.replaceAll("/+$", "") + "/search?q=" + Uri.encode(query)
                    + "&title=" + Uri.encode(music.getTitle()) + "&artist=" + Uri.encode(music.getArtist());
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A 10 s connect timeout and a 15 s read timeout make a dead server end the load,
            // rather than leave the progress view up.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            // Any status other than 200 gives an empty list, shown the same way as "no results".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return found;
            }
            InputStream in = connection.getInputStream();
            // The whole body is buffered before parsing, because JSONArray needs the complete
            // text; it is decoded as UTF-8.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String lyric = item.optString("lyric", "");
                if (!lyric.isEmpty()) {
                    found.add(new String[]{item.optString("title", ""), item.optString("artist", ""), lyric});
                }
            }
        } catch (Exception e) {
            // Any failure, such as a network error, malformed JSON or a non-object element,
            // discards rows already parsed, so the list is all or nothing.
            found.clear();
        } finally {
            // Runs on every path, including the early return for a bad status.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(Object param, Object result) {
        progressView.setVisibility(View.GONE);
        results.clear();
        if (result instanceof List) {
            results.addAll((List<String[]>) result);
        }
        adapter.notifyDataSetChanged();
        // The setting is read again here to pick the empty message, so it follows the value
        // current when loading ends.
        boolean noServer = TextUtils.isEmpty(PlayerPreferences.getInstance().getString(KEY_SERVER_URL, ""));
        emptyView.setText(noServer ? R.string.lrc_net_search_no_server : R.string.lrc_net_search_empty);
        emptyView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Saves the reviewed online lyric for the current song, binds it and closes the screen. */
    public void saveLyric(String text) {
        // The song is captured when the call is made, so the background task uses it even if the
        // field changes later.
        final Music target = music;
        TaskExecutor.getExecutor().execute(() -> {
            final String path = LyricFileUtils.getLyricPath(target, target.getPath());
            final boolean saved = LyricFileUtils.write(text, path);
            MainHandler.getInstance().post(() -> {
                if (saved) {
                    LyricBinder.bind(target, path);
                    ToastUtil.show(ActivityLrcNetSearch.this, R.string.lrc_net_save_success);
                } else {
                    ToastUtil.show(ActivityLrcNetSearch.this, R.string.save_lyric_failed);
                }
                // The screen closes whether or not the write succeeded; the isFinishing check
                // avoids finishing again if it is already closing.
                if (!isFinishing()) {
                    finish();
                }
            });
        });
    }

    private class ResultAdapter extends RecyclerView.Adapter<ResultHolder> {

        @NonNull
        @Override
        public ResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_g2_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ResultHolder holder, int position) {
            String[] item = results.get(position);
            holder.title.setText(item[0].isEmpty() ? query : item[0]);
            // The subtitle joins the artist and the first parsed lyric line. Artist "A" with first
            // line "Hello" gives "A - Hello", no artist gives "Hello", and a lyric with no lines
            // gives "A - ".
            List<LyricText.Line> lines = LyricText.parse(music, null, item[2]).getLines();
            String firstLine = lines.isEmpty() ? "" : lines.get(0).getText();
            holder.subtitle.setText(item[1].isEmpty() ? firstLine : item[1] + " - " + firstLine);
            ThemeConfig theme = ThemeManager.getInstance().getCurrentTheme();
            holder.title.setTextColor(theme.getItemTextColor());
            holder.subtitle.setTextColor(theme.getItemTextExtraColor());
            // The dialog gets the full lyric text of this row.
            holder.itemView.setOnClickListener(v -> LrcNetSaveDialog.newInstance(item[2])
                    .show(getSupportFragmentManager(), null));
        }

        @Override
        public int getItemCount() {
            return results.size();
        }
    }

    private static class ResultHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        ResultHolder(View itemView) {
            super(itemView);
            // Results have no artwork, so the row icon is hidden.
            itemView.findViewById(R.id.g2_row_icon).setVisibility(View.GONE);
            title = itemView.findViewById(R.id.g2_row_title);
            subtitle = itemView.findViewById(R.id.g2_row_subtitle);
        }
    }
}
