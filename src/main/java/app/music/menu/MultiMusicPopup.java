/*
 * Popup shown when several music sets are selected at once, with Share always offered and Rename
 * only when exactly one set is selected. Sharing gathers the sets' tracks on a TaskExecutor thread
 * and then posts back to the main thread to start the share. getGravity and getLocation place the
 * popup at the top corner on the trailing side, lifted above the tapped view by the height of its
 * rows.
 */
package app.music.menu;

import android.view.Gravity;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.config.MusicShareUtil;

import app.dialog.PlaylistDialogs;

import player.MusicQuery;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import executor.TaskExecutor;

import util.DensityUtils;
import utils.MainHandler;
import utils.RtlUtil;
import util.ToastUtil;

public class MultiMusicPopup extends popup.ActivityListPopup<BaseActivity> {

    /**
     * The selected sets; its size decides both which items are built and how high the popup sits.
     */
    private List<MusicSet> musicSets;

    public MultiMusicPopup(BaseActivity activity, List<MusicSet> musicSets) {
        super(activity, false);
        this.musicSets = musicSets;
        // Run after musicSets is assigned, because createItems reads the list's size.
        initItems();
    }

    @Override
    protected void onItemClick(popup.MenuItem2 item) {
        dismiss();
        switch (item.getId()) {
            case R.string.rename: {
                // Rename is only built when the list has exactly one set, so the first element is
                // that set; the empty check stops a get(0) on an empty list.
                if (!musicSets.isEmpty()) {
                    PlaylistDialogs.newInstance(musicSets.get(0), 1).show(activity
                            .getSupportFragmentManager(), null);
                }
                break;
            }
            case R.string.share:
                TaskExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the executor thread; the second argument is passed as true, as
                        // the call requires.
                        final List<Music> musics = MusicQuery.queryMusics(musicSets, true);
                        // With no tracks, a toast is shown and no share starts.
                        if (musics.isEmpty()) {
                            ToastUtil.show(activity, R.string.select_musics_empty);
                            return;
                        }
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // One track goes to shareMusic, and two or more go to shareMusics.
                                boolean multiple = musics.size() > 1;
                                if (multiple) {
                                    MusicShareUtil.shareMusics(activity, musics);
                                } else {
                                    MusicShareUtil.shareMusic(activity, musics.get(0));
                                }
                            }
                        });
                    }
                });

                break;
        }

    }

    @Override
    protected int getAnimStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected int getGravity() {
        // Right-to-left layouts anchor on the left, all others on the right; TOP is combined with
        // either.
        return (RtlUtil.isRtl(activity) ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP;
    }

    @Override
    protected int[] getLocation(View clickView) {
        // Row height times row count plus 10: with one set there are two rows, so if dp2px(48)
        // returns 96, y is 96*2+10 = 202; with more sets it is 96+10 = 106.
        int y = DensityUtils.dp2px(activity, 48) * (musicSets.size() == 1 ? 2 : 1) + 10;
        int[] location = new int[2];
        clickView.getLocationOnScreen(location);
        // x is forced to 0, so the horizontal place comes from the gravity, not from the tapped
        // view.
        location[0] = 0;
        // Moves the popup up by y so its rows end above the tapped view.
        location[1] -= y;
        return location;
    }

    @Override
    protected List<popup.MenuItem2> createItems() {
        List<popup.MenuItem2> menuItems = new ArrayList<>();
        if (musicSets.size() == 1) {
            menuItems.add(popup.MenuItem2.create(R.string.rename));
        }
        menuItems.add(popup.MenuItem2.create(R.string.share));
        return menuItems;
    }
}
