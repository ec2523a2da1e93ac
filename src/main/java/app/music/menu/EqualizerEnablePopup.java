/*
 * Drop-down popup built on BasePopup. It inflates a fixed layout over a rounded background in the
 * caller's color, accepts touches and keeps outside focus off. If the anchor's top is above the
 * screen when the popup is shown, it first scrolls the nearest upward-scrollable ancestor back to
 * its top, then drops the popup below the anchor.
 */
package app.music.menu;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;

import com.prisario.music.activity.base.BaseActivity;

import popup.BasePopup;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import util.DensityUtils;
import util.DrawableUtil;
import utils.RtlUtil;

public class EqualizerEnablePopup extends BasePopup<BaseActivity> {

    private final int color;

    public EqualizerEnablePopup(BaseActivity activity, int color) {
        super(activity, true);
        this.color = color;
    }

    @Override
    protected int getAnimStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected Drawable createBackground() {
        // The corner radius is 4dp, converted to pixels for the activity's screen density.
        return DrawableUtil.createRoundRect(DensityUtils.dp2px(activity, 4.0f), color);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.popup_enable_equalizer;
    }

    @Override
    protected boolean isFocusableOutside() {
        return false;
    }

    @Override
    protected boolean isTouchable() {
        return true;
    }

    @Override
    protected void showPopup(View anchor) {
        int[] locs = new int[2];
        anchor.getLocationOnScreen(locs);
        // This is the negative of the anchor's screen y, so it is positive only when the anchor's
        // top is above the screen edge; for example, y = -30 gives 30.
        int subtractYOff = -locs[1];
        if (subtractYOff > 0) {
            // 当前view的顶部在屏幕上方之外
            View view = anchor;
            do {
                ViewParent parent = view.getParent();
                if (parent instanceof View) {
                    View parentView = (View) parent;
                    // canScrollVertically(-1) is true when this parent is scrolled down and can
                    // still move up.
                    if (parentView.canScrollVertically(-1)) {
                        // 第一个能向上滚动的父view回滚到顶部
                        parentView.scrollTo(0, 0);
                        break;
                    }
                    view = parentView;
                } else {
                    // A parent that is not a View ends the walk; if no scrollable ancestor was
                    // found, nothing is scrolled.
                    break;
                }
                // 直到Decorview结束
            } while (true);
        }
        // In right-to-left layouts the x offset moves the popup left by the anchor's width; the y
        // offset places it 8dp below the anchor.
        popupWindow.showAsDropDown(anchor, RtlUtil.isRtl(activity) ? -anchor.getWidth() : 0, DensityUtils.dp2px(activity, 8.0f));

    }
}
