/*
 * Popup offered for selected songs within a set. It offers either removal from the set or
 * deletion, depending on the set's id, plus sharing. It is pinned to the top, on the right in
 * left-to-right layouts and on the left in right-to-left ones, and it is raised above the clicked
 * view. Each choice dismisses it before passing the songs to a CommonDialog or the share helper.
 */
package app.music.menu;

import android.view.Gravity;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import popup.ActivityListPopup;
import popup.MenuItem2;

import java.util.ArrayList;
import java.util.List;

import app.config.MusicShareUtil;
import app.dialog.CommonDialog;
import app.presenter.DialogArgsBuilder;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import util.DensityUtils;
import utils.RtlUtil;

//删除或者从列表里面移除菜单
public class MusicSetMoreMenu extends ActivityListPopup<BaseActivity> {
    private MusicSet musicSet;
    private ArrayList<Music> musics;

    public MusicSetMoreMenu(BaseActivity activity, MusicSet musicSet, ArrayList<Music> musics) {
        super(activity, false);
        this.musicSet = musicSet;
        this.musics = musics;
        initItems();
    }

    @Override
    protected void onItemClick(MenuItem2 menuItem) {
        dismiss();
        int id = menuItem.getId();
        if (id == R.string.remove_from_list) {
            // Dialog kind 2 receives the songs together with the set they are removed from; kind 1
            // below receives only the songs.
            CommonDialog.createWithData(2, new DialogArgsBuilder().setMusics(musics).setMusicSet(musicSet)).show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.delete) {
            CommonDialog.createWithData(1, new DialogArgsBuilder().setMusics(musics))
                        .show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.share) {
            // Several songs go to shareMusics; a list of one song goes to shareMusic with its only
            // element.
            if (1 < musics.size()) {
                MusicShareUtil.shareMusics(activity, musics);
            } else {
                MusicShareUtil.shareMusic(activity, musics.get(0));
            }
        }
    }

    @Override
    protected int getAnimStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected int getGravity() {
        return Gravity.TOP | (RtlUtil.isRtl(activity) ? Gravity.LEFT : Gravity.RIGHT);
    }


    @Override
    protected int[] getLocation(View clickView) {
        // Two 48dp rows plus 10 pixels; at a density of 2.0 this is 96 * 2 + 10 = 202 pixels.
        int offset = DensityUtils.dp2px(activity, 48.0f) * 2 + 10;
        int[] location = new int[2];
        clickView.getLocationOnScreen(location);
        // x is zeroed so it does not depend on the clicked view, and y is moved up from the view's
        // screen top by the offset.
        location[0] = 0;
        location[1] -= offset;
        return location;
    }

    @Override
    protected List<MenuItem2> createItems() {
        List<MenuItem2> items = new ArrayList<>();
        // Same rule as MusicMenu: ids -11, -2 and any positive id get remove from list, and every
        // other id gets delete.
        items.add(MenuItem2.create(musicSet.getId() == -11
                || musicSet.getId() == -2
                || musicSet.getId() > 0 ? R.string.remove_from_list : R.string.delete));
        items.add(MenuItem2.create(R.string.share));
        return items;
    }
}
