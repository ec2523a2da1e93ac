/*
 * Runs a library search from an edit field placed in the toolbar. loadData builds tracks, albums,
 * artists and folders sections from EffectManager, keeping each section's expanded state by
 * position, and onDataLoaded hands them to MusicSetAdapter. Query text filters the adapter in
 * place, and the empty state follows its item count. Clicks either play the tracks section, open a
 * set's album screen or show a popup menu for the item, with the keyboard hidden first.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import adapter.ListItem;
import adapter.ListSection;
import adapter.MusicSetAdapter;
import adapter.SetItem;
import adapter.SongItem;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SearchView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.music.menu.MusicMenu;
import app.music.menu.MusicSetPopup;
import app.ui2.ToolbarFragment;

import popup.ActivityListPopup;

import java.util.ArrayList;
import java.util.List;

import app.ui.helper.EmptyStateHelper;

import app.config.PlayerPreferences;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import player.PlayerManager;

import app.recycler.DividerDecoration;

import data.EffectManager;

import util.KeyboardHelper;
import util.ListUtil;

/**
 * Search Fragment
 * Searches tracks, albums, artists and folders from a view in the toolbar.
 */
public class SearchFragment extends ToolbarFragment
        implements SearchView.OnQueryTextListener, MusicSetAdapter.OnItemClickListener {

    private SearchView searchView;
    private MusicRecyclerView recyclerView;
    private MusicSetAdapter adapter;
    /**
     * Set returned by MusicSet.getAll(), used as the track source in loadData and passed to
     * MusicMenu.
     */
    private MusicSet musicSet = MusicSet.getAll();
    private EmptyStateHelper emptyView;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    /**
     * Focus is cleared from the whole content view on the UI thread 50 ms later, not inline.
     */
    private void clearFocusDelayed() {
        final ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        viewGroup.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewGroup.clearFocus();
            }
        }, 50);
    }

    @Override
    public void onMusicChanged(Music music) {
        // Rebinds every row in place without reloading the sections, then drops focus from the
        // content view.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        clearFocusDelayed();
    }

    @Override
    public void onPlaylistChanged() {
        reloadData();
    }

    private void updateEmptyState() {
        // Null until onViewInitialized creates it; emptyView is created just before the adapter
        // there, so it is set whenever this check passes.
        if (adapter != null) {
            if (adapter.getItemCount() > 0) {
                emptyView.hideEmpty();
            } else {
                emptyView.showEmpty();
            }
        }
    }

    @Override
    public void back() {
        // The keyboard is hidden before leaving so it does not stay open over the previous screen.
        KeyboardHelper.hideKeyboard(searchView.getEditText(), activity);
        super.back();
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.fragment_search;
    }

    @Override
    public void onViewInitialized(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        setupToolbar(activity, null, R.drawable.vector_menu_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        searchView = new SearchView(activity);
        searchView.setOnQueryTextListener(this);
        ViewGroup.LayoutParams layoutParams = getToolbar().getLayoutParams();
        // Zero scroll flags keep the toolbar from scrolling out of view, so the search field stays
        // visible while the list scrolls.
        if (layoutParams instanceof AppBarLayout.LayoutParams) {
            ((AppBarLayout.LayoutParams) layoutParams).setScrollFlags(0);
        }
        Toolbar.LayoutParams searchParams = new Toolbar.LayoutParams(
                Toolbar.LayoutParams.MATCH_PARENT,
                Toolbar.LayoutParams.WRAP_CONTENT);
        getToolbar().addView(searchView, searchParams);

        recyclerView = view.findViewById(R.id.recyclerview);
        emptyView = new EmptyStateHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerDecoration.DividerBuilder(activity)
                .setColorRes(R.color.list_divider_color)
                .setSize(1)
                .build());

        adapter = new MusicSetAdapter(activity);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // Focus and keyboard are requested 100 ms after setup, after the search view has been
        // added to the toolbar above.
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                final View editView = searchView.getEditText();
                editView.requestFocus();
                KeyboardHelper.showKeyboard(editView, activity);
            }
        }, 100);

        // Starts the first load through reloadData and rebinds rows for the current track.
        onPlaylistChanged();
        onMusicChanged(PlayerManager.getInstance().getCurrentMusic());
    }

    @Override
    protected List<ListSection> loadData(Object tag) {
        // The old sections are copied before rebuilding so each new section keeps the expanded
        // state of the one at the same index; a section with no predecessor, as on the first load,
        // starts expanded. E.g. with two old sections, albums copies index 1 while folders, index
        // 3, opens expanded.
        List<ListSection> oldSections = new ArrayList<>();
        if (adapter.getSectionCount() > 0) {
            oldSections.addAll(adapter.getSections());
        }
        List<ListSection> sections = new ArrayList<>(3);
        ListSection section = new ListSection(R.string.tracks);
        section.setSongs(EffectManager.getInstance().getSongItems(musicSet));
        section.setExpanded(oldSections.size() <= 0 || oldSections.get(0).isExpanded());
        sections.add(section);
        section = new ListSection(R.string.albums);
        // Albums, artists and folders hold set items through setAlternateSongs, while tracks uses
        // setSongs; the argument picks which kind of set EffectManager returns.
        section.setAlternateSongs(EffectManager.getInstance().getSetItems(-5));
        section.setExpanded(oldSections.size() <= 1 || oldSections.get(1).isExpanded());
        sections.add(section);
        section = new ListSection(R.string.artists);
        section.setAlternateSongs(EffectManager.getInstance().getSetItems(-4));
        section.setExpanded(oldSections.size() <= 2 || oldSections.get(2).isExpanded());
        sections.add(section);
        section = new ListSection(R.string.folders);
        section.setAlternateSongs(EffectManager.getInstance().getSetItems(-6));
        section.setExpanded(oldSections.size() <= 3 || oldSections.get(3).isExpanded());
        sections.add(section);
        return sections;
    }

    @Override
    protected void onDataLoaded(Object tag, Object result) {
        // result is the list built by loadData; the cast is unchecked.
        adapter.setSections((List<ListSection>) result);
        updateEmptyState();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filtering works on trimmed lower-case text, e.g. "  Rock " becomes "rock".
        adapter.filter(newText.trim().toLowerCase());
        updateEmptyState();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        KeyboardHelper.hideKeyboard(searchView.getEditText(), activity);
        return false;
    }

    /**
     * Builds the play queue from the first section only, which loadData makes the tracks section;
     * songOnly reads its songs, otherwise its alternate list. Returns null for no sections, an
     * empty list, or a first item that is not a SongItem; only that first item is type-checked
     * before every item is cast.
     */
    private List<Music> collectSelectedMusic(MusicSetAdapter adapter, boolean songOnly) {
        List<ListSection> sections = adapter.getSections();
        if (ListUtil.size(sections) == 0) return null;
        ListSection section = sections.get(0);
        List<ListItem> list = songOnly ? section.getSongs() : section.getAlternateSongs();
        if (ListUtil.size(list) == 0) return null;
        if (!(list.get(0) instanceof SongItem)) return null;
        return ListUtil.map(list, item -> ((SongItem) item).getMusic());
    }

    @Override
    public void onItemClick(View view, ListItem item) {
        KeyboardHelper.hideKeyboard(searchView.getEditText(), activity);
        ActivityListPopup<BaseActivity> popup;
        if (item.isSong()) {
            Music music = ((SongItem) item).getMusic();
            if (view.getId() != R.id.music_item_menu) {
                // The queue preference picks the list: value 1 takes the section's songs, any
                // other value its alternate list.
                int tabType = PlayerPreferences.getInstance().getQueueForSearching();
                List<Music> musics = collectSelectedMusic(adapter, tabType == 1);
                PlayerManager.getInstance().playList(musics, music, 2);
                return;
            } else {
                popup = new MusicMenu(activity, music, musicSet);
            }
        } else {
            // Any item that is not a song is treated as a SetItem.
            MusicSet set = ((SetItem) item).getMusicSet();
            if (view.getId() != R.id.music_item_menu) {
                ActivityAlbumMusic.start(activity, set);
                return;
            } else {
                popup = new MusicSetPopup(activity, set);
            }
        }
        // Only the menu-button paths reach here; row taps have already returned.
        popup.show(view);
    }
}
