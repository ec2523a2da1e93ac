/*
 * Receiver of a LrcSearchManager search: the search is skipped unless isSearchEnabled,
 * isAttachedTo lets a destroyed activity's listener be dropped, and onLyricChanged delivers the
 * lyric.
 */
package app.lyric;

import android.content.Context;

import app.lrc.LyricText;

/**
 * Receives the result of a lyric search; every callback runs on the main thread.
 */
public interface LrcSearchListener {

    void onLrcSearchStart(LrcSearchRequest request);

    boolean isSearchEnabled(LrcSearchRequest request);

    boolean isAttachedTo(Context context);

    void onLyricChanged(LrcSearchRequest request, LyricText lyric);
}
