/*
 * Static-only entry point that passes the song and query straight to ActivityLrcNetSearch.start
 * and keeps no state.
 */
package app.service;

import android.content.Context;

import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.entity.Music;

/**
 * Starts the online lyric search for a song: the results screen asks the lyric server set in
 * the "lrc_server_url" setting.
 */
public class LrcSearchService {

    /**
     * The private constructor prevents instances; only start is used.
     */
    private LrcSearchService() {
    }

    public static void start(Context context, Music music, String query) {
        ActivityLrcNetSearch.start(context, music, query);
    }
}
