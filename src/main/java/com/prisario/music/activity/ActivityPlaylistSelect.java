/*
 * Lets the user choose one or more playlists and adds a fixed list of songs to all of them. The
 * songs arrive through PreferenceUtil under key_select_music, which launch writes.
 * onSaveInstanceState saves both the songs and the chosen sets there, and initView restores them.
 * Playlists load off the main thread and are marked disabled when they already hold every chosen
 * song. The first row of the list opens a create-playlist dialog. Tapping a row toggles it in
 * selectedSets. The add button writes in the background, then sets RESULT_OK and finishes.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.MusicSetUtil;
import app.config.ToolbarUtil;

import app.dialog.PlaylistDialogs;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomToolbarLayout;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import app.image.AlbumArtLoader;
import app.image.AlbumPlaceholder;

import skin.SkinListener;
import theme.ThemeConfig;
import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.theme.TagThemeApplier;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import player.PlayerManager;

import app.recycler.RecyclerHelper;
import app.recycler.RecyclerHelper.BaseViewHolder;

import data.BackgroundTasks;
import data.EffectManager;

import util.ListUtil;
import util.DensityUtils;
import util.DrawableUtil;
import utils.MainHandler;
import util.PreferenceUtil;
import util.ToastUtil;
import util.ViewUtils;

public class ActivityPlaylistSelect extends BaseActivity {
    private RecyclerView recyclerView;
    private MusicSetAdapter adapter;
    private View addButton;
    /**
     * Songs to add; replaced from PreferenceUtil in initView.
     */
    private List<Music> musics = new ArrayList<>();
    /**
     * Chosen playlists. Being a set, tapping the same row twice removes it rather than adding a
     * duplicate.
     */
    private final Set<MusicSet> selectedSets = new HashSet<>();

    private void addSelectedToPlaylists() {
        // No songs gives the select_musics_empty toast; songs with no chosen set give
        // select_playlist_empty.
        if (musics != null && !musics.isEmpty()) {
            // Snapshot of the chosen sets, used by the background task below.
            final List selectedList = new ArrayList<>(selectedSets);
            if (selectedList.isEmpty()) {
                ToastUtil.show(this, R.string.select_playlist_empty);
                return;
            }
            BackgroundTasks.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Runs on a background thread; the returned boolean picks the toast
                            // shown later.
                            final boolean added =
                                    EffectManager.getInstance()
                                            .addMusicsToSets(musics, selectedList);
                            // When the chosen sets include one equal to a MusicSet with id 1, each
                            // song's set id becomes 1 and the player is given the updated songs.
                            if (selectedList.contains(new MusicSet(1))) {
                                for (Music music : musics) {
                                    music.setSetId(1);
                                }
                                PlayerManager.getInstance().updateMusics(musics);
                            }
                            // The result, finish and toast happen back on the UI thread.
                            runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // ActivityPlaylistEdit
                                            // clears its selection and reloads only on this
                                            // result. False from addMusicsToSets leads to the
                                            // list_contains_music toast instead of succeed.
                                            setResult(Activity.RESULT_OK, new Intent());
                                            finish();
                                            PlayerManager.getInstance().notifyDataChanged();
                                            ToastUtil.show(
                                                    ActivityPlaylistSelect.this,
                                                    added ? R.string.succeed : R.string.list_contains_music);
                                        }
                                    });
                        }
                    });
            return;
        }
        ToastUtil.show(this, R.string.select_musics_empty);
    }

    /**
     * Request code 0 starts the screen without expecting a result.
     */
    private static void launchWithMusicList(Activity activity, ArrayList list) {
        launch(activity, list, 0);
    }

    public static void launchWithMusic(final Activity activity, Music music) {
        ArrayList<Music> arrayList = new ArrayList<>(1);
        arrayList.add(music);
        launch(activity, arrayList, 0);
    }

    /**
     * Reads the set's songs on the calling thread, which is why launchWithSet runs it through
     * BackgroundTasks, then posts the launch to the main thread.
     */
    private static void launchWithSetMusics(final MusicSet musicSet, final Activity activity) {
        final ArrayList<Music> musics =
                EffectManager.getInstance()
                        .getMusics(musicSet);
        MainHandler.getInstance().post(() -> launchWithMusicList(activity, musics));
    }

    @Override
    public void reloadData() {
        // Passes a copy of the songs, so the background load does not see later changes to musics.
        loadDataWith(new ArrayList<Object>(musics));
    }

    @Override
    protected Object loadDataInBackground(Object param) {
        // The param is the list of chosen songs from reloadData.
        List<Object> selectedList = (List<Object>) param;
        List<MusicSet> allList = EffectManager.getInstance().getPlaylistSets(true);
        // With no chosen songs, containsAll is true for every set, so all of them get marked.
        for (MusicSet set : allList) {
            List<Music> musics = EffectManager.getInstance().getMusics(set);
            // Sets that already hold every chosen song are shown disabled.
            if (musics.containsAll(selectedList)) {
                set.setState("disabled");
            }
        }
        return allList;
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        // Does nothing when no adapter exists yet.
        if (adapter != null) {
            adapter.setData((List) result);
        }
    }

    /**
     * Adds a set to the choice from outside the list, redraws every row and updates the add
     * button; nothing happens before the adapter exists.
     */
    public void addSelectedSet(MusicSet set) {
        if (adapter != null) {
            selectedSets.add(set);
            adapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Restores the songs and chosen sets written by launch or onSaveInstanceState; a null
        // entry leaves that collection as it is.
        Object savedMusics = PreferenceUtil.get("key_select_music", true);
        if (savedMusics != null) {
            musics.clear();
            musics.addAll((List) savedMusics);
        }
        Object savedSets = PreferenceUtil.get("key_select_set", true);
        if (savedSets != null) {
            selectedSets.clear();
            selectedSets.addAll((Set<MusicSet>) savedSets);
        }
        addButton = view.findViewById(R.id.add_to_list);
        addButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addSelectedToPlaylists();
                    }
                });
        CustomToolbarLayout customToolbarLayout =
                view.findViewById(R.id.custom_toolbar_layout);
        customToolbarLayout.setTitleRes(this, R.string.add_to_list);
        ToolbarUtil.setupToolbar(customToolbarLayout.getToolbar());
        recyclerView = view.findViewById(R.id.recyclerview);
        adapter = new MusicSetAdapter(getLayoutInflater());
        recyclerView.setLayoutManager(
                new WrapContentLinearLayoutManager(
                        this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Runs last, after the adapter exists, since onDataLoaded hands its results to the
        // adapter.
        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_to_playlist;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Both collections are kept in PreferenceUtil under the keys initView reads.
        PreferenceUtil.put("key_select_music", musics);
        PreferenceUtil.put("key_select_set", selectedSets);
    }

    @Override
    public void applyTheme(ThemeConfig themeConfig) {
        super.applyTheme(themeConfig);
        // Only the buttonConfirm tag is handled by this listener; it returns false for every other
        // tag.
        ThemeManager.getInstance()
                .register(
                        addButton,
                        new SkinListener() {
                            @Override
                            public boolean applyThemeToView(
                                    ThemeConfig theme, Object tag, View view) {
                                if ("buttonConfirm".equals(tag)) {
                                    ViewUtils.setBackground(
                                            view,
                                            DrawableUtil.createSelector(
                                                    theme.getThemeColor(),
                                                    872415231,
                                                    DensityUtils.dp2px(view.getContext(), 4.0f)));
                                    return true;
                                }
                                return false;
                            }
                        });
        ThemeManager.getInstance()
                .applyWithTag(
                        recyclerView, TagThemeApplier.instance, "TAG_RECYCLER_DIVIDER");
    }

    private void updateEmptyState() {
        // The add button is hidden whenever no set is chosen.
        ViewUtils.setGone(addButton, selectedSets.size() == 0);
    }

    /**
     * Row 0 is the create-playlist header and row n shows sets.get(n - 1); e.g. three sets give
     * four rows, and row 2 shows sets.get(1).
     */
    private class MusicSetAdapter extends RecyclerHelper {
        private List<MusicSet> sets;
        private LayoutInflater inflater;

        public MusicSetAdapter(LayoutInflater layoutInflater) {
            inflater = layoutInflater;
        }

        @Override
        public int getDataCount() {
            return ListUtil.size(sets) + 1;
        }

        @Override
        public void onBindItemHolder(BaseViewHolder viewHolder, int position) {
            // The theme is applied to every row, the header included, before the header returns
            // early.
            ThemeManager.getInstance().applyTheme(viewHolder.itemView);
            if (viewHolder.getItemViewType() == 1) {
                return;
            }
            ((MusicSetViewHolder) viewHolder).bind(sets.get(position - 1));
        }

        @Override
        public BaseViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new CreatePlaylistHeaderViewHolder(inflater.inflate(R.layout.activity_add_to_playlist_header, parent, false));
            }
            return new MusicSetViewHolder(inflater.inflate(R.layout.activity_add_to_playlist_item, parent, false));
        }

        @Override
        public int getItemViewType(int position) {
            // View type 1 is the header and 2 is a playlist row.
            return position == 0 ? 1 : 2;
        }

        public void setData(List<MusicSet> list) {
            // Replaces the data and redraws every row.
            sets = list;
            notifyDataSetChanged();
        }
    }

    private class CreatePlaylistHeaderViewHolder extends BaseViewHolder implements View.OnClickListener {
        public CreatePlaylistHeaderViewHolder(View view) {
            super(view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Treats the row's context as the hosting activity to reach its fragment manager; the
            // dialog is created with argument 0.
            BaseActivity activityBase = (BaseActivity) view.getContext();
            PlaylistDialogs.newInstance(0).show(activityBase.getSupportFragmentManager(), null);
        }
    }

    private class MusicSetViewHolder extends BaseViewHolder implements View.OnClickListener {
        MusicSet set;
        ImageView albumView;
        ImageView checkBox;
        TextView titleView;
        TextView artistView;

        public MusicSetViewHolder(View view) {
            super(view);
            albumView = view.findViewById(R.id.music_item_album);
            checkBox = view.findViewById(R.id.music_item_checkbox);
            titleView = view.findViewById(R.id.music_item_title);
            artistView = view.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
        }

        public void bind(final MusicSet musicSet) {
            set = musicSet;
            // The set with id 1 gets a default artwork placeholder; other sets load their own art
            // with a different placeholder.
            if (musicSet.getId() == 1) {
                AlbumArtLoader.loadDefault(albumView, AlbumPlaceholder.create(1, false));
            } else {
                AlbumArtLoader.load(albumView, musicSet, AlbumPlaceholder.create(2, false));
            }
            titleView.setText(musicSet.getName());
            artistView.setText(MusicSetUtil.getSongCountText(musicSet.getMusicCount()));
            // The check state comes from selectedSets, so it stays correct when rows are recycled.
            checkBox.setSelected(selectedSets.contains(musicSet));
            // Rows marked disabled in loadDataInBackground are set not enabled.
            ViewUtils.setEnabled(itemView, !"disabled".equals(musicSet.getState()));
        }

        @Override
        public void onClick(View view) {
            boolean selected;
            // remove returns true when the set was already chosen, so one tap toggles it. Only
            // this row's checkbox and the add button are updated, not the whole list.
            if (selectedSets.remove(set)) {
                selected = false;
            } else {
                selectedSets.add(set);
                selected = true;
            }
            checkBox.setSelected(selected);
            updateEmptyState();
        }
    }

    public static void launch(final Activity activity, final List<Music> list,
                              final int requestCode) {
        Intent intent = new Intent(activity, ActivityPlaylistSelect.class);
        // The songs are stored before the start so initView can read them. A non-zero request
        // code, such as 1 from the edit screen, asks for a result.
        PreferenceUtil.put("key_select_music", list);
        if (requestCode != 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void launchWithSet(final Activity activity, final MusicSet musicSet) {
        // The set's songs are read in the background, and the screen opens on the main thread.
        BackgroundTasks.execute(() -> launchWithSetMusics(musicSet, activity));
    }
}
