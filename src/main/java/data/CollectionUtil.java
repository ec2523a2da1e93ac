/*
 * Keeps a lazily created singleton that holds a set of favourite song ids. load refreshes that set
 * from the favourites playlist on the BackgroundTasks thread.
 */
package data;

import com.prisario.music.entity.Music;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * In-memory cache of the ids of the songs in the favourites playlist (set 1).
 */
public class CollectionUtil {

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile CollectionUtil instance;

    private final Set<Integer> favoriteIds = Collections.synchronizedSet(new HashSet<Integer>());

    public static CollectionUtil getInstance() {
        if (instance == null) {
            synchronized (CollectionUtil.class) {
                if (instance == null) {
                    instance = new CollectionUtil();
                }
            }
        }
        return instance;
    }

    public void load() {
        // The query runs off the caller's thread. The ids are collected first and swapped in
        // within one synchronized block, so a reader that locks the set sees the old or the new
        // ids, never a half-filled set.
        BackgroundTasks.execute(() -> {
            List<Music> musics = EffectManager.getInstance().getMusics(1);
            Set<Integer> ids = new HashSet<>();
            for (Music music : musics) {
                ids.add(music.getId());
            }
            synchronized (favoriteIds) {
                favoriteIds.clear();
                favoriteIds.addAll(ids);
            }
        });
    }
}
