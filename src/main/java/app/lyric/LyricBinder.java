/*
 * Connects lyric views to songs and keeps song lyric bindings in step with the stored data.
 * loadLyric records which song a view shows and asks LrcSearchManager for its lyric using both the
 * bound-file and name-match flags. bind and updatePath change the lyric path on every live copy of
 * a song, invalidate cached results, persist the change on a background task, and then reload the
 * affected views on the main thread. All map access happens on the main thread.
 */
package app.lyric;

import android.content.Context;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import app.lrc.LyricText;
import app.lyricsearch.LrcSearchManager;
import data.BackgroundTasks;
import data.EffectManager;
import player.MusicQuery;
import player.PlayerManager;
import utils.MainHandler;

/**
 * Binds lyric views to songs and songs to lyric files. Main thread.
 */
public class LyricBinder {

    /**
     * Weak keys let a discarded view drop out without being unregistered; the value is the song
     * the view asked for last.
     */
    private static final Map<LyricView, Music> VIEWS = new WeakHashMap<>();

    private LyricBinder() {
    }

    public static void loadLyric(final LyricView view, final Music music) {
        // Recorded before the search starts, so a late result for a song the view no longer shows
        // is ignored in onLyricChanged.
        VIEWS.put(view, music);
        // Flags 3 = 1 | 2: try the bound file first, then a same-name file.
        LrcSearchManager.getInstance().search(new LrcSearchRequest(music), 3,
                new LrcSearchListener() {
                    @Override
                    public void onLrcSearchStart(LrcSearchRequest request) {
                    }

                    @Override
                    public boolean isSearchEnabled(LrcSearchRequest request) {
                        return true;
                    }

                    @Override
                    public boolean isAttachedTo(Context context) {
                        // Lets the manager drop this listener when the view's activity is
                        // destroyed.
                        return view.getContext() == context;
                    }

                    @Override
                    public void onLyricChanged(LrcSearchRequest request, LyricText lyric) {
                        // Example: a view asks for song A, then for song B; when A's result
                        // arrives, VIEWS maps the view to B, so A's lyric is not shown.
                        if (MusicQuery.isSameMusic(VIEWS.get(view), music)) {
                            view.setLyric(lyric);
                        }
                    }
                });
    }

    /** Sets the song's lyric file (null = auto-match again), saves it and reloads its views. */
    public static void bind(final Music music, final String lyricPath) {
        music.setLyricPath(lyricPath);
        // The queue and the current song hold separate Music objects, so each copy of this song
        // gets the new path too.
        for (Music m : playerCopies()) {
            if (MusicQuery.isSameMusic(m, music)) {
                m.setLyricPath(lyricPath);
            }
        }
        // Invalidated at once, so a search made before the background write finishes still cannot
        // reuse the old cached result.
        LrcSearchManager.getInstance().invalidate(music);
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                EffectManager.getInstance().updateLyricPath(music.getId(), lyricPath);
                // The reload waits until the new path is stored and runs on the main thread, where
                // VIEWS is used.
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        reload(music.getId());
                    }
                });
            }
        });
    }

    /** After a lyric file was renamed or deleted: re-point the songs bound to oldPath. */
    public static void updatePath(final String oldPath, final String newPath, final Runnable onDone) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                // Done off the main thread; the returned ids are those of the songs whose stored
                // path was replaced.
                final List<Integer> ids = EffectManager.getInstance().replaceLyricPath(oldPath, newPath);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        List<Music> musics = playerCopies();
                        // Songs held only by views are updated too, so their next search does not
                        // use the old path.
                        musics.addAll(VIEWS.values());
                        for (Music m : musics) {
                            if (m != null && oldPath.equals(m.getLyricPath())) {
                                m.setLyricPath(newPath);
                                // Drops the cached result read from the old path.
                                LrcSearchManager.getInstance().invalidate(m);
                            }
                        }
                        for (Integer id : ids) {
                            reload(id);
                        }
                        // Runs after every view reload has started, not after the lyrics arrive.
                        if (onDone != null) {
                            onDone.run();
                        }
                    }
                });
            }
        });
    }

    private static List<Music> playerCopies() {
        // A fresh list, so callers can add to it without touching the player's queue.
        List<Music> list = new ArrayList<>(PlayerManager.getInstance().getQueue(false));
        list.add(PlayerManager.getInstance().getCurrentMusic());
        return list;
    }

    private static void reload(int musicId) {
        // Iterates over a copy because loadLyric writes to VIEWS inside the loop.
        for (Map.Entry<LyricView, Music> entry : new ArrayList<>(VIEWS.entrySet())) {
            Music music = entry.getValue();
            if (music != null && music.getId() == musicId) {
                // Every matching entry is invalidated before its search, so the reload always
                // reads the file again.
                LrcSearchManager.getInstance().invalidate(music);
                loadLyric(entry.getKey(), music);
            }
        }
    }
}
