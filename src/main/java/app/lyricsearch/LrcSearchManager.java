/*
 * Finds and parses song lyrics on one worker thread and delivers them on the main thread. search
 * first serves a cached result that still matches the song's file and binding. It then merges the
 * call into a pending search for the same song, or queues a load. The load honours the flags: the
 * bound path first, then a same-name file. The result is cached, and every listener waiting on the
 * request is called. The singleton observes activity lifecycles so listeners of destroyed
 * activities are dropped before results arrive. search, invalidate and onActivityDestroyed must
 * run on the main thread.
 */
package app.lyricsearch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.lrc.LyricText;
import app.lyric.LrcSearchListener;
import app.lyric.LrcSearchRequest;
import app.lyric.source.FileLyricSource;
import app.util.MusicSetIdUtil;
import lyric.LyricFileUtils;
import util.AppContext;
import utils.MainHandler;

/**
 * Finds and parses the lyric of a song on one worker thread (flags: 1 = the bound file,
 * 2 = a same-name .lrc/.txt next to the song or in the app lyric folder) and delivers the result
 * on the main thread. Requests for the same song are merged; the last results are cached.
 */
public class LrcSearchManager implements Application.ActivityLifecycleCallbacks {

    private static LrcSearchManager instance;

    /**
     * One thread, so loads run one at a time in request order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Pending searches and their listeners; main thread only. */
    private final Map<LrcSearchRequest, List<LrcSearchListener>> pending = new HashMap<>();
    /**
     * An access-ordered map, so reads count as use and the least recently used result is evicted
     * first; guarded by synchronized (cache) because the worker also writes it.
     */
    private final Map<LrcSearchRequest, LyricText> cache =
            new LinkedHashMap<LrcSearchRequest, LyricText>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<LrcSearchRequest, LyricText> eldest) {
                    // Holds at most eight songs: the ninth insert evicts the least recently used
                    // entry.
                    return size() > 8;
                }
            };

    private LrcSearchManager() {
        // Registers for activity callbacks once, when the singleton is first built.
        AppContext.getInstance().addObserver(this);
    }

    public static synchronized LrcSearchManager getInstance() {
        if (instance == null) {
            instance = new LrcSearchManager();
        }
        return instance;
    }

    public void search(final LrcSearchRequest request, final int flags,
                       final LrcSearchListener listener) {
        if (!listener.isSearchEnabled(request)) {
            return;
        }
        // Called before any result, and before a cache hit as well.
        listener.onLrcSearchStart(request);
        // Read here, on the caller's thread, to test whether the cached result still matches the
        // current binding.
        final String bound = request.getMusic().getLyricPath();
        synchronized (cache) {
            LyricText cached = cache.get(request);
            // Status results have no path, so they are never served from the cache and are loaded
            // again.
            if (cached != null && samePath(cached, bound)) {
                listener.onLyricChanged(request, cached);
                return;
            }
        }
        // A request already pending only adds the listener; the flags of the first request decide
        // what is loaded.
        List<LrcSearchListener> listeners = pending.get(request);
        if (listeners != null) {
            // The same listener is not added twice, so it gets one callback per search.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
            return;
        }
        listeners = new ArrayList<>();
        listeners.add(listener);
        pending.put(request, listeners);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final LyricText lyric = load(request.getMusic(), flags);
                synchronized (cache) {
                    // Every result is cached, including not-found and error statuses.
                    cache.put(request, lyric);
                }
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Removed on the main thread, so a search arriving after this point starts
                        // a new load.
                        List<LrcSearchListener> done = pending.remove(request);
                        if (done != null) {
                            for (LrcSearchListener l : done) {
                                l.onLyricChanged(request, lyric);
                            }
                        }
                    }
                });
            }
        });
    }

    /** Drops the cached result of this song (its lyric binding changed). */
    public void invalidate(Music music) {
        synchronized (cache) {
            // A fresh request with the same id and path finds the entry, because equality ignores
            // everything else.
            cache.remove(new LrcSearchRequest(music));
        }
    }

    /** A cached result stands while its file still exists and is the bound one, if any. */
    private static boolean samePath(LyricText cached, String bound) {
        // A result whose file was deleted is always stale.
        if (cached.getPath() == null || !new File(cached.getPath()).exists()) {
            return false;
        }
        // When the song has no binding, any existing file is accepted; with a binding, only that
        // exact path is.
        return !LyricFileUtils.isBound(bound) || bound.equals(cached.getPath());
    }

    private static LyricText load(Music music, int flags) {
        String bound = music.getLyricPath();
        // Flag 1: use the bound path.
        if ((flags & 1) != 0 && bound != null) {
            // A bound value starting with "NONE" yields the TYPE_NONE status without a file
            // lookup.
            if (bound.startsWith("NONE")) {
                return LyricText.status(music, LyricText.TYPE_NONE);
            }
            // A bound file that no longer exists falls through to the name search when flag 2 is
            // set.
            if (new File(bound).exists()) {
                return read(music, bound);
            }
        }
        if ((flags & 2) != 0) {
            // Flag 2: look for a lyric file named after the song.
            String path = findFile(music);
            if (path != null) {
                return read(music, path);
            }
        }
        return LyricText.status(music, LyricText.TYPE_NOT_FOUND);
    }

    private static String findFile(Music music) {
        // Without a base name there is nothing to search for.
        String base = MusicSetIdUtil.getBaseName(music.getPath());
        if (base == null) {
            return null;
        }
        List<File> dirs = new ArrayList<>();
        File parent = new File(music.getPath()).getParentFile();
        if (parent != null) {
            dirs.add(parent);
        }
        // The song's own folder is searched before the app's lyric folder, and in each folder .lrc
        // before .LRC before .txt; the first regular file wins.
        dirs.add(LyricFileUtils.getLyricDir(AppContext.getInstance().getApplication()));
        for (File dir : dirs) {
            for (String ext : new String[]{".lrc", ".LRC", ".txt"}) {
                File file = new File(dir, base + ext);
                if (file.isFile()) {
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }

    private static LyricText read(Music music, String path) {
        try {
            return LyricText.read(music, path, new FileLyricSource(path).open());
        } catch (IOException | RuntimeException e) {
            return LyricText.status(music, LyricText.TYPE_READ_ERROR);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Runs on the main thread like search; a pending list left empty stays until its result
        // arrives, and then no one is called.
        for (List<LrcSearchListener> listeners : pending.values()) {
            Iterator<LrcSearchListener> it = listeners.iterator();
            while (it.hasNext()) {
                if (it.next().isAttachedTo(activity)) {
                    it.remove();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
