/*
 * Reduces songs or sets to their names, groups them into first-letter sections for the index bar,
 * and scrolls the list when a letter is touched. Both setData forms feed buildSections, which
 * fills the parallel letters and firstIndexes lists. The bar gets the letters and calls
 * onLetterTouched with an index into them. That index is mapped through firstIndexes, then through
 * the optional PositionMapper, to a list row. After release, setData still rebuilds the lists but
 * no longer updates the bar.
 */
package com.prisario.music.view.index;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import adapter.PositionMapper;

/**
 * Builds the letter sections of a name-sorted list for a RecyclerIndexBar and scrolls the list
 * to the first row of a touched letter. Main thread.
 */
public class IndexBarController implements RecyclerIndexBar.OnLetterTouchListener {

    private RecyclerView recyclerView;
    private RecyclerIndexBar indexBar;
    private RecyclerView.LayoutManager layoutManager;
    private PositionMapper positionMapper;
    private final List<String> letters = new ArrayList<>();
    /** First data index of each letter. */
    private final List<Integer> firstIndexes = new ArrayList<>();

    public IndexBarController(RecyclerView recyclerView, RecyclerIndexBar indexBar) {
        this.recyclerView = recyclerView;
        this.indexBar = indexBar;
        // The layout manager is cached here, so call onLayoutManagerChanged after giving the list
        // a new one, or touches keep scrolling through the old one.
        this.layoutManager = recyclerView.getLayoutManager();
        // The bar starts hidden and empty, with this object as its listener, until setData finds
        // at least two ordered sections.
        indexBar.setVisibility(View.GONE);
        indexBar.setLetters(null, this);
    }

    public void setPositionMapper(PositionMapper mapper) {
        this.positionMapper = mapper;
    }

    public void setData(MusicSet musicSet, List<Music> musics) {
        List<String> names = new ArrayList<>();
        if (musics != null) {
            for (Music music : musics)
                names.add(music.getTitle());
        }
        buildSections(names);
    }

    public void setData(int setId, List<MusicSet> sets) {
        List<String> names = new ArrayList<>();
        if (sets != null) {
            for (MusicSet set : sets)
                names.add(set.getName());
        }
        buildSections(names);
    }

    public void onLayoutManagerChanged() {
        if (recyclerView != null)
            layoutManager = recyclerView.getLayoutManager();
    }

    public void release() {
        if (indexBar != null)
            indexBar.setLetters(null, null);
        indexBar = null;
        recyclerView = null;
        layoutManager = null;
        letters.clear();
        firstIndexes.clear();
    }

    /**
     * Keys a name by its first non-blank character, in upper case, if that character is A to Z.
     * Null, blank, digit and all other first characters fall into "#". Example: " beat" gives "B",
     * "9 Lives" gives "#".
     */
    private static String sectionKey(String name) {
        if (name != null) {
            String trimmed = name.trim();
            if (trimmed.length() > 0) {
                char c = Character.toUpperCase(trimmed.charAt(0));
                if (c >= 'A' && c <= 'Z')
                    return String.valueOf(c);
            }
        }
        return "#";
    }

    /** The bar shows only when every key forms one run and the letters are in order. */
    private void buildSections(List<String> names) {
        letters.clear();
        firstIndexes.clear();
        boolean sorted = true;
        String lastLetter = null;
        for (int i = 0; i < names.size(); i++) {
            String key = sectionKey(names.get(i));
            // Equal keys in a row extend the current section. Example: Apple, avocado, Banana,
            // 1999 give keys A, A, B, #, so letters are A, B, # and firstIndexes are 0, 2, 3.
            if (!letters.isEmpty() && letters.get(letters.size() - 1).equals(key))
                continue;
            // A key seen before, but not just now, means its items are split into more than one
            // run, so the bar is given up.
            if (letters.contains(key)) {
                sorted = false;
                break;
            }
            // "#" is exempt from the order check, so its single run may come first, last or
            // between letters.
            if (!"#".equals(key)) {
                if (lastLetter != null && key.compareTo(lastLetter) < 0) {
                    sorted = false;
                    break;
                }
                lastLetter = key;
            }
            letters.add(key);
            firstIndexes.add(i);
        }
        if (indexBar == null)
            return;
        if (sorted && letters.size() >= 2) {
            indexBar.setLetters(letters, this);
            indexBar.setVisibility(View.VISIBLE);
        } else {
            letters.clear();
            firstIndexes.clear();
            indexBar.setLetters(null, this);
            indexBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLetterTouched(int letterIndex) {
        if (recyclerView == null || letterIndex < 0 || letterIndex >= firstIndexes.size())
            return;
        int index = firstIndexes.get(letterIndex);
        int row = positionMapper != null ? positionMapper.toRealPosition(index) : index;
        if (layoutManager == null)
            layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(row, 0);
        } else {
            recyclerView.scrollToPosition(row);
        }
    }
}
