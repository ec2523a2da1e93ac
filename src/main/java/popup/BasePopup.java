/*
 * Wraps a PopupWindow that is built once, either in the constructor or on first show, around a
 * content view from createContentView. Subclasses adjust layout, animation, focus, touch, gravity,
 * background and position through overridable hooks. show builds the window if needed and applies
 * a fresh background each time. It then remembers the anchor and places the window just below it
 * on screen. dismiss does nothing when the window was never built or is already hidden.
 */
package popup;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.core.view.ViewCompat;

import app.theme.ThemeManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * PopupWindow holding the getLayoutId() view, shown next to an anchor.
 */
public abstract class BasePopup<T extends Activity> {

    protected T activity;
    protected PopupWindow popupWindow;
    protected View contentView;
    protected View anchorView;

    /**
     * initNow true builds the window at once; false builds it on the first show.
     */
    public BasePopup(T activity, boolean initNow) {
        this.activity = activity;
        if (initNow) {
            build();
        }
    }

    protected abstract int getLayoutId();

    /**
     * The popup content; by default the getLayoutId() layout.
     */
    protected View createContentView() {
        // Inflating with a null root means the layout's root layout_ attributes are ignored; the
        // window's WRAP_CONTENT size governs instead.
        return activity.getLayoutInflater().inflate(getLayoutId(), null);
    }

    void build() {
        // Later calls return at once, so show(), constructors and subclasses can all call build
        // without creating a second window.
        if (popupWindow != null) {
            return;
        }
        contentView = createContentView();
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(getAnimStyle());
        boolean outside = isFocusableOutside();
        // One hook drives both focus and outside-touch handling, so an override cannot set them
        // apart.
        popupWindow.setFocusable(outside);
        popupWindow.setOutsideTouchable(outside);
        popupWindow.setTouchable(isTouchable());
    }

    protected Drawable createBackground() {
        return ThemeManager.getInstance().getCurrentTheme().getPopupBackground();
    }

    protected int getAnimStyle() {
        return R.style.popup_window_anim_style;
    }

    protected boolean isFocusableOutside() {
        return true;
    }

    protected boolean isTouchable() {
        return true;
    }

    protected int getGravity() {
        return Gravity.TOP | Gravity.START;
    }

    /**
     * Screen position just below the anchor, aligned to its start edge.
     */
    protected int[] getLocation(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        if (ViewCompat.getLayoutDirection(anchor) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
            // With START gravity in right-to-left layouts, x counts from the right edge; for
            // example, a 1080px screen and an anchor at 700 that is 200 wide give 180.
            location[0] = screenWidth - (location[0] + anchor.getWidth());
        }
        // Moves y to the anchor's bottom edge, so the popup opens just under it.
        location[1] += anchor.getHeight();
        return location;
    }

    protected void showPopup(View anchor) {
        int[] location = getLocation(anchor);
        popupWindow.showAtLocation(anchor, getGravity(), location[0], location[1]);
    }

    public void show(View anchor) {
        build();
        // Reapplied on every show, so a theme change since the last show is picked up.
        popupWindow.setBackgroundDrawable(createBackground());
        anchorView = anchor;
        showPopup(anchor);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
